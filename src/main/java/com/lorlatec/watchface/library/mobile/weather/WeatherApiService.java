/*
 * Fetches current weather for the device position on a background thread and writes it into the
 * application's BaseDataItemStore, which is committed with a Wearable GoogleApiClient. Static
 * helpers save an on/off preference and set or cancel a repeating alarm whose PendingIntent starts
 * this service with an update reason. onHandleIntent dispatches on an int reason extra while
 * holding a partial wake lock. An update uses a last-known fix under an hour old, or else requests
 * a single fix that comes back as a position intent. The static sErrorDuringUpdate flag lets a
 * network-connected intent refetch only after a failed fetch.
 */
package com.lorlatec.watchface.library.mobile.weather;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;

import retrofit.RetrofitError;

public class WeatherApiService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = WeatherApiService.class.getSimpleName();

    /**
     * Reason codes are stored under the INTENT_ARG_REASON extra. The position code is also the
     * request code of the single-fix PendingIntent.
     */
    private static final int INTENT_REASON_UPDATE = 1;
    private static final int INTENT_REASON_POSITION_RECEIVED = 2;
    private static final int INTENT_REASON_NETWORK_CONNECTED = 3;
    private static final String INTENT_ARG_REASON = "a";

    private static WeatherApiService sInstance;

    private BaseDataItemStore mWeatherStore;
    /**
     * Static, so it outlives each service instance: an IntentService stops once its queue is
     * empty, but a later network-connected intent must still see whether the last fetch threw. It
     * starts false.
     */
    private static boolean sErrorDuringUpdate;
    private GoogleApiClient mGoogleApiClient;
    private PowerManager.WakeLock mWakeLock;
    private LocationManager mLocationManager;

    public WeatherApiService() {
        super(TAG);
    }

    /**
     * Runs only when the preference is on, and the started service fetches again only if the
     * previous fetch failed.
     */
    public static void checkWeatherOnNetwork(Context context) {
        Log.d(TAG, "Check weather if needed...");
        if (AndroidWearMobileApplication.getInstance().getPreferences().isWeatherUpdatesOn()) {
            Intent intent = createNetworkConnectedIntent(context);
            context.startService(intent);
        } else {
            Log.d(TAG, "... weather updates are off.");
        }
    }

    /**
     * True once the preference has been written with either value, which tells a choice never made
     * apart from an explicit off.
     */
    public static boolean containsWeatherUpdateStarted(Context context) {
        return AndroidWearMobileApplication.getInstance().getPreferences()
                .containsWeatherUpdatesOn();
    }

    public static WeatherApiService getInstance() {
        return sInstance;
    }

    private static Intent createNetworkConnectedIntent(Context context) {
        return new Intent(context, WeatherApiService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_NETWORK_CONNECTED);
    }

    private static Intent createNewPositionIntent(Context context) {
        return new Intent(context, WeatherApiService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_POSITION_RECEIVED);
    }

    private static Intent createUpdateIntent(Context context) {
        return new Intent(context, WeatherApiService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_UPDATE);
    }

    private static boolean isWeatherUpdateStarted(Context context) {
        return AndroidWearMobileApplication.getInstance().getPreferences()
                .isWeatherUpdatesOn();
    }

    /**
     * Re-arms the alarm only when the preference is already on, so unlike startUpdates it never
     * turns updates on.
     */
    public static void launchWeatherChecking(Context context) {
        Log.d(TAG, "launch weather checking");
        if (isWeatherUpdateStarted(context)) {
            startUpdates(context);
        } else {
            Log.d(TAG, "weather updates are off.");
        }
    }

    public static void startUpdates(Context context) {
        // The preference is saved first, so it reads as on even when an existing alarm makes the
        // rest a no-op.
        AndroidWearMobileApplication.getInstance().getPreferences().setWeatherUpdates(true);
        Log.d(TAG, "Setting weather alarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = createUpdateIntent(context);
        // FLAG_NO_CREATE only looks up. PendingIntent matching ignores extras, so an existing
        // service PendingIntent for this class with request code 0 is taken as the alarm.
        if (PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // Fires now, then every INTERVAL_FIFTEEN_MINUTES / 5 = 900000 / 5 = 180000 ms, which
            // is three minutes. An RTC alarm does not wake the device, so one that falls due
            // during sleep is delivered when the device next wakes.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5, pendingIntent);
            Log.d(TAG, "weather alarm set successfully.");
        } else {
            Log.d(TAG, "weather alarm is already set.");
        }
    }

    /**
     * Also cancels the repeating alarm set in startUpdates and its PendingIntent, so a later
     * startUpdates sets the alarm again.
     */
    public static void stopUpdates(Context context) {
        Log.d(TAG, "Stop weather updates.");
        // Cleared first, so checkWeatherOnNetwork and launchWeatherChecking stay idle even when no
        // alarm is found below.
        AndroidWearMobileApplication.getInstance().getPreferences().setWeatherUpdates(false);
        Intent intent = createUpdateIntent(context);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        context.stopService(intent);
    }

    /**
     * Accepts fixes younger than one hour.
     */
    private boolean acceptLocation(Location location) {
        // Location.getTime is wall-clock milliseconds, so a fix 3,600,000 ms old or older is
        // refused, and null always is.
        return location != null && System.currentTimeMillis() - location.getTime() < DateUtils.HOUR_IN_MILLIS;
    }

    private void onNewPositionIntent(Intent intent) {
        // LocationManager supplies the fix under KEY_LOCATION_CHANGED when it fires the
        // PendingIntent from requestSingleUpdate. Other intents lack it and end in the null
        // branch.
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            updateWeather(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    "new position from: " + location.getProvider());
        } else {
            Log.d(TAG, "location is null");
        }
    }

    private void onUpdateIntent(Intent intent) {
        // Prefers a recent GPS fix, falls back to a recent network fix, and ends with null when
        // neither is under an hour old.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (!acceptLocation(location)) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (!acceptLocation(location)) {
                location = null;
            } else {
                Log.d(TAG, "Last known network position is not accepted.");
            }
        } else {
            Log.d(TAG, "Last known gps position is not accepted.");
        }

        if (location != null) {
            Log.d(TAG, "Requesting weather with position from " + location.getProvider());
            updateWeather(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    "last known position from: " + location.getProvider());
        } else {

            // Its own request code: the intents differ only in extras, so with the alarm's code 0
            // FLAG_CANCEL_CURRENT would cancel the alarm's PendingIntent and stop the updates.
            PendingIntent pendingIntent = PendingIntent.getService(this, INTENT_REASON_POSITION_RECEIVED,
                    createNewPositionIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
            // A low-power request that also asks for altitude, bearing and speed; LocationManager
            // picks a provider that meets these.
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
            Log.d(TAG, "Requesting position with criteria: " + criteria);
            // Returns at once; the weather is fetched in a later run of onHandleIntent, when the
            // position intent arrives.
            mLocationManager.requestSingleUpdate(criteria, pendingIntent);
        }
    }

    private void updateWeather(double lat, double lon, double accuracy, String from) {
        try {
            Log.d(TAG, "Getting weather...");
            WeatherApiMethods service = AndroidWearMobileApplication.getInstance().getWeatherService();
            // Blocking Retrofit call, which is acceptable because IntentService runs
            // onHandleIntent off the main thread. Network and HTTP failures surface as
            // RetrofitError.
            CurrentWeather currentWeather = service.getWeather(lat, lon);
            if (currentWeather != null) {
                // The response must list at least one weather entry; only the first entry's icon
                // and main text are used.
                Log.d(TAG, "get current weather. Temp = " + currentWeather.getMain().getTemp()
                        + " | icon = " + currentWeather.getWeather().get(0).getIcon());
                // Saved unconverted. TemperatureFormat.convert later subtracts 273.15, so the
                // stored value is treated as Kelvin.
                mWeatherStore.setTemperature(currentWeather.getMain().getTemp());
                mWeatherStore.setWeatherIcon(currentWeather.getWeather().get(0).getIcon());
                mWeatherStore.setForecastDate(System.currentTimeMillis());
                mWeatherStore.setCity(currentWeather.getName());
                mWeatherStore.setCondition(currentWeather.getWeather().get(0).getMain());
                // Every value above is set before this single commit call, which receives the
                // client that onCreate began connecting.
                mWeatherStore.commitSynchronously(mGoogleApiClient);
            } else {
                Log.d(TAG, "weather is null");
            }
            // Also cleared when the body is null, so only a thrown RetrofitError makes the next
            // network-connected intent refetch.
            sErrorDuringUpdate = false;
        } catch (RetrofitError e) {
            Log.e(TAG, "weather error: " + e.getMessage());
            sErrorDuringUpdate = true;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Google api connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Google api connection suspended: " + cause);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Keeps the CPU running through the blocking location and network work. The finally
            // block releases the lock even when a handler throws.
            mWakeLock.acquire();
            try {
                // A missing extra yields -1, which matches no case, so such an intent does
                // nothing.
                switch (intent.getIntExtra(INTENT_ARG_REASON, -1)) {
                    case (INTENT_REASON_UPDATE): {
                        Log.d(TAG, "=== Received update intent ===");
                        onUpdateIntent(intent);
                        // falls through
                    }
                    case (INTENT_REASON_POSITION_RECEIVED): {
                        Log.d(TAG, "=== Received position intent ===");
                        onNewPositionIntent(intent);
                        // falls through
                    }
                    case (INTENT_REASON_NETWORK_CONNECTED): {
                        Log.d(TAG, "=== Received network connected intent ===");
                        // Retries from the last-known-position lookup only if the previous fetch
                        // threw.
                        if (sErrorDuringUpdate) {
                            onUpdateIntent(intent);
                        }
                        break;
                    }
                }
            } finally {
                mWakeLock.release();
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Google api connection failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A new Wearable client is built per service instance. connect returns at once and the
        // callbacks only log, so nothing here waits for the connection.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        mWeatherStore = AndroidWearMobileApplication.getInstance().getBaseDataItemStore();
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "WeatherApiService");
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the IntentService stops after its queue empties; the next intent creates a new
        // instance and a new client.
        mGoogleApiClient.disconnect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
