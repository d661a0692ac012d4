/*
 * Draws multi-line text about the face centre, shifted by the layer position and rotated about the
 * face centre. Each line is measured with its degree signs replaced by NUL characters. The text
 * colour is set from getNumColor before the first line and from getUnitColor before each later
 * line, and the paint takes the active or dimmed colour depending on the watch state.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.views.layers.TextLayer;

import java.util.ArrayList;

public class TemperatureTextLayer extends TextLayer {

	public TemperatureTextLayer(Context context, ScaledDrawable scaledDrawable) {
		super(context, scaledDrawable);
	}

	@Override
	protected void onMeasureText(String value, Rect viewRect) {
		super.onMeasureText(value, viewRect);
		// The bounds from the base measurement are overwritten here, remeasured with each '°'
		// replaced by '\0'.
		String textValue = value.replace('°', '\0');
		getPaint().getTextBounds(textValue, 0, textValue.length(), viewRect);
	}

	private void onMeasureText(String value, ArrayList<Rect> viewRect) {
		String textValue = value.replace('°', '\0');
		Paint textPaint = getPaint();
		int lineNumber = 0;
		for (String line : textValue.split("\n")) {
			// Each line gets a box of its measured width, stacked by line height. The height is
			// cast to int before it is multiplied, so with a 30.6 px height the second line spans
			// 30 to 60. rectArray must already hold one Rect for each line.
			viewRect.get(lineNumber).set(0, (int) (textPaint.descent() - textPaint.ascent()) * (lineNumber), (int) textPaint.measureText(line), (int) (textPaint.descent() - textPaint.ascent()) * (lineNumber + 1));
			lineNumber++;
		}
	}

	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		float width = watchFace.getWatchFaceWidth();
		float height = watchFace.getWatchFaceHeight();
		
		float positionX = getPositionX();
		float positionY = getPositionY();
		float rotation = getRotation();
		
		// A position of 0.5 means no shift, while positionX 0.75 on a 320 px face moves the text
		// 80 px to the right. The rotation then turns about the face centre.
		canvas.translate((positionX - 0.5f) * width, (positionY - 0.5f) * height);
		canvas.rotate(rotation, width / 2, height / 2);
		
		String value = getText();
		if (value != null) {
			// Line boxes are remeasured only when flagged, and clearing the flag lets later frames
			// reuse them.
			if (isRecalculateRect()) {
				onMeasureText(value, rectArray);
				setRecalculateRect(false);
			}
			
			PointF watchFaceCenter = watchFace.getWatchFaceCenter();
			Paint textPaint = getPaint();
			setTextColor(getNumColor());
			textPaint.setColor(watchFace.getWatchState() == WatchFace.WatchState.ON ? getActiveColor() : getDimmedColor());

			int lineNumber = 0;
			for (String line : value.split("\n")) {
				// With anchor 0.5, a 60 px line starts 30 px to the left of the centre.
				float leftX = watchFaceCenter.x - rectArray.get(lineNumber).width() * getAnchorX();
				float leftY;
				if (isBaseLineAnchor()) {
					leftY = watchFaceCenter.y;
				} else {
					// Ascent is negative, so subtracting it moves the baseline down by the text's
					// ascent height.
					leftY = watchFaceCenter.y - rectArray.get(lineNumber).height() * getAnchorY() - textPaint.ascent();
				}

				// Each later line drops one full line height further below the first.
				leftY += (textPaint.descent() - textPaint.ascent()) * (lineNumber);
				canvas.drawText(line, leftX, leftY, textPaint);
				setTextColor(getUnitColor());
				textPaint.setColor(watchFace.getWatchState() == WatchFace.WatchState.ON ? getActiveColor() : getDimmedColor());
				lineNumber++;
			}
		}
	}
}
