/*
 * Draws an indicator drawable at the face centre but keeps only a 6° wedge of it, aimed at the
 * current second. The wedge comes from drawing the drawable into an offscreen layer and then
 * erasing the rest with a DST_OUT pie. onDraw chooses between a time-driven path that steps one
 * whole second at a time and an eased path driven by the mSecondsAnimation fields.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.views.layers.BasicLayer;

import java.util.Calendar;

public class SecondsIndicatorsLayer extends BasicLayer {

	private static float ARC_WIDTH = 6.0f;

	private Drawable mIndicatorsDrawable;
	private Paint mLayerPaint, mMaskPaint;

	private RectF mDrawableRect = new RectF();
	private boolean mIsSecondsAnimated = false;
	private RectF mMaskRect = new RectF();
	private float mSecondsAnimationEndAngle = 0;
	/**
	 * These durations are in milliseconds and are compared against System.currentTimeMillis
	 * differences in drawAnimation.
	 */
	private long mSecondsAnimationInitialPause = 500;
	private long mSecondsAnimationLength = 60 * 60;
	private long mSecondsAnimationStart = 0;
	private float mSecondsAnimationStartAngle = 0;


	@Override
	public void init(WatchFace watchFace) {
		super.init(watchFace);

		mLayerPaint = new Paint();
		mMaskPaint = new Paint();
		mMaskPaint.setColor(Color.BLACK);
		// With DST_OUT, anything drawn with this paint erases the destination where it lands. The
		// black colour only supplies full alpha.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}


	private float easeInOutCubic(float t, float b, float c, float d) {
		if (t / (d / 2) < 1)
			return b + c / 2 * t * t * t;
		t -= 2;
		return c / 2 * (t * t * t + 2) + b;
	}

	private void drawAnimation(WatchFace watchFace, Canvas canvas, float centerX, float centerY) {
		long animationTime = System.currentTimeMillis() - mSecondsAnimationStart;

		if (animationTime < mSecondsAnimationInitialPause) {
			drawIndicator(watchFace, canvas, centerX, centerY, 0);
		} else {
			float angle = easeInOutCubic(animationTime - mSecondsAnimationInitialPause, mSecondsAnimationStart,
					mSecondsAnimationEndAngle, mSecondsAnimationLength - mSecondsAnimationInitialPause);
			drawIndicator(watchFace, canvas, centerX, centerY, angle);

		}

		// Once the elapsed time reaches the length, the flag is cleared and the next frame goes
		// back to drawTime.
		if (animationTime >= mSecondsAnimationLength) {
			endSecondsAnimation();
		}
	}

	private float getCurrentSeconds(WatchFace watchFace) {
		return watchFace.getCalendar().get(Calendar.SECOND);
	}

	private void drawIndicator(WatchFace watchFace, Canvas canvas, float centerX, float centerY, float handAngle) {
		if (mIndicatorsDrawable != null) {
			float drawableRadiusWidth = mIndicatorsDrawable.getIntrinsicWidth() / 2.0f;
			float drawableRadiusHeight = mIndicatorsDrawable.getIntrinsicHeight() / 2.0f;

			// The layer rect is the drawable's box grown by 4 px on each side, and CLIP_TO_LAYER
			// clips everything outside it.
			mDrawableRect.set(centerX - drawableRadiusWidth - 4, centerY - drawableRadiusHeight - 4,
					centerX + drawableRadiusWidth + 4, centerY + drawableRadiusHeight + 4);

			canvas.saveLayer(mDrawableRect, mLayerPaint,
					Canvas.MATRIX_SAVE_FLAG |
							Canvas.CLIP_SAVE_FLAG |
							Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
							Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
							Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			// The mask is a square whose side equals the diagonal of the layer rect, so the pie
			// reaches every corner of the layer.
			float distance = (float) Math.hypot(mDrawableRect.width(), mDrawableRect.height());

			mMaskRect.set(mDrawableRect.centerX() - distance / 2, mDrawableRect.centerY() - distance / 2,
					mDrawableRect.centerX() + distance / 2, mDrawableRect.centerY() + distance / 2);

			mIndicatorsDrawable.setBounds((int) (centerX - drawableRadiusWidth), (int) (centerY - drawableRadiusHeight),
					(int) (centerX + drawableRadiusWidth), (int) (centerY + drawableRadiusHeight));
			mIndicatorsDrawable.draw(canvas);

			// Canvas angles start at 3 o'clock and run clockwise, so handAngle - 90 points at the
			// hand. Sweeping 354° from 3° past the hand erases everything except the wedge from
			// hand - 3° to hand + 3°. At second 15, handAngle is 90 and the wedge spans canvas
			// angles -3° to 3°, pointing at 3 o'clock.
			canvas.drawArc(mMaskRect, 3.0f + handAngle - 90, 354, true, mMaskPaint);

			// Restoring composites the masked layer back onto the canvas, so saveLayer and restore
			// must stay paired.
			canvas.restore();
		}
	}

	private void drawTime(WatchFace watchFace, Canvas canvas, float centerX, float centerY) {
		// Uses whole seconds only, so the wedge jumps 6° each second; second 15 gives 90°.
		float angle = (getCurrentSeconds(watchFace) / 60.0f) * 360.0f;
		drawIndicator(watchFace, canvas, centerX, centerY, angle);
	}

	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		super.onDraw(watchFace, canvas);

		float centerX = watchFace.getWatchFaceCenter().x;
		float centerY = watchFace.getWatchFaceCenter().y;

		if (mIsSecondsAnimated) {
			drawAnimation(watchFace, canvas, centerX, centerY);
		} else {
			drawTime(watchFace, canvas, centerX, centerY);
		}
	}

	public void setIndicatorsDrawable(Drawable drawable) {
		mIndicatorsDrawable = drawable;
	}

	private void startSecondsAnimation() {
		if (!mIsSecondsAnimated) {
			mSecondsAnimationStart = System.currentTimeMillis();
			mSecondsAnimationEndAngle = (float) (Math.floor(((mSecondsAnimationStart % 60000) + mSecondsAnimationLength) / 1000.0) * ARC_WIDTH);
			if (mSecondsAnimationEndAngle <= 90) {
				mSecondsAnimationEndAngle += 360;
			}
			mIsSecondsAnimated = true;
		}
	}

	private void endSecondsAnimation() {
		mIsSecondsAnimated = false;
	}

}
