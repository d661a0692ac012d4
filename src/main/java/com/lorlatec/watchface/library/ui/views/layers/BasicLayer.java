package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lorlatec.watchface.library.ui.ParallaxDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.WatchFaceLayer;

/**
 * Base of the layers: a position as fractions of the face (0.5 is the centre), a rotation about
 * the face centre, visibility per watch state and an optional parallax shift.
 */
public class BasicLayer implements WatchFaceLayer {
    /**
     * A layer that draws nothing.
     */
    public static final BasicLayer EMPTY = new BasicLayer();

    /**
     * Positions are not clamped, so values outside 0..1 place the layer partly or wholly off the
     * face.
     */
    private float mPositionX = 0.5f;
    private float mPositionY = 0.5f;
    private float mRotation;
    private boolean mVisibleWhenActive = true;
    private boolean mVisibleWhenDimmed = true;
    private boolean mParallaxEnabled;
    /**
     * Used only while parallax is enabled. A negative multiple moves the layer against the tilt.
     */
    private float mParallaxMultiple = 1f;

    /**
     * Arguments run min, value, max. If min is above max, the result is always min.
     */
    protected static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public float getPositionX() {
        return mPositionX;
    }

    public void setPositionX(float x) {
        mPositionX = x;
    }

    public float getPositionY() {
        return mPositionY;
    }

    public void setPositionY(float y) {
        mPositionY = y;
    }

    public void setPosition(float x, float y) {
        setPositionX(x);
        setPositionY(y);
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * In degrees, clockwise about the face centre.
     */
    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public void setVisibleWhenActive(boolean visible) {
        mVisibleWhenActive = visible;
    }

    public void setVisibleWhenDimmed(boolean visible) {
        mVisibleWhenDimmed = visible;
    }

    public boolean isParallaxEnabled() {
        return mParallaxEnabled;
    }

    public void setParallaxEnabled(boolean enabled) {
        mParallaxEnabled = enabled;
    }

    public float getParallaxMultiple() {
        return mParallaxMultiple;
    }

    public void setParallaxMultiple(float multiple) {
        mParallaxMultiple = multiple;
    }

    @Override
    public void init(WatchFace watchFace) {
    }

    /**
     * ON asks the active flag; AMBIENT and OFF, like the dimmed drawables, ask the dimmed one.
     */
    @Override
    public boolean isVisible(WatchFace watchFace) {
        return watchFace.getWatchState() == WatchFace.WatchState.ON ? mVisibleWhenActive : mVisibleWhenDimmed;
    }

    @Override
    public void onDestroy(WatchFace watchFace) {
    }

    /**
     * Moves the canvas to the layer position and turns it about the face centre; subclasses draw
     * centred on the face after calling this. The caller saves and restores the canvas.
     */
    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        final float width = watchFace.getWatchFaceWidth();
        final float height = watchFace.getWatchFaceHeight();

        float dx = mPositionX - 0.5f;
        float dy = mPositionY - 0.5f;
        if (mParallaxEnabled) {
            // Requires that a ParallaxDrawable exists, since getInstance is null before one is
            // created.
            PointF point = ParallaxDrawable.getInstance().getPoints().get(0);
            // The tilt offset is scaled by the multiple. For example, 0.05 at multiple 2 adds 0.1,
            // which is 32 px on a 320 px face.
            dx += point.x * mParallaxMultiple;
            dy += point.y * mParallaxMultiple;
        }

        // A position of 0.5 means no shift, e.g. 0.25 on a 320 px face moves 80 px left.
        canvas.translate(dx * width, dy * height);
        // Rotation comes after the translation, so the pivot is the face centre in the moved
        // coordinates. A layer at 0.5, 0.5 turns about the face centre, while a shifted layer
        // turns about its own position.
        canvas.rotate(mRotation, width / 2, height / 2);
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
    }
}
