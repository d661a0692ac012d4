package com.lorlatec.watchface.library.pedometer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorlatec.watchface.library.services.BaseWatchFaceService;
import com.lorlatec.watchface.library.ui.views.layers.StepCount2Layer;

/**
 * Same flow as StepCountReceiver, but the result is rendered to the second step-count layer.
 */
public class StepCount2Receiver extends StepCountReceiver {
    @Override
    public void onStepCountReceived(int stepCount, int stepCountMax) {
        Log.d(getClass().getSimpleName(), "onStepCountReceived");
        mPedometer.disableListener();

        // Getting the SharedPreferences.Editor from SharedPreferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Get the total step count
        int prevStepCount = sharedPref.getInt(KEY_PREV, 0);

        // If the received step count is above the maximum, update that also
        if (stepCount > stepCountMax) {
            editor.putInt(KEY_MAX, stepCount);
        }

        // Adding the delta back makes KEY_PREV the raw sensor total. For example, a baseline of
        // 500 plus a delta of 300 stores 800.
        editor.putInt(KEY_PREV, prevStepCount + stepCount);
        editor.putLong(KEY_LAST, System.currentTimeMillis());
        editor.commit();

        // Render the new step count
        StepCount2Layer layer = BaseWatchFaceService.getInstance().getStepCount2Layer();
        if (layer != null)
            layer.setStepCount(sharedPref.getInt(KEY_PREV, 0));
    }
}
