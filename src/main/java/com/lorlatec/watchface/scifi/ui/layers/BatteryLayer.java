/*
 * Builds a two-bar battery gauge, one RectangleProgressLayer for the watch and one for the phone,
 * grouped in a CompoundBasicLayer that this wrapper wraps. The level setters pass values straight
 * to the matching bar. The offset setters store a pixel offset and then recompute the horizontal
 * positions of both bars and the vertical position of the wrapper itself.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.views.layers.CompoundBasicLayer;
import com.lorlatec.watchface.library.ui.views.layers.DrawableLayer;
import com.lorlatec.watchface.library.ui.views.layers.RectangleProgressLayer;
import com.lorlatec.watchface.library.ui.views.layers.WrapperLayer;
import com.lorlatec.watchface.scifi.R;

public class BatteryLayer extends WrapperLayer {
	/**
	 * Holds both bars and becomes the wrapped layer at the end of the constructor.
	 */
	private CompoundBasicLayer mCompoundLayer;

	private DrawableLayer mBgLayer;
	private RectangleProgressLayer mPhoneBatteryLayer,
			mWatchBatteryLayer;

	/**
	 * Pixel offsets start at zero until a setter runs, and setLayersPosition reads both of them
	 * together.
	 */
	private float offsetX = 0;
	private float offsetY = 0;

	private ScaledDrawable mScaledDrawable;

	public BatteryLayer(ScaledDrawable scaledDrawable) {
		mScaledDrawable = scaledDrawable;
		mCompoundLayer = new CompoundBasicLayer();


		mWatchBatteryLayer = new RectangleProgressLayer();
		// Both bars tint their back drawable with the same grey, 0xFF666666, and differ only in
		// their progress drawable.
		mWatchBatteryLayer.setBackgroundDrawable(scaledDrawable.getScaledDrawableWithColor(R.drawable.watch_bar_back, 0xFF666666));
		mWatchBatteryLayer.setProgressDrawable(scaledDrawable.getScaledDrawable(R.drawable.watch_battery));

		mCompoundLayer.addLayer(mWatchBatteryLayer);

		mPhoneBatteryLayer = new RectangleProgressLayer();
		mPhoneBatteryLayer.setBackgroundDrawable(scaledDrawable.getScaledDrawableWithColor(R.drawable.phone_bar_back, 0xFF666666));
		mPhoneBatteryLayer.setProgressDrawable(scaledDrawable.getScaledDrawable(R.drawable.phone_battery));

		mCompoundLayer.addLayer(mPhoneBatteryLayer);

		// Wrapping comes after both bars are added, so the compound already holds its two children
		// when it is handed over.
		setWrappedLayer(mCompoundLayer);
	}

	public void setPhoneBatteryLevel(float percentage) {
		mPhoneBatteryLayer.setProgress(percentage);
	}

	public void setWatchBatteryLevel(float percentage) {
		mWatchBatteryLayer.setProgress(percentage);
	}

	/**
	 * Storing the offset then repositioning keeps the layers in step. Offsets are in scaled
	 * pixels, as in TextLayer and DrawableLayer.
	 */
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
		setLayersPosition();
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		setLayersPosition();
	}

	/**
	 * Positions are fractions of the face size, e.g. 0.375 of a 320 px face is 120 px; both bars
	 * share the wrapper's vertical position. The offsets move both bars.
	 */
	public void setLayersPosition() {
		// This converts pixels to face fractions. With scale 1.5 the face is 480 px, so offsetX 24
		// adds 0.05, putting the watch bar at 0.425 and the phone bar at 0.6875.
		float scaledFace = 320f * mScaledDrawable.getScale();
		mWatchBatteryLayer.setPositionX(0.375f + offsetX / scaledFace);
		mPhoneBatteryLayer.setPositionX(0.6375f + offsetX / scaledFace);
		setPositionY(0.41875f + offsetY / scaledFace);
	}

}
