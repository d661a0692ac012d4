/*
 * Reads the hardware step counter and converts each reading into a count relative to the baseline
 * stored in the default shared preferences under StepCountReceiver's previous-value key. It passes
 * that count, with the stored maximum, to the single registered listener. The listener must be set
 * before enableListener is called, because onSensorChanged calls it on every reading. When a
 * reading is below the baseline, the baseline is reset to 0 in preferences before the count is
 * computed.
 */
package com.lorlatec.watchface.library.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class Pedometer implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final Sensor mStepCounter;
    private Context mContext;
    private OnStepCountReceivedListener onStepCountReceivedListener;
    private Calendar lastUpdateTime;
    private Calendar updateTime;

    public Pedometer(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        updateTime = Calendar.getInstance();
        lastUpdateTime = Calendar.getInstance();
    }

    public void disableListener() {
        mSensorManager.unregisterListener(this);
    }

    public void enableListener() {
        // Readings keep arriving until disableListener is called, which StepCountReceiver does on
        // the first one.
        mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(getClass().getSimpleName(), "onSensorChanged");
        // A step counter reports steps since boot as a float in values[0], and the cast drops any
        // fraction.
        int stepCount = (int) event.values[0];
        // Get values
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int prevStepCount = sharedPref.getInt(StepCountReceiver.KEY_PREV, 0);
        // The maximum is 1000 until a larger count has been stored.
        int stepRange = sharedPref.getInt(StepCountReceiver.KEY_MAX, 1000);

        // Reboot happened
        if (stepCount < prevStepCount) {
            // Getting the SharedPreferences.Editor from SharedPreferences
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(StepCountReceiver.KEY_PREV, 0);
            editor.putLong(StepCountReceiver.KEY_LAST, System.currentTimeMillis());
            // The write is synchronous, so a listener that rereads the previous-value key sees 0.
            editor.commit();
            prevStepCount = 0;
        }

        // Update Value
        onStepCountReceivedListener.onStepCountReceived(stepCount - prevStepCount, stepRange);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnStepCountReceivedListener(OnStepCountReceivedListener onStepCountReceivedListener) {
        this.onStepCountReceivedListener = onStepCountReceivedListener;
    }

    public interface OnStepCountReceivedListener {
        void onStepCountReceived(int stepCount, int stepCountMax);
    }
}
