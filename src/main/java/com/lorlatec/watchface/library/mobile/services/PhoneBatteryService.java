/*
 * Pushes the phone's battery charge, as a fraction from 0 to 1, to the wearable through
 * BaseDataItemStore. startUpdates and stopUpdates set the display-phone-battery preference and
 * then start or stop the service. The service connects its own GoogleApiClient in onCreate, and
 * each start command registers a receiver for the battery-changed broadcast. Every reading,
 * whether it comes from a start command or from the receiver, goes through onBatteryLevelChanged.
 * That method commits at most once per 30 minutes, tracked in mLastUpdate, unless an update-now
 * command forces the commit.
 */
package com.lorlatec.watchface.library.mobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;
import com.lorlatec.watchface.library.model.AndroidWearPreferences;
import com.lorlatec.watchface.library.model.BaseDataItemStore;

/**
 * Service responsible for sending phone battery status to wearable.
 */
public class PhoneBatteryService extends Service {
    private static final String TAG = PhoneBatteryService.class.getSimpleName();

    private static final String INTENT_ARG_REASON = "a";
    private static final int INTENT_REASON_START = 1;
    private static final int INTENT_REASON_UPDATE_NOW = 2;

    /**
     * 30 minutes is 1,800,000 ms; a battery change that arrives sooner after the last commit is
     * dropped unless sendNow is set.
     */
    private static final long MIN_UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 30;

    private BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryLevelChanged(intent, false);
        }
    };

    private GoogleApiClient mGoogleApiClient;

    /**
     * Starts at 0, so the first reading after the service is created always passes the interval
     * check, because the current time minus 0 is far past 30 minutes.
     */
    private long mLastUpdate = 0l;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, PhoneBatteryService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_START);
    }

    public static Intent createUpdateNowIntent(Context context) {
        return new Intent(context, PhoneBatteryService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_UPDATE_NOW);
    }

    /**
     * Starts service that sends phone battery level.
     *
     * @param context Application context.
     */
    public static void startUpdates(Context context) {
        Log.d(TAG, "startUpdates() is called");
        AndroidWearPreferences prefs = AndroidWearMobileApplication.getInstance().getPreferences();
        // The flag is read before it is set, so only a switch from off to on sends the extra
        // update-now command. That command makes a service that is already inside its 30-minute
        // window still commit at once.
        boolean wasStarted = prefs.isDisplayPhoneBatteryOn();
        prefs.setDisplayPhoneBattery(true);
        context.startService(createStartIntent(context));
        if (!wasStarted) {
            context.startService(createUpdateNowIntent(context));
        }
    }

    /**
     * Stops service that sends phone battery level.
     *
     * @param context Application context.
     */
    public static void stopUpdates(Context context) {
        Log.d(TAG, "stopUpdates() is called");
        AndroidWearMobileApplication.getInstance().getPreferences().setDisplayPhoneBattery(false);
        // Stopping leads to onDestroy, which disconnects the client and unregisters the battery
        // receiver.
        context.stopService(createStartIntent(context));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A missing extra gives -1, which matches neither case, so that intent registers
            // nothing and sends nothing.
            switch (intent.getIntExtra(INTENT_ARG_REASON, -1)) {
                case INTENT_REASON_START:
                    Log.d(TAG, "received start intent");
                    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns
                    // its last value and gives a reading at once, without waiting for the next
                    // change.
                    Intent batteryStatus = registerReceiver(mBatteryLevelReceiver, filter);
                    onBatteryLevelChanged(batteryStatus, false);
                    break;
                case INTENT_REASON_UPDATE_NOW:
                    Log.d(TAG, "received update now intent");
                    batteryStatus = registerReceiver(mBatteryLevelReceiver, filter);
                    // Same registration as a start, but sendNow bypasses the 30-minute throttle.
                    onBatteryLevelChanged(batteryStatus, true);
                    break;
            }
        } else {
            // Restarted by the system after it was killed: the updates go on as after a start.
            return onStartCommand(createStartIntent(this), flags, startId);
        }
        // Service's default result asks the system for a sticky restart, and that restart is where
        // the null intent handled above comes from.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        unregisterReceiver(mBatteryLevelReceiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void onBatteryLevelChanged(Intent batteryStatus, boolean sendNow) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A full battery is reported when the level or scale extra is missing.
        float batteryLevel = 1f; // full battery
        if (level != -1 && scale != -1) {
            // Example: level 45 with scale 100 gives 0.45.
            batteryLevel = (float) level / scale;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Example: with the last commit at time t, a change at t + 10 min is skipped and a change
        // at t + 31 min is committed.
        if (sendNow || (currentTimeMillis - mLastUpdate > MIN_UPDATE_INTERVAL)) {
            BaseDataItemStore store = AndroidWearMobileApplication.getInstance()
                    .getBaseDataItemStore();
            store.setPhoneBatteryLevel(batteryLevel);
            store.commit(mGoogleApiClient);
            // The timestamp moves only when a commit happens, so skipped readings do not push the
            // next allowed commit further out.
            mLastUpdate = currentTimeMillis;
        }
    }
}
