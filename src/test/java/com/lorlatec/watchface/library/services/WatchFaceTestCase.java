package com.lorlatec.watchface.library.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.library.model.datastores.DataItemStore;
import com.lorlatec.watchface.library.pedometer.StepCountReceiver;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.model.SettingsStore;
import com.lorlatec.watchface.scifi.ui.PsychronWatchFaceService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.TimeZone;

/**
 * Host side of a watch: builds the face service from the manifest, plays the screen (insets,
 * visibility, ambient), the sensors and the phone's store commits, and draws frames into bitmaps.
 * Instrumenting the face's packages hands their System.currentTimeMillis to Robolectric's clock,
 * so the start animation plays as the looper time moves on and every frame shows the same time.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.lorlatec.watchface.library.ui", "com.lorlatec.watchface.library.services"})
public abstract class WatchFaceTestCase extends AppTestCase {

    protected PsychronWatchFaceService mService;
    protected BaseWatchFaceService.SmartWatchEngine mEngine;
    private TimeZone mTimeZone;

    @Before
    public void useUtc() {
        mTimeZone = TimeZone.getDefault();
        // UTC makes the drawn time the same on every host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreTimeZone() {
        // The default time zone is JVM-wide, so it is put back for other tests.
        TimeZone.setDefault(mTimeZone);
    }

    /** A round watch with the given sensors, its battery at 50 %; created, not yet visible. */
    protected void createFace(Sensor... sensors) {
        addSensors(sensors);
        // Sent before the service is built, so the face starts with a known level.
        sendBattery(50);
        mService = Robolectric.buildService(PsychronWatchFaceService.class).create().get();
        mEngine = (BaseWatchFaceService.SmartWatchEngine) mService.onCreateEngine();
        // The engine is never given a surface; frames are drawn through onDraw into bitmaps.
        mEngine.onCreate(null);
        // Round insets make the face lay out as a round watch.
        mEngine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
    }

    /** Turns the screen on and waits until connecting has reloaded both stores. */
    protected void show() throws InterruptedException {
        final int[] reloads = {0};
        // Each store's reload on connecting calls the listener once, so the wait ends at 2.
        DataItemStore.DataItemStoreListener listener = localChange -> reloads[0]++;
        settings().registerListener(listener);
        weather().registerListener(listener);
        mEngine.onVisibilityChanged(true);
        // Waits at most 400 × 5 ms = 2 s; running out of time does not fail here, later assertions
        // do.
        for (int i = 0; i < 400 && reloads[0] < 2; i++) {
            Thread.sleep(5);
            // Listener calls are posted to the main looper and run only when it idles.
            idle();
        }
        // Removed so the counter sees no later changes.
        settings().unregisterListener(listener);
        weather().unregisterListener(listener);
    }

    /** Draws frames, the clock moving on 3 s between them, until the start animation is over. */
    protected void playStartAnimation() {
        // 11 frames, 3 s apart, move the clock 33 s in all; each frame is drawn before the clock
        // moves.
        for (int i = 0; i < 11; i++) {
            draw();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    protected Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        mEngine.onDraw(new Canvas(bitmap), new Rect(0, 0, 320, 320));
        return bitmap;
    }

    /** What the phone does with a changed store: commit it to the data layer. */
    protected static void commit(DataItemStore store) {
        store.commit(new GoogleApiClient.Builder(app()).addApi(Wearable.API).build());
        idle();
    }

    protected static SettingsStore settings() {
        return WatchApplication.getInstance().getSettingsStore();
    }

    protected static BaseDataItemStore weather() {
        return WatchApplication.getInstance().getBaseDataItemStore();
    }

    protected static void addSensors(Sensor... sensors) {
        for (Sensor sensor : sensors) {
            // Sensors must be added before the face is created, as createFace does.
            shadowOf(app().getSystemService(SensorManager.class)).addSensor(sensor);
        }
    }

    protected static Sensor sensor(int type) {
        return ShadowSensor.newInstance(type);
    }

    protected static void sense(Sensor sensor, float... values) {
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** The step check alarm the face schedules, or null. */
    protected static ShadowAlarmManager.ScheduledAlarm stepAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The step alarm is told apart by the receiver its intent targets.
            if (new ComponentName(app(), StepCountReceiver.class).equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                return alarm;
            }
        }
        return null;
    }

    /** Whether the two frames have the same pixels inside [left, right) x [top, bottom). */
    protected static boolean same(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        // Both bitmaps must cover the range, or getPixel throws.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
