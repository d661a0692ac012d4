/*
 * Draws a bar-style progress gauge centred on the watch face: an optional background drawable,
 * then a progress drawable of which only a top strip stays visible. init must run before onDraw,
 * because it creates the mask paint and the layer paint that onDraw uses. The progress drawable is
 * painted into an offscreen layer, a black DST_OUT rectangle erases its lower part, and restoring
 * the layer puts the result over the background. Progress is kept as a fraction of the drawable's
 * height.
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

public class RectangleProgressLayer extends BasicLayer {

    private Drawable mBackgroundDrawable;
    private Paint mLayerPaint;
    private float mProgress;
    private Drawable mProgressDrawable;
    private Paint mProgressMaskPaint; // Paint for masking view
    private RectF mProgressMaskRect = new RectF(); // Rect for masking view

    public Drawable getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }

    public Paint getLayerPaint() {
        return mLayerPaint;
    }

    public void setLayerPaint(Paint layerPaint) {
        mLayerPaint = layerPaint;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Bounded by clamp to 0..1, so the mask top that onDraw derives from it stays within the
        // drawable; progress 0 hides the whole bar and 1 shows all of it.
        mProgress = clamp(0f, progress, 1.0f);
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        mProgressDrawable = progressDrawable;
    }

    public Paint getProgressMaskPaint() {
        return mProgressMaskPaint;
    }

    public void setProgressMaskPaint(Paint progressMaskPaint) {
        mProgressMaskPaint = progressMaskPaint;
    }

    public RectF getProgressMaskRect() {
        return mProgressMaskRect;
    }

    /**
     * The given rect becomes the working rect; onDraw overwrites its coordinates on every frame.
     */
    public void setProgressMaskRect(RectF progressMaskRect) {
        mProgressMaskRect = progressMaskRect;
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        // DST_OUT keeps destination pixels only where the drawn shape is transparent, so the
        // opaque black rect clears whatever it covers inside the saved layer.
        mProgressMaskPaint = new Paint();
        mProgressMaskPaint.setColor(Color.BLACK);
        mProgressMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Plain paint passed to saveLayer; it is applied when the offscreen layer is composited
        // back at restore.
        mLayerPaint = new Paint();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        float cX = watchFace.getWatchFaceCenter().x;
        float cY = watchFace.getWatchFaceCenter().y;

        if (mBackgroundDrawable != null) {
            // Half sizes serve as offsets from the centre, so the drawable's bounds are centred on
            // the face.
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

            // The full height is kept because progress scales the whole drawable, not the half
            // used for the bounds.
            float intrinsicHeight = mProgressDrawable.getIntrinsicHeight();

            // Need to restrict painting to the area of the draw drawables.
            mProgressMaskRect.set((int)(cX - width), (int)(cY - height), (int)(cX + width),
                    (int)(cY + height));

            // Offscreen buffering for masking.
            canvas.saveLayer(mProgressMaskRect, mLayerPaint, Canvas.ALL_SAVE_FLAG);

            // Draw progress drawable.
            mProgressDrawable.setBounds((int)(cX - width), (int)(cY - height), (int)(cX + width),
                    (int)(cY + height));
            // Drawn inside the saved layer so the erase below clears only this drawable and leaves
            // the background intact.
            mProgressDrawable.draw(canvas);

            // Mask out the portion of the progress drawable based on mProgress.
            float rectHeight = (mProgress * intrinsicHeight);
            // Example: intrinsic height 100 and progress 0.3 move the top down 30 px, so rows
            // 30..100 are erased and the top 30 px remain.
            mProgressMaskRect.top += rectHeight; // Mask out everything below the progress height
            canvas.drawRect(mProgressMaskRect, mProgressMaskPaint);
            // Ends the saveLayer and composites the masked drawable onto the canvas; without it
            // the layer would stay open for later drawing.
            canvas.restore();
        }
    }
}
