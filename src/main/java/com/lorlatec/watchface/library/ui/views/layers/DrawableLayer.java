package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.model.Quadrant;
import com.lorlatec.watchface.library.ui.WatchFace;

/**
 * Draws one drawable, the active one when ON and the dimmed one otherwise, centred on the face at
 * its intrinsic size.
 */
public class DrawableLayer extends BasicLayer {
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;
    /**
     * Null for the hand layers. offsetY must then stay 0, because onDraw reads the scale only for
     * a non-zero offset.
     */
    private ScaledDrawable mScaledDrawable;
    private Quadrant quadrant = null;
    private float offsetY = 0;

    public DrawableLayer(ScaledDrawable scaledDrawable) {
        mScaledDrawable = scaledDrawable;
    }

    public Drawable getActiveDrawable() {
        return mActiveDrawable;
    }

    public void setActiveDrawable(Drawable activeDrawable) {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDimmedDrawable = dimmedDrawable;
    }

    public void setDrawable(Drawable drawable) {
        setActiveDrawable(drawable);
        setDimmedDrawable(drawable);
    }

    public void setQuadrant(Quadrant quadrant) {
        this.quadrant = quadrant;
    }

    /**
     * In scaled pixels, as the drawables are; e.g. 40 at scale 1 is 40 px of a 320 px face.
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    private int getYSign() {
        // Same signs as TextLayer: top quadrants go up, any other value, null included, goes down.
        return quadrant == Quadrant.LT || quadrant == Quadrant.RT ? -1 : 1;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // A null drawable for the current state draws nothing. If only the active drawable is set,
        // the layer is blank in AMBIENT and OFF.
        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveDrawable : mDimmedDrawable;

        if (drawable != null) {
            // The offset as a fraction of a 320-unit face times the scale, then of this face; the
            // hands, built without a ScaledDrawable, have none.
            if (offsetY != 0) {
                // For example, offset 40 at scale 1 on a 320 px face moves 40/320*320 = 40 px. At
                // scale 2 on the same face it moves 20 px.
                canvas.translate(0, getYSign() * offsetY / (320f * mScaledDrawable.getScale()) * watchFace.getWatchFaceHeight());
            }

            PointF center = watchFace.getWatchFaceCenter();
            // Drawn at intrinsic size, so its size on screen depends on how the drawable was
            // scaled, not on the face size.
            float halfWidth = drawable.getIntrinsicWidth() / 2f;
            float halfHeight = drawable.getIntrinsicHeight() / 2f;

            drawable.setBounds((int) (center.x - halfWidth), (int) (center.y - halfHeight),
                    (int) (center.x + halfWidth), (int) (center.y + halfHeight));
            drawable.draw(canvas);
        }
    }
}
