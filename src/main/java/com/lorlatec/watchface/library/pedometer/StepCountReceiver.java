/*
 * On each broadcast, creates a Pedometer, registers itself as its listener and enables it. The
 * first reading then unregisters the listener, is added into shared preferences and is shown on
 * the watch face's step-count layer. Because the delta is added back to the baseline it was taken
 * from, the previous-value key ends up holding the raw counter value. That value is both the
 * baseline for the next delta and the number displayed.
 */
package com.lorlatec.watchface.library.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlatec.watchface.library.services.BaseWatchFaceService;
import com.lorlatec.watchface.library.ui.views.layers.StepCountLayer;

public class StepCountReceiver extends BroadcastReceiver implements Pedometer.OnStepCountReceivedListener {
    /**
     * These keys are also read by Pedometer; the last-time key records when the count was last
     * written.
     */
    public static final String KEY_MAX = "maximum_value";
    public static final String KEY_PREV = "previous_value";
    public static final String KEY_LAST = "last_time";

    /**
     * Both fields are set in onReceive, which must run before onStepCountReceived.
     */
    protected Pedometer mPedometer;
    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive");

        mContext = context;
        mPedometer = new Pedometer(mContext);
        mPedometer.setOnStepCountReceivedListener(this);

        // Enable the pedometer listener
        mPedometer.enableListener();
    }

    @Override
    public void onStepCountReceived(int stepCount, int stepCountMax) {
        Log.d(getClass().getSimpleName(), "onStepCountReceived");
        // Unregistering here limits each broadcast to one reading.
        mPedometer.disableListener();

        // Getting the SharedPreferences.Editor from SharedPreferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Get the total step count
        int prevStepCount = sharedPref.getInt(KEY_PREV, 0);

        // If the received step count is above the maximum, update that also
        if (stepCount > stepCountMax) {
            // With a maximum of 1000 and a delta of 1200, the maximum becomes 1200.
            editor.putInt(KEY_MAX, stepCount);
        }

        // With a stored 500 and a delta of 320, this stores 820.
        editor.putInt(KEY_PREV, prevStepCount + stepCount);
        editor.putLong(KEY_LAST, System.currentTimeMillis());
        // Committing synchronously lets the reread below return the new total.
        editor.commit();

        // Render the new step count
        StepCountLayer layer = BaseWatchFaceService.getInstance().getStepCountLayer();
        // When no layer is returned, only the preferences change.
        if (layer != null)
            layer.setStepCount(sharedPref.getInt(KEY_PREV, 0));
    }
}
