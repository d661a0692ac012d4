/*
 * Plays a one-shot sprite animation stored as a horizontal strip of lastFrame + 1 frames in one
 * bitmap, stretching the current frame over the whole canvas. setBitmap must run first to build
 * the bitmap and size the source window. Each onDraw then advances curFrame by elapsed wall-clock
 * time, holding some frames longer and fading the last one. Once the frame index passes the last
 * frame, drawing stops for good and the listener is told once.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.ScalingUtilities;
import com.lorlatec.watchface.library.ui.WatchFace;

public class AnimationLayer extends BasicLayer
{
    private static long DRAW_INTERVAL = 66;
    private static long FREEZE_INTERVAL = 1000;
    private static long FADE_INTERVAL = 2000;
    /**
     * Index of the final frame; the strip holds lastFrame + 1 frames, so 9 means ten frames.
     */
    private int lastFrame = 9;
    private int curFrame = 0;
    private int freezeFrame = 4;
    private long lastUpdateTime = 0;
    private Rect srcRect = new Rect();
    private Rect destRect = new Rect();
    private Bitmap mBitmap;
    private ScaledDrawable mScaledDrawable;
    private Paint mPaint = new Paint();
    private boolean over = false;
    private int frameWidth;
    private AnimationOverListener mOverListener;

    public AnimationLayer( ScaledDrawable scaledDrawable, AnimationOverListener overListener )
    {
        mScaledDrawable = scaledDrawable;
        mOverListener = overListener;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public void setBitmap( Context c, int resId )
    {
        Drawable drawable;

        try
        {
            drawable = c.getDrawable( resId );
            if ( drawable != null )
            {
                // mutate gives this drawable its own state, so scaling it does not alter other
                // drawables loaded from the same resource.
                drawable = drawable.mutate();
            }
        } catch ( Resources.NotFoundException e )
        {
            Log.w( getClass().getSimpleName(), e );
            drawable = null;
        }

        mBitmap = ScalingUtilities.drawableToBitmap( drawable, mScaledDrawable.getScale() );

        // With ten frames, a 3200-pixel-wide strip gives 320-pixel frames; the source window
        // starts on frame 0.
        frameWidth = mBitmap.getWidth() / ( lastFrame + 1 );
        srcRect.set( 0, 0, frameWidth, mBitmap.getHeight() );
    }

    public void setCurFrame( int frame )
    {
        curFrame = frame;
        // Slides the source window one frame to the right per call, so frames must be set in
        // consecutive order; past lastFrame the window stays where it is.
        srcRect.offset( curFrame <= lastFrame ? frameWidth : 0, 0 );
    }

    @Override
    public void onDraw( WatchFace watchFace, Canvas canvas )
    {
        if ( !over )
        {
            super.onDraw( watchFace, canvas );

            long interval = DRAW_INTERVAL;
            // Frames 0 to 3 and 5 to 8 last 66 ms, frame 4 holds for 1 s and frame 9 for 2 s.
            if ( curFrame == freezeFrame )
            {
                interval = FREEZE_INTERVAL;
            } else if ( curFrame == lastFrame )
            {
                interval = FADE_INTERVAL;
            } else if ( curFrame > lastFrame )
            {
                over = true;
                mOverListener.onAnimationOver();
                return;
            }
            destRect.set( 0, 0, canvas.getWidth(), canvas.getHeight() );

            long curTime = System.currentTimeMillis();
            long deltaTime = curTime - lastUpdateTime;
            // lastUpdateTime starts at 0, so the first draw advances straight to frame 1.
            if ( curTime - lastUpdateTime > interval )
            {
                setCurFrame( curFrame + 1 );
                lastUpdateTime = curTime;
            } else if ( interval == FADE_INTERVAL && deltaTime > FADE_INTERVAL / 2 )
            {
                int alpha = ( int ) ( 255.0f * ( FADE_INTERVAL - deltaTime ) / ( FADE_INTERVAL / 2 ) );
                mPaint.setAlpha( alpha );
            }

            canvas.drawBitmap( mBitmap, srcRect, destRect, mPaint );
        }
    }

    public interface AnimationOverListener
    {
        void onAnimationOver();
    }
}
