/*
 * Checks the weather service against a local weather server on a free port. The tests cover which
 * last known position the service uses, that a fetch fills the app's base data item store and the
 * /weather data item, and that it asks for a position when none is fresh. They also check that a
 * connectivity change retries only after a failed fetch. Each test takes the update intent from
 * the repeating alarm the app set at start and runs it on the test thread, so the fetch is over
 * before the assertions.
 */
package com.lorlatec.watchface.library.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openweathermap.standin.WeatherServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Weather updates: position choice, fetch into the /weather store, retry after a failure. */
public class WeatherApiServiceTest extends AppTestCase {

    private WeatherServer mServer;

    @Before
    public void startWeatherServer() throws IOException {
        // sErrorDuringUpdate is static and outlives a test, so it is cleared before and after; a
        // failed fetch left from one test would otherwise change what another test's connectivity
        // broadcast does.
        setStatic(WeatherApiService.class, "sErrorDuringUpdate", false);
        // Port 0 lets the server take any free port, and the system property carries that port.
        mServer = WeatherServer.start(0);
        System.setProperty("weather.endpoint", "http://127.0.0.1:" + mServer.getPort());
    }

    @After
    public void stopWeatherServer() {
        mServer.stop();
        System.clearProperty("weather.endpoint");
        setStatic(WeatherApiService.class, "sErrorDuringUpdate", false);
    }

    private static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a fix at the given latitude with longitude fixed at 20, timed age milliseconds before
     * now, so each test sets freshness through the age.
     */
    private static Location fix(String provider, double latitude, long age) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(20);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    private static void lastKnown(String provider, double latitude, long age) {
        shadowOf(locations()).setLastKnownLocation(provider, fix(provider, latitude, age));
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The repeating alarm the app set at its start. */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        // Taking index 0 relies on the app's start having set this alarm; the stop test shows it
        // is then the only alarm.
        return alarms().get(0);
    }

    private static Intent update() {
        return shadowOf(alarm().operation).getSavedIntent();
    }

    /** Runs one intent as the service's worker thread would; answers the /weather store. */
    private static BaseDataItemStore handle(Intent intent) {
        // onHandleIntent is called directly rather than through startCommand, so all the work runs
        // on the test thread and is done when this returns.
        Robolectric.buildService(WeatherApiService.class, intent).create().get().onHandleIntent(intent);
        return AndroidWearMobileApplication.getInstance().getBaseDataItemStore();
    }

    @Test
    public void alarmUpdateFetchesAtFreshGpsFixAndCommitsWeather() {
        // The update alarm uses wall clock time without the wakeup flag and repeats every three
        // minutes.
        assertEquals(AlarmManager.RTC, alarm().type);
        assertEquals(3 * DateUtils.MINUTE_IN_MILLIS, alarm().interval);
        lastKnown(LocationManager.GPS_PROVIDER, 10, 0);
        lastKnown(LocationManager.NETWORK_PROVIDER, 40, 0);

        BaseDataItemStore store = handle(update());
        // The server's 25 °C comes back as 298.15, so the store keeps temperatures in Kelvin.
        assertEquals(273.15 + 25, store.getTemperature(), 0.01);
        // The city is built from the coordinates used. Latitude 10 is the GPS fix, not the network
        // fix at 40, so when both are fresh GPS wins.
        assertEquals("Lat 10.0 Lon 20.0", store.getCity());
        assertTrue(store.getWeatherIcon().matches("\\d\\d[dn]"));
        assertTrue(store.getCondition().matches("[A-Z][a-z]+"));
        // The forecast date is set to the time of the fetch, within a minute.
        assertTrue(System.currentTimeMillis() - store.getForecastDate() < DateUtils.MINUTE_IN_MILLIS);

        GoogleApiClient client = new GoogleApiClient.Builder(app()).build();
        Uri uri = new Uri.Builder().scheme("wear").path("/weather").build();
        assertEquals("Lat 10.0 Lon 20.0", DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(client, uri)
                .await(1, TimeUnit.SECONDS).iterator().next()).getDataMap().getString("value_city"));
    }

    @Test
    public void staleGpsFixGivesWayToNetworkFix() {
        // A GPS fix two hours old no longer counts, so the fresh network fix at latitude 40 is
        // used instead.
        lastKnown(LocationManager.GPS_PROVIDER, 10, 2 * DateUtils.HOUR_IN_MILLIS);
        lastKnown(LocationManager.NETWORK_PROVIDER, 40, 0);
        assertEquals("Lat 40.0 Lon 20.0", handle(update()).getCity());
    }

    @Test
    public void noFreshFixAsksForOneAndFetchesWhenItComes() {
        lastKnown(LocationManager.GPS_PROVIDER, 10, 2 * DateUtils.HOUR_IN_MILLIS);
        // With only a stale fix nothing is fetched, so no temperature gets stored.
        assertFalse(handle(update()).containsTemperature());
        // Asking for a position leaves the alarm's updates running.
        assertFalse(shadowOf(alarm().operation).isCanceled());

        // The service asked the location manager for updates through exactly one pending intent.
        List<PendingIntent> asked = shadowOf(locations()).getLocationUpdatePendingIntents();
        assertEquals(1, asked.size());
        // The location manager's answer.
        Intent answer = new Intent(shadowOf(asked.get(0)).getSavedIntent())
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(LocationManager.NETWORK_PROVIDER, 40, 0));
        // Handling that intent with the new fix attached fetches weather at latitude 40.
        assertEquals("Lat 40.0 Lon 20.0", handle(answer).getCity());
    }

    @Test
    public void stopCancelsAlarmAndStartSetsItAgain() {
        WeatherApiService.stopUpdates(app());
        assertTrue(alarms().isEmpty());
        WeatherApiService.startUpdates(app());
        assertEquals(1, alarms().size());
    }

    @Test
    public void networkConnectedRetriesOnlyAfterFailedFetch() {
        // The connectivity broadcast starts the service. Its intent is picked out of the recorded
        // started services by class name so the test can replay it by hand.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent connected = shadowOf(app()).getAllStartedServices().stream().filter(started ->
                WeatherApiService.class.getName().equals(started.getComponent().getClassName())).findFirst().get();
        lastKnown(LocationManager.GPS_PROVIDER, 10, 0);
        // No fetch has failed yet, so the connected intent fetches nothing even with a fresh fix.
        assertFalse(handle(connected).containsTemperature());

        // Coordinates the weather server rejects (400): the fetch fails.
        lastKnown(LocationManager.GPS_PROVIDER, 95, 0);
        assertFalse(handle(update()).containsTemperature());

        lastKnown(LocationManager.GPS_PROVIDER, 10, 0);
        // After the failed fetch, the same connected intent now fetches.
        assertEquals("Lat 10.0 Lon 20.0", handle(connected).getCity());
    }
}
