package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;

import com.lorlatec.watchface.library.ui.WatchFace;

import java.util.Calendar;

/**
 * Draws the minute hand drawable, pointing to 12 at rest, centred on the face and turned to the
 * calendar's minute.
 */
public class MinuteHandLayer extends DrawableLayer {
    public MinuteHandLayer() {
        // No ScaledDrawable, so this layer's offsetY has to stay 0.
        super(null);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        Calendar calendar = watchFace.getCalendar();
        // Six degrees a minute, the seconds moving it in between: 15 min 30 s gives 93 degrees.
        setRotation((calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f) * 6f);
        super.onDraw(watchFace, canvas);
    }
}
