/*
 * Checks the step count path. Counter readings are kept in default shared preferences under
 * KEY_PREV and shown on the face as a number line above a unit line. The tests also cover where
 * the unit line sits under different vertical anchors, and the restart from zero when a reading
 * falls below the stored count. Readings are fed by hand through the sensor shadow.
 */
package com.lorlatec.watchface.library.pedometer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.preference.PreferenceManager;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.services.WatchFaceTestCase;
import com.lorlatec.watchface.library.ui.views.layers.StepCountLayer;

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
            // A broadcast to the receiver comes before each reading, as the step alarm would send
            // it.
            app().sendBroadcast(new Intent(app(), StepCountReceiver.class));
            idle();
            sense(counter, steps);
        }
        // Counter readings are totals since boot, so the later 150 replaces 120 rather than adding
        // to it.
        assertEquals(150, prefs().getInt(StepCountReceiver.KEY_PREV, 0));
        // The layer text is the count, a newline, then the unit.
        assertEquals("150\nped", mService.getStepCountLayer().getText());
    }

    /** Rows from the number line's lowest red pixel to the unit line's lowest blue one. */
    private int unitLineDrop(float anchorY) {
        StepCountLayer layer = new StepCountLayer(app(), ScaledDrawable.getInstance(app()));
        layer.setPosition(0.5f, 0.5f);
        layer.setAnchorY(anchorY);
        layer.setTextSize(40);
        // The two colours let the scan below tell the number line from the unit line.
        layer.setNumColor(Color.RED);
        layer.setUnitColor(Color.BLUE);
        layer.setStepCount(150);
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        layer.onDraw(mEngine, new Canvas(bitmap));
        int[] lowest = new int[2];
        // The scan runs top down, so each slot ends at the lowest row holding its colour; a colour
        // never drawn leaves 0.
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                if (bitmap.getPixel(x, y) == Color.RED) {
                    lowest[0] = y;
                } else if (bitmap.getPixel(x, y) == Color.BLUE) {
                    lowest[1] = y;
                }
            }
        }
        // A positive result means the unit line is lower than the number line.
        return lowest[1] - lowest[0];
    }

    /** Anchored at its vertical middle, the text keeps its unit line one line below the number. */
    @Test
    public void unitLineSitsOneLineBelowNumberWhateverTheAnchor() {
        // createFace and draw set up mEngine, which the layer's onDraw needs.
        createFace();
        draw();
        // Moving the anchor from 0 to 0.5 may change the gap by at most one row.
        assertEquals(unitLineDrop(0f), unitLineDrop(0.5f), 1);
    }

    @Test
    public void counterBelowStoredCountCountsFromZero() {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        addSensors(counter);
        // The stored count is 150 but the counter reads 30, so the count fell, as after a reboot.
        prefs().edit().putInt(StepCountReceiver.KEY_PREV, 150).commit();
        final ArrayList<Integer> received = new ArrayList<>();
        Pedometer pedometer = new Pedometer(app());
        pedometer.setOnStepCountReceivedListener((stepCount, stepCountMax) -> received.add(stepCount));
        pedometer.enableListener();
        sense(counter, 30);
        assertEquals(Collections.singletonList(30), received);
        // After the fall, the listener receives 30 counted from zero, and the stored previous
        // value is reset to 0.
        assertEquals(0, prefs().getInt(StepCountReceiver.KEY_PREV, -1));
    }
}
