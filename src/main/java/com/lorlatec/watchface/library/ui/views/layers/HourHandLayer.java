package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;

import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Draws the hour hand drawable, pointing to 12 at rest, centred on the face and turned to the
 * calendar's hour of twelve.
 */
public class HourHandLayer extends DrawableLayer {
    public HourHandLayer() {
        // No ScaledDrawable, so this layer's offsetY has to stay 0.
        super(null);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        // Calendar.HOUR runs 0..11, so noon and midnight both give 0 degrees.
        Calendar calendar = watchFace.getCalendar();
        // Thirty degrees an hour, the minutes moving it in between: 15:30 gives 105 degrees.
        setRotation((calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f) * 30f);
        super.onDraw(watchFace, canvas);
    }
}
