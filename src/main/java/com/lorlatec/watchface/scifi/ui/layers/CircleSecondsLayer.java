/*
 * Turns a layer one full rotation per minute and draws a circle drawable centred on the face on
 * each frame.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.views.layers.BasicLayer;

import java.util.Calendar;

public class CircleSecondsLayer extends BasicLayer {
	private Drawable circleDrawable;

	public void setCircleDrawable(Drawable drawable) {
		circleDrawable = drawable;
	}

	protected float getCurrentSeconds(WatchFace watchFace) {
		// Adding the milliseconds as a fraction makes the angle move smoothly instead of jumping
		// in whole-second steps.
		return watchFace.getCalendar().get(Calendar.SECOND) + watchFace.getCalendar().get(Calendar.MILLISECOND) / 1000f;
	}

	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		// For example, 30.5 s gives 30.5 / 60 × 360 = 183°.
		float angle = (getCurrentSeconds(watchFace) / 60f) * 360f;
		setRotation(angle);
		// The rotation is updated before the base draw runs, and the circle is drawn after it with
		// its own bounds.
		super.onDraw(watchFace, canvas);
		drawCircle(watchFace, canvas);
	}

	private void drawCircle(WatchFace watchFace, Canvas canvas) {
		if (circleDrawable != null) {
			float drawableRadiusWidth = circleDrawable.getIntrinsicWidth() / 2.0f;
			float drawableRadiusHeight = circleDrawable.getIntrinsicHeight() / 2.0f;

			float centerX = watchFace.getWatchFaceWidth() / 2.0f;
			float centerY = watchFace.getWatchFaceHeight() / 2.0f;

			// The bounds centre the drawable at its intrinsic size, so a 100 px drawable on a 320
			// px face spans 110 to 210 on both axes.
			circleDrawable.setBounds((int) (centerX - drawableRadiusWidth), (int) (centerY - drawableRadiusHeight),
					(int) (centerX + drawableRadiusWidth), (int) (centerY + drawableRadiusHeight));
			circleDrawable.draw(canvas);

		}
	}
}
