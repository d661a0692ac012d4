/*
 * Draws a compass dial and a pointer, both turned about the watch face centre by the device
 * heading read from the rotation vector sensor. init looks up the sensor manager and sensor, and
 * it must run before any state change, because the listener is registered only when the watch
 * turns ON. The listener is unregistered in AMBIENT or OFF. The sensor callback writes mRotation
 * and each draw reads it. Without a sensor, both images are still drawn, unrotated.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lorlatec.watchface.library.ui.WatchFace;

public class CompassLayer extends BasicLayer
{
    private static String TAG = CompassLayer.class.getSimpleName();
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;
    private Drawable mPointerDrawable;

    /**
     * Heading in degrees, shared between the sensor callback and the draw methods; it stays 0
     * until the first sensor event.
     */
    private float mRotation = 0.0f;
    private Sensor mRotationSensor;
    private SensorManager mSensorManager;
    private SensorEventListener mRotationListener = new SensorEventListener()
    {
        // 3x3 rotation matrix, filled from the rotation vector on each event.
        private float[] mRotationMatrix = new float[ 9 ];
        private float[] mValues = new float[ 3 ];

        @Override
        public void onSensorChanged( SensorEvent event )
        {
            SensorManager.getRotationMatrixFromVector( mRotationMatrix, event.values );
            SensorManager.getOrientation( mRotationMatrix, mValues );
            // getOrientation puts the azimuth in radians in mValues[0]; negating it turns the dial
            // against the heading, so facing east (pi/2) gives -90 degrees.
            mRotation = ( float ) Math.toDegrees( -mValues[ 0 ] );
        }

        @Override
        public void onAccuracyChanged( Sensor sensor, int accuracy )
        {
        }
    };

    public void setActiveDrawable( Drawable activeDrawable )
    {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable( Drawable dimmedDrawable )
    {
        mDimmedDrawable = dimmedDrawable;
    }

    /**
     * Uses one drawable for both the ON and the dimmed states.
     */
    public void setDrawable( Drawable drawable )
    {
        setActiveDrawable( drawable );
        setDimmedDrawable( drawable );
    }

    public void setPointerDrawable( Drawable pointerDrawable )
    {
        mPointerDrawable = pointerDrawable;
    }

    @Override
    public void onDraw( WatchFace watchFace, Canvas canvas )
    {
        super.onDraw( watchFace, canvas );

        // Dial first, then the pointer on top of it, both with the same rotation.
        drawDirection( watchFace, canvas );
        drawPointer( watchFace, canvas );
    }

    private void drawPointer( WatchFace watchFace, Canvas canvas )
    {
        Drawable drawable = mPointerDrawable;

        if ( drawable != null )
        {
            PointF watchCenter = watchFace.getWatchFaceCenter();

            float imageCenterX = drawable.getIntrinsicWidth() / 2.0f;
            float imageCenterY = drawable.getIntrinsicHeight() / 2.0f;

            // Saving and restoring around the rotate keeps the rotation from affecting layers
            // drawn after this one.
            int saveCount = canvas.save();
            canvas.rotate( mRotation, watchCenter.x, watchCenter.y );

            // Centres the drawable at its intrinsic size: a 200 by 200 image with centre (227,
            // 227) gets bounds from 127 to 327 on each axis.
            drawable.setBounds( ( int ) ( watchCenter.x - imageCenterX ),
                    ( int ) ( watchCenter.y - imageCenterY ), ( int ) ( watchCenter.x + imageCenterX ),
                    ( int ) ( watchCenter.y + imageCenterY ) );

            drawable.draw( canvas );

            canvas.restoreToCount( saveCount );
        }
    }

    private void drawDirection( WatchFace watchFace, Canvas canvas )
    {
        // Any state other than ON, including AMBIENT and OFF, uses the dimmed drawable.
        Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveDrawable : mDimmedDrawable;

        if ( drawable != null )
        {
            PointF watchCenter = watchFace.getWatchFaceCenter();

            float imageCenterX = drawable.getIntrinsicWidth() / 2.0f;
            float imageCenterY = drawable.getIntrinsicHeight() / 2.0f;

            int saveCount = canvas.save();
            canvas.rotate( mRotation, watchCenter.x, watchCenter.y );

            drawable.setBounds( ( int ) ( watchCenter.x - imageCenterX ),
                    ( int ) ( watchCenter.y - imageCenterY ), ( int ) ( watchCenter.x + imageCenterX ),
                    ( int ) ( watchCenter.y + imageCenterY ) );

            drawable.draw( canvas );

            canvas.restoreToCount( saveCount );
        }
    }

    @Override
    public void onWatchStateChanged( WatchFace watchFace, WatchFace.WatchState watchState )
    {
        Log.d( TAG, "CompassLayer onWatchStateChanged" );
        super.onWatchStateChanged( watchFace, watchState );
        // With no sensor, state changes register nothing and the rotation stays 0.
        if ( mRotationSensor != null )
        {
            switch ( watchState )
            {
                case ON:
                    // In AMBIENT and OFF the listener is removed, so the dial keeps the last
                    // heading seen until the watch is ON again.
                    mSensorManager.registerListener( mRotationListener, mRotationSensor, SensorManager.SENSOR_DELAY_UI );
                    break;
                case AMBIENT:
                case OFF:
                    mSensorManager.unregisterListener( mRotationListener );
                    break;
            }
        }
    }

    @Override
    public void init( WatchFace watchFace )
    {
        super.init( watchFace );

        mSensorManager = ( SensorManager ) watchFace.getContext().getSystemService( Context.SENSOR_SERVICE );
        // getDefaultSensor returns null when the device has no rotation vector sensor.
        mRotationSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ROTATION_VECTOR );

        if ( mRotationSensor == null )
        {
            Log.w( TAG, "Device doesn't have rotation sensor." );
        }
    }
}
