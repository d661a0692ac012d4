/*
 * What a layer uses to read the face's time, size, centre, state and context, and to ask for a
 * redraw either at once or posted.
 */
package com.lorlatec.watchface.library.ui;

import android.content.Context;
import android.graphics.PointF;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

import java.util.Calendar;

/**
 * What a layer can ask of the watch face that draws it.
 */
public interface WatchFace
{
    enum WatchState
    {
        /**
         * ON is the active state; the layers treat AMBIENT and OFF alike as dimmed.
         */
        ON, AMBIENT, OFF
    }

    void addLayer(WatchFaceLayer watchFaceLayer);

    Calendar getCalendar();

    Context getContext();

    long getCurrentTime();

    ScaledDrawable getScaledDrawable();

    PointF getWatchFaceCenter();

    float getWatchFaceHeight();

    float getWatchFaceWidth();

    WatchState getWatchState();

    void invalidateWatchFace();

    void postInvalidateWatchFace();
}
