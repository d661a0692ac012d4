package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Draws the minute hand drawable, pointing to 12 at rest, centred on the face and turned to the
 * calendar's minute.
 */
public class MinuteHandLayer extends BasicLayer {
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;

    public void setActiveDrawable(Drawable activeDrawable) {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDimmedDrawable = dimmedDrawable;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        Calendar calendar = watchFace.getCalendar();
        // Six degrees a minute, the seconds moving it in between: 15 min 30 s gives 93 degrees.
        setRotation((calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f) * 6f);
        super.onDraw(watchFace, canvas);

        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveDrawable : mDimmedDrawable;

        if (drawable != null) {
            PointF center = watchFace.getWatchFaceCenter();
            float halfWidth = drawable.getIntrinsicWidth() / 2f;
            float halfHeight = drawable.getIntrinsicHeight() / 2f;

            drawable.setBounds((int) (center.x - halfWidth), (int) (center.y - halfHeight),
                    (int) (center.x + halfWidth), (int) (center.y + halfHeight));
            drawable.draw(canvas);
        }
    }
}
