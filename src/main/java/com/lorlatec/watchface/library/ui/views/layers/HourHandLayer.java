package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Draws the hour hand drawable, pointing to 12 at rest, centred on the face and turned to the
 * calendar's hour of twelve.
 */
public class HourHandLayer extends BasicLayer {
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
        // Thirty degrees an hour, the minutes moving it in between: 15:30 gives 105 degrees.
        setRotation((calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f) * 30f);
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
