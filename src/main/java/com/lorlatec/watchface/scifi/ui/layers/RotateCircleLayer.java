/*
 * Scales the inherited seconds value by rotateSpeed, so speed 2 gives two turns a minute and the
 * default 0 holds the layer at 0°.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import com.lorlatec.watchface.library.ui.WatchFace;

public class RotateCircleLayer extends CircleSecondsLayer {
	private float rotateSpeed;

	public float getRotateSpeed() {
		return rotateSpeed;
	}

	public void setRotateSpeed(float rotateSpeed) {
		this.rotateSpeed = rotateSpeed;
	}

	@Override
	protected float getCurrentSeconds(WatchFace watchFace) {
		return super.getCurrentSeconds(watchFace) * rotateSpeed;
	}
}
