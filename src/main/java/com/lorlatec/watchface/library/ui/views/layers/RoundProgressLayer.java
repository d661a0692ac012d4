/*
 * Draws a circular progress gauge centred on the watch face: an optional background, a progress
 * drawable from which a pie wedge is erased, and an optional icon on top. Progress is stored as a
 * 0..1 fraction, either set directly or derived from an angle relative to mMaxAngle. init must run
 * before onDraw to create the mask and layer paints. The progress drawable is drawn into an
 * offscreen layer, a DST_OUT arc clears the part not yet reached, and restoring the layer
 * composites the remainder; the icon is drawn afterwards, outside the mask.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.ui.WatchFace;

public class RoundProgressLayer extends BasicLayer {

    private Drawable mBackgroundDrawable;
    private Drawable mIconDrawable;
    private Paint mLayerPaint;

    /**
     * Sweep in degrees that a progress of 1.0 spans; the default is a full circle.
     */
    private float mMaxAngle = 360;
    private float mProgress;
    private Drawable mProgressDrawable;
    private Paint mProgressMaskPaint; // Paint for masking view
    private RectF mProgressMaskRect = new RectF(); // Rect for masking view

    private boolean mReversedDirection;
    private float mStartAngle;

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    public void setMaxAngle(float angle) {
        mMaxAngle = clamp(0f, angle, 360);
    }

    public void setProgress(float progress) {
        mProgress = clamp(0f, progress, 1.0f);
    }

    public void setProgressAngle(float progressAngle) {
        // Converted with the current mMaxAngle, so setMaxAngle must come first; later changes to
        // the maximum do not rescale a stored value. Example: max 270 and angle 135 give 0.5.
        mProgress = clamp(0f, progressAngle, mMaxAngle) / mMaxAngle;
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        mProgressDrawable = progressDrawable;
    }

    public void setReversedDirection(boolean reversedDirection) {
        mReversedDirection = reversedDirection;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        mProgressMaskPaint = new Paint();
        mProgressMaskPaint.setColor(Color.BLACK);
        // DST_OUT with opaque black clears layer pixels wherever the arc is drawn.
        mProgressMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Paint for saveLayer, applied when the layer is composited at restore.
        mLayerPaint = new Paint();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        float cX = watchFace.getWatchFaceCenter().x;
        float cY = watchFace.getWatchFaceCenter().y;

        if (mBackgroundDrawable != null) {
            float width = mBackgroundDrawable.getIntrinsicWidth() / 2f;
            float height = mBackgroundDrawable.getIntrinsicHeight() / 2f;

            // Draw background drawable centered on the watch face.
            mBackgroundDrawable.setBounds((int)(cX - width), (int)(cY - height),
                    (int)(cX + width), (int)(cY + height));
            mBackgroundDrawable.draw(canvas);
        }

        if (mProgressDrawable != null) {
            // Calculate bounds for progress drawable
            float width = mProgressDrawable.getIntrinsicWidth() / 2f;
            float height = mProgressDrawable.getIntrinsicHeight() / 2f;

            // Need to restrict painting to the area of the draw drawables.
            mProgressMaskRect.set((int)(cX - width - 4f), (int)(cY - height - 4f),
                    (int)(cX + width + 4f), (int)(cY + height + 4f));

            // Offscreen buffering for masking.
            canvas.saveLayer(mProgressMaskRect, mLayerPaint, Canvas.ALL_SAVE_FLAG);

            // Shrink the mask rect slightly inside the layer bounds
            mProgressMaskRect.set(mProgressMaskRect.left + 2f, mProgressMaskRect.top + 2f,
                    mProgressMaskRect.right - 2f, mProgressMaskRect.bottom - 2f);

            // Draw progress drawable.
            mProgressDrawable.setBounds((int)(cX - width), (int)(cY - height), (int)(cX + width),
                    (int)(cY + height));
            // Painted inside the saved layer so the arc erases only this drawable.
            mProgressDrawable.draw(canvas);

            // Canvas angles start at 3 o'clock and positive sweeps run clockwise; the reversed
            // case starts at 9 o'clock and sweeps counter-clockwise.
            float direction = mReversedDirection ? -1f : 1f;
            // onDraw sets the start angle from the direction flag each frame, replacing any value
            // from setStartAngle.
            mStartAngle = mReversedDirection ? -180f : 0f;
            // The sweep covers the unfinished share. Example: max 360 and progress 0.25 erase a
            // 270° wedge and leave 90° showing.
            float progressAngle = mMaxAngle * (1f - mProgress);
            // Mask out the portion of the progress drawable based on mProgress.
            canvas.drawArc(mProgressMaskRect, mStartAngle, progressAngle * direction, true,
                    mProgressMaskPaint);
            // Closes the offscreen layer and composites the masked drawable onto the canvas.
            canvas.restore();
        }

        if (mIconDrawable != null) {
            float width = mIconDrawable.getIntrinsicWidth() / 2f;
            float height = mIconDrawable.getIntrinsicHeight() / 2f;

            // Draw center icon on top of the background
            mIconDrawable.setBounds((int)(cX - width), (int)(cY - height),
                    (int)(cX + width), (int)(cY + height));
            // Drawn after restore, so the mask never cuts into the icon.
            mIconDrawable.draw(canvas);
        }
    }

}
