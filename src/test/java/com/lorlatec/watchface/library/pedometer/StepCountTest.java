package com.lorlatec.watchface.library.pedometer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.preference.PreferenceManager;

import com.lorlatec.watchface.library.services.WatchFaceTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The step counter reports steps since boot; the stored count follows it and starts again when it
 * falls (a reboot).
 */
public class StepCountTest extends WatchFaceTestCase {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void readingsAddToStoredCountShownOnFace() {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        createFace(counter);
        for (int steps : new int[]{120, 150}) {
            app().sendBroadcast(new Intent(app(), StepCountReceiver.class));
            idle();
            sense(counter, steps);
        }
        assertEquals(150, prefs().getInt("previous_value", 0));
        assertEquals("150\nped", mService.getStepCountLayer().getText());
    }

    @Test
    public void counterBelowStoredCountCountsFromZero() {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        addSensors(counter);
        prefs().edit().putInt("previous_value", 150).commit();
        final ArrayList<Integer> received = new ArrayList<>();
        Pedometer pedometer = new Pedometer(app());
        pedometer.setOnStepCountReceivedListener((stepCount, stepCountMax) -> received.add(stepCount));
        pedometer.enableListener();
        sense(counter, 30);
        assertEquals(Collections.singletonList(30), received);
        assertEquals(0, prefs().getInt("previous_value", -1));
    }
}
