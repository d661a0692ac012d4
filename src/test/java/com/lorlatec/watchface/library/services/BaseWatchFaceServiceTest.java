/*
 * Checks how the face engine turns screen visibility and ambient mode into the watch state, and
 * what each state runs. When visible, it runs the step alarm, the rotation vector and gravity
 * listeners and a redraw loop. Ambient drops all three, and leaving ambient while the screen is
 * off keeps the state OFF. The tests also check that the NEVER rate stops the loop, and how each
 * rate turns the current time into the delay before the next frame.
 */
package com.lorlatec.watchface.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.lorlatec.watchface.library.ui.WatchFace.WatchState;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The watch state from visibility and ambient mode, what each state starts and stops (step alarm,
 * compass and tilt sensors, redraw loop), and the refresh delays.
 */
public class BaseWatchFaceServiceTest extends WatchFaceTestCase {

    @Test
    public void stateFollowsVisibilityAndAmbient() throws Exception {
        createFace(sensor(Sensor.TYPE_ROTATION_VECTOR), sensor(Sensor.TYPE_GRAVITY));
        SensorManager sensors = app().getSystemService(SensorManager.class);
        assertEquals(WatchState.OFF, mService.getWatchState());
        show();
        assertEquals(WatchState.ON, mService.getWatchState());
        assertNotNull(stepAlarm());
        // One listener for each sensor added, rotation vector and gravity.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        mEngine.onAmbientModeChanged(true);
        assertEquals(WatchState.AMBIENT, mService.getWatchState());
        assertNull(stepAlarm());
        assertEquals(0, shadowOf(sensors).getListeners().size());
        // A second of looper time in ambient adds no frame requests, so the redraw loop is
        // stopped.
        int frames = mEngine.getFrameRequestCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(frames, mEngine.getFrameRequestCount());
        mEngine.onVisibilityChanged(false);
        assertEquals(WatchState.OFF, mService.getWatchState());
        // Leaving ambient while invisible keeps the state OFF, because visibility decides first.
        mEngine.onAmbientModeChanged(false);
        assertEquals(WatchState.OFF, mService.getWatchState());
        assertNull(stepAlarm());
    }

    @Test
    public void neverRateStopsRedrawLoop() throws Exception {
        createFace();
        show();
        mService.setRefreshRate(BaseWatchFaceService.RefreshRate.NEVER);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one at a time, at most 100, so the loop's last post can run and the
        // queue empties.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        int frames = mEngine.getFrameRequestCount();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(frames, mEngine.getFrameRequestCount());
    }

    @Test
    public void refreshDelays() {
        // The delay runs to the next boundary: 60 000 − 12 345 = 47 655 ms to the next minute, and
        // 1000 − 345 = 655 ms to the next second.
        assertEquals(47_655, BaseWatchFaceService.RefreshRate.ONCE_PER_MINUTE.getDelay(12_345));
        assertEquals(655, BaseWatchFaceService.RefreshRate.ONCE_PER_SECOND.getDelay(12_345));
        // Exactly on a second the delay is a full 1000, not 0.
        assertEquals(1000, BaseWatchFaceService.RefreshRate.ONCE_PER_SECOND.getDelay(12_000));
        // At 12 345 the frame rates give 1000 / 15 = 66 and 1000 / 30 = 33 with integer division.
        assertEquals(66, BaseWatchFaceService.RefreshRate.FPS_15.getDelay(12_345));
        assertEquals(33, BaseWatchFaceService.RefreshRate.FPS_30.getDelay(12_345));
    }
}
