package com.lorlatec.watchface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;

import com.lorlatec.watchface.library.mobile.services.PhoneBatteryService;
import com.lorlatec.watchface.library.mobile.weather.WeatherApiService;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.ui.PsychronWatchFaceService;
import com.lorlatec.watchface.scifi.ui.activities.LauncherActivity;
import com.lorlatec.watchface.scifi.ui.activities.MainActivity;

import org.junit.Test;
import org.openweathermap.standin.WeatherServer;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (mvn -B test -Dtest=Start): runs the app in its host the way a phone and a
 * watch would, and writes what the launcher, the settings page and the watch face show as PNGs
 * under target/start. This class plays only the host; the app's own classes compute the rest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The device: weather server, store app, battery and a fresh GPS position.
        WeatherServer server = WeatherServer.start(0);
        // Set before any service builds the weather client, because the client reads the property
        // only once.
        System.setProperty("weather.endpoint", "http://127.0.0.1:" + server.getPort());
        bindBilling();
        sendBattery(80);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(52.23);
        position.setLongitude(21.01);
        position.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

        // The phone: the launcher, its Settings button, and the MainActivity it starts.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        File launcherPng = write("launcher", launcher);
        launcher.findViewById(R.id.open_settings_button).performClick();
        // This only records the intent. Robolectric does not start the activity, so it is built
        // here from that intent.
        Intent settingsIntent = shadowOf(launcher).getNextStartedActivity();
        MainActivity settings = Robolectric.buildActivity(MainActivity.class, settingsIntent).setup().get();
        idle();
        File settingsPng = write("settings", settings);

        // The weather alarm and the battery start intent, as the system would deliver them.
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the intent the service gets when the alarm fires. This
        // needs the app to have scheduled an alarm, or getNextScheduledAlarm is null.
        Intent weatherIntent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        // startCommand runs onStartCommand with flags 0 and the given start id.
        Robolectric.buildService(WeatherApiService.class, weatherIntent).create().startCommand(0, 1);
        Robolectric.buildService(PhoneBatteryService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 2);
        // Services may post to their own handler threads. Idling every looper runs that work
        // before the main looper takes the results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();

        // The watch: the face service and its engine, told what a round, visible watch tells it.
        PsychronWatchFaceService service = Robolectric.buildService(PsychronWatchFaceService.class).create().get();
        PsychronWatchFaceService.Engine engine = service.onCreateEngine();
        // A null state bundle means a first start with nothing saved.
        engine.onCreate(null);
        // The round insets are applied before the engine becomes visible, in the order a round
        // watch sends them.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);
        idle();
        // AnimationLayer times the start animation by System.currentTimeMillis, which is the real
        // clock here: its frames take about 3.5 s (7 x 66 ms, 1 s freeze, 2 s fade). Frames are
        // drawn at the engine's 15 fps for 5 s (75 frames), then the layers draw.
        Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Rect bounds = new Rect(0, 0, 320, 320);
        for (int frame = 0; frame < 75; frame++) {
            engine.onDraw(new Canvas(face), bounds);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
            // idleFor runs looper tasks due within 66 ms, and the sleep moves the real clock that
            // AnimationLayer reads. Both are needed for timers and the animation to advance
            // together.
            Thread.sleep(66);
        }
        // One more draw after the loop, so the saved frame shows the layers rather than the start
        // animation.
        engine.onDraw(new Canvas(face), bounds);
        File facePng = write("watchface", face);
        server.stop();

        BaseDataItemStore store = WatchApplication.getInstance().getBaseDataItemStore();
        System.out.println("Launcher:   " + launcherPng.getAbsolutePath());
        System.out.println("Settings:   " + settingsPng.getAbsolutePath());
        System.out.println("Watch face: " + facePng.getAbsolutePath());
        System.out.println("Weather:    " + store.getTemperature() + " K, icon " + store.getWeatherIcon()
                + ", " + store.getCity() + ", " + store.getCondition());
        System.out.println("Phone battery: " + store.getPhoneBatteryLevel(-1f));
    }

    private static File write(String name, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out decor view. setup() has done the layout; a width or height of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return write(name, bitmap);
    }

    private static File write(String name, Bitmap bitmap) throws IOException {
        // The path is relative to the working directory, which is the project root in a Maven run.
        File file = new File("target/start", name + ".png");
        // The result of mkdirs is not checked. A missing directory shows up as a
        // FileNotFoundException when the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
