package com.lorlatec.watchface.library.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Helpers that turn drawables into bitmaps.
 */
public class ScalingUtilities
{
    /**
     * Draws the drawable into a new bitmap of its intrinsic size times scale, e.g. a 100x50
     * drawable at scale 1.5 gives a 150x75 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, float scale)
    {
        // A drawable without an intrinsic size reports -1, which gives a non-positive size.
        // createBitmap then throws, as it also does when a small scale rounds to 0.
        final int width = Math.round(drawable.getIntrinsicWidth() * scale);
        final int height = Math.round(drawable.getIntrinsicHeight() * scale);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }
}
