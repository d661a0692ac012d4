package com.lorlatec.watchface.library.ui;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Follows the device tilt from the gravity sensor and keeps it as an offset of the face, which
 * layers with parallax enabled add to their position, times their parallax multiple.
 */
public class ParallaxDrawable implements SensorEventListener
{
    private static final String TAG = ParallaxDrawable.class.getSimpleName();
    /**
     * Largest offset, as a fraction of the face: 0.05 of a 320 px face is 16 px.
     */
    private static final float MAX_OFFSET = 0.05f;

    /**
     * Each new instance replaces the previous one. BasicLayer reads the offset through
     * getInstance, so a layer with parallax needs an instance created first.
     */
    private static ParallaxDrawable sInstance;

    /**
     * Holds one point that is written in place, so a reference taken from getPoints keeps showing
     * the latest offset.
     */
    private final ArrayList<PointF> mPoints = new ArrayList<>();
    private final Sensor mGravitySensor;
    private final SensorManager mSensorManager;

    public ParallaxDrawable(Context context)
    {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        if (mGravitySensor == null)
        {
            Log.w(TAG, "Device doesn't have gravity sensor.");
        }

        // The single point stays at (0, 0), no offset, until the sensor reports.
        mPoints.add(new PointF());
        sInstance = this;
    }

    /**
     * The latest created instance, null before the engine creates one.
     */
    public static ParallaxDrawable getInstance()
    {
        return sInstance;
    }

    public ArrayList<PointF> getPoints()
    {
        return mPoints;
    }

    public void registerSensorManager()
    {
        // Without a gravity sensor nothing is registered and the offset stays at 0.
        if (mGravitySensor != null)
        {
            // The UI rate is enough for a drawn shift and reports less often than the faster
            // rates.
            mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorManager()
    {
        // Unregisters from every sensor. The point keeps its last offset and is not reset to 0.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Maps a gravity component in m/s² to a face fraction in -0.05..0.05. Readings beyond g, as
     * when shaking, are clamped to the ends.
     */
    private static float toOffset(float gravity)
    {
        // Gravity over g is the tilt along that axis, -1..1; e.g. 4.9 m/s² gives half of
        // MAX_OFFSET.
        return Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, gravity / SensorManager.GRAVITY_EARTH * MAX_OFFSET));
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // An axis reads positive when it points up. Lowering the right edge makes x negative, so
        // x is negated to shift right, downhill; sensor y points to the top of the screen, where
        // screen y points down, so lowering the top edge already gives a shift up.
        mPoints.get(0).set(toOffset(-event.values[0]), toOffset(event.values[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
