/*
 * Drives the face through its engine the way the watch would, then checks each feature from pixels
 * of drawn frames or from the state the face leaves behind. The features are the start animation
 * and frame rate, ambient drawing, colours from settings, weather and both battery bars, the step
 * counter, the compass and parallax sensors, the awake message to nodes, and stores reloaded on
 * show. Most tests run createFace, show and playStartAnimation in that order, then make a change
 * and draw. They then compare frames from before and after at the fixed points named in the class
 * comment.
 */
package com.lorlatec.watchface.scifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.lorlatec.watchface.library.pedometer.StepCountReceiver;
import com.lorlatec.watchface.library.services.WatchFaceTestCase;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The watch side, each part through the face as the watch hosts it. Pixels read: (18, 160) the
 * background ring, (61, 160) the near background ring, (130, 70) the compass ring, (160, 100) the
 * hour hand, x = 120 and x = 204 the watch and phone battery bars, which run from y = 104 to 164
 * and are filled from the top in proportion to the level.
 */
public class PsychronWatchFaceServiceTest extends WatchFaceTestCase {

    /** A listener service of a connected node, which records the message paths it gets. */
    public static class NodeListener extends WearableListenerService {
        /**
         * Static so the test can read what the service instance recorded; the list outlives each
         * test, which is why turningOnTellsNodesWatchIsAwake clears it first.
         */
        static final ArrayList<String> sPaths = new ArrayList<>();

        @Override public void onMessageReceived(MessageEvent messageEvent) {
            sPaths.add(messageEvent.getPath());
        }
    }

    @Test
    public void drawsStartAnimationThenLayersAtRefreshRate() throws Exception {
        createFace();
        show();
        // The frame before the start animation: the background ring at (18, 160) is still black
        // while (160, 160) already shows something, and the ring takes its colour only after the
        // animation.
        Bitmap first = draw();
        playStartAnimation();
        Bitmap face = draw();
        assertEquals(Color.BLACK, first.getPixel(18, 160));
        assertNotEquals(Color.BLACK, first.getPixel(160, 160));
        assertEquals(0xFFDD6C18, face.getPixel(18, 160));
        // Frame requests are counted over one second of main looper time; 15 new requests means
        // the face asks for 15 frames a second once the start animation is over.
        int frames = mEngine.getFrameRequestCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(15, mEngine.getFrameRequestCount() - frames);
    }

    @Test
    public void dimmedDrawsOnlyAmbientHands() throws Exception {
        createFace();
        show();
        playStartAnimation();
        Bitmap on = draw();
        // In ambient mode both background rings must turn black while the hour hand still draws,
        // in a colour different from the interactive frame.
        mEngine.onAmbientModeChanged(true);
        Bitmap dimmed = draw();
        assertEquals(Color.BLACK, dimmed.getPixel(18, 160));
        assertEquals(Color.BLACK, dimmed.getPixel(61, 160));
        assertNotEquals(Color.BLACK, dimmed.getPixel(160, 100));
        assertNotEquals(on.getPixel(160, 100), dimmed.getPixel(160, 100));
    }

    @Test
    public void activeInDimmedKeepsLayersAndColouredHands() throws Exception {
        createFace();
        show();
        playStartAnimation();
        // With active-in-dimmed on, the near ring at (61, 160) stays the same in ambient and the
        // hands keep the settings colour instead of changing as they do in
        // dimmedDrawsOnlyAmbientHands.
        settings().setActiveInDimmed(true);
        settings().setHandsColor(Color.BLUE);
        commit(settings());
        Bitmap on = draw();
        mEngine.onAmbientModeChanged(true);
        Bitmap dimmed = draw();
        assertEquals(on.getPixel(61, 160), dimmed.getPixel(61, 160));
        assertEquals(Color.BLUE, dimmed.getPixel(160, 100));
    }

    @Test
    public void settingsChangeColours() throws Exception {
        createFace();
        show();
        playStartAnimation();
        // One circle colour must reach both the background ring and the compass ring.
        settings().setCircleColor(Color.GREEN);
        settings().setHandsColor(Color.BLUE);
        commit(settings());
        Bitmap face = draw();
        assertEquals(Color.GREEN, face.getPixel(18, 160));
        assertEquals(Color.GREEN, face.getPixel(130, 70));
        assertEquals(Color.BLUE, face.getPixel(160, 100));
    }

    @Test
    public void weatherUpdateSetsPhoneBarIconAndTemperature() throws Exception {
        createFace();
        show();
        playStartAnimation();
        Bitmap before = draw();
        // The bar runs over 60 px from y 104 and fills from the top, so a level of 0.3 fills 60 *
        // 0.3 = 18 px, down to about y 122. (204, 110) keeps its filled pixel, and (204, 125)
        // changes to match the empty end at (204, 160).
        weather().setPhoneBatteryLevel(0.3f);
        weather().setTemperature(293.15);
        weather().setWeatherIcon("10d");
        commit(weather());
        Bitmap after = draw();
        assertEquals(before.getPixel(204, 110), after.getPixel(204, 110));
        assertNotEquals(before.getPixel(204, 125), after.getPixel(204, 125));
        assertEquals(after.getPixel(204, 160), after.getPixel(204, 125));
        // The icon area [50, 98) x [86, 134) changes for the 10d icon, and the area to its right
        // changes for the temperature. Going by the Kelvin reading in WeatherLayerTest, 293.15 is
        // 20 °C.
        assertFalse(same(before, after, 50, 86, 98, 134));
        assertFalse(same(before, after, 220, 80, 280, 130));
    }

    @Test
    public void batteryBroadcastSetsWatchBar() throws Exception {
        createFace();
        show();
        playStartAnimation();
        Bitmap before = draw();
        sendBattery(20);
        idle();
        Bitmap after = draw();
        // Before the broadcast, (120, 125) and (120, 160) differ. After it they match, so the
        // filled part now ends above y 125, within the top 21 px of the bar's 60.
        assertNotEquals(before.getPixel(120, 160), before.getPixel(120, 125));
        assertEquals(after.getPixel(120, 160), after.getPixel(120, 125));
    }

    @Test
    public void stepAlarmReadsCounterIntoStepCountAgainAfterDimmed() throws Exception {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        createFace(counter);
        show();
        // The alarm is fired and the looper run before the counter reports. The reading of 120
        // must then reach both the saved KEY_PREV preference and the layer's two-line text.
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(stepAlarm());
        idle();
        sense(counter, 120);
        assertEquals(120, PreferenceManager.getDefaultSharedPreferences(app()).getInt(StepCountReceiver.KEY_PREV, 0));
        assertEquals("120\nped", mService.getStepCountLayer().getText());
        // A round trip through ambient mode must not stop the next alarm from reading the counter
        // again; 150 then replaces 120 in both places.
        mEngine.onAmbientModeChanged(true);
        mEngine.onAmbientModeChanged(false);
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(stepAlarm());
        idle();
        sense(counter, 150);
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(app()).getInt(StepCountReceiver.KEY_PREV, 0));
        assertEquals("150\nped", mService.getStepCountLayer().getText());
    }

    @Test
    public void rotationVectorTurnsCompass() throws Exception {
        Sensor rotation = sensor(Sensor.TYPE_ROTATION_VECTOR);
        createFace(rotation);
        show();
        playStartAnimation();
        Bitmap before = draw();
        // The quaternion (0, 0, √0.5, √0.5) has unit length and is a 90 degree turn about z, since
        // sin(45°) = cos(45°) = √0.5. That is enough to change the compass area [128, 192) x [38,
        // 102).
        sense(rotation, 0, 0, (float) Math.sqrt(0.5), (float) Math.sqrt(0.5));
        Bitmap after = draw();
        assertFalse(same(before, after, 128, 38, 192, 102));
    }

    @Test
    public void tiltShiftsParallaxLayers() throws Exception {
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY);
        createFace(gravity);
        show();
        playStartAnimation();
        settings().setParallaxMode(true);
        commit(settings());
        Bitmap before = draw();
        // Gravity of -9.81 on x alone is a full tilt along one axis. With parallax on, the pixel
        // at x 61 moves 4 px right to x 65, and the compass and both lower areas change. The outer
        // ring at (18, 160) stays fixed.
        sense(gravity, -9.81f, 0, 0);
        Bitmap after = draw();
        assertEquals(before.getPixel(61, 160), after.getPixel(65, 160));
        assertNotEquals(before.getPixel(61, 160), after.getPixel(61, 160));
        assertFalse(same(before, after, 128, 38, 192, 102));
        assertFalse(same(before, after, 54, 176, 110, 232));
        assertFalse(same(before, after, 220, 180, 280, 225));
        assertEquals(before.getPixel(18, 160), after.getPixel(18, 160));
    }

    @Test
    public void tiltWithoutParallaxLeavesFace() throws Exception {
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY);
        createFace(gravity);
        show();
        playStartAnimation();
        Bitmap before = draw();
        // The same tilt with parallax left off must give a frame equal pixel for pixel.
        sense(gravity, -9.81f, 0, 0);
        assertTrue(before.sameAs(draw()));
    }

    @Test
    public void turningOnTellsNodesWatchIsAwake() throws Exception {
        // NodeListener is registered under the wearable BIND_LISTENER action so it can receive the
        // face's messages. show alone must then send exactly one /watch_awake.
        NodeListener.sPaths.clear();
        ComponentName listener = new ComponentName(app(), NodeListener.class);
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(listener);
        shadowOf(app().getPackageManager()).addIntentFilterForService(listener,
                new IntentFilter("com.google.android.gms.wearable.BIND_LISTENER"));
        createFace();
        show();
        assertEquals(Collections.singletonList("/watch_awake"), NodeListener.sPaths);
    }

    @Test
    public void connectingReloadsEveryStore() throws Exception {
        // The green ring and the 0.3 phone level are set before show and never committed, yet both
        // appear in the frame, so showing the face must read the stores again.
        createFace();
        playStartAnimation();
        settings().setCircleColor(Color.GREEN);
        weather().setPhoneBatteryLevel(0.3f);
        show();
        Bitmap face = draw();
        assertEquals(Color.GREEN, face.getPixel(18, 160));
        assertEquals(face.getPixel(204, 160), face.getPixel(204, 125));
    }
}
