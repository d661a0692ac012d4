/*
 * Builds an abstract Wear canvas watch face in which one engine, created in the service's
 * onCreate, draws a root compound layer or a one-off brand animation onto a square area. It maps
 * ambient and visibility callbacks to an ON, AMBIENT or OFF state. Each change of that state
 * switches the step-count alarm and the parallax sensors, then notifies the layers and the
 * subclass. A Handler loop paced by the refresh rate of the current mode invalidates the face.
 * While the face is visible, the engine holds a GoogleApiClient connection and a time-zone
 * receiver, and each connection reloads the shared data item stores.
 */
package com.lorlatec.watchface.library.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.library.model.AndroidWearApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.library.model.datastores.DataItemStore;
import com.lorlatec.watchface.library.model.datastores.DataItemStoreContainer;
import com.lorlatec.watchface.library.pedometer.StepCountReceiver;
import com.lorlatec.watchface.library.ui.ParallaxDrawable;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.WatchFaceLayer;
import com.lorlatec.watchface.library.ui.views.layers.AnimationLayer;
import com.lorlatec.watchface.library.ui.views.layers.CompoundBasicLayer;
import com.lorlatec.watchface.library.ui.views.layers.StepCount2Layer;
import com.lorlatec.watchface.library.ui.views.layers.StepCountLayer;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Base canvas watch face service. It creates a single {@link SmartWatchEngine} that renders
 * a tree of layers, keeps track of the watch state (on, ambient, off), drives redraws with a
 * configurable {@link RefreshRate} and connects a GoogleApiClient while the watch face is
 * visible so the registered data item stores can be reloaded.
 */
public abstract class BaseWatchFaceService extends CanvasWatchFaceService
{
    /**
     * Pace of the redraw loop; the engine keeps one value for interactive mode and one for ambient
     * mode.
     */
    public enum RefreshRate
    {
        NEVER
        {
            @Override
            long getDelay(final long currentTime)
            {
                // Never asked for: shouldTimerBeRunning keeps the loop stopped at this rate, so
                // the face is only redrawn on demand.
                return -1;
            }
        },
        ONCE_PER_MINUTE
        {
            @Override
            long getDelay(final long currentTime)
            {
                // Waits until the next whole minute, as ONCE_PER_SECOND does for seconds.
                return DateUtils.MINUTE_IN_MILLIS - (currentTime % DateUtils.MINUTE_IN_MILLIS);
            }
        },
        ONCE_PER_SECOND
        {
            @Override
            long getDelay(final long currentTime)
            {
                // Aligns redraws to second boundaries; at currentTime 12_345 the delay is 1000 -
                // 345 = 655 ms, so the next frame lands at 13_000.
                return DateUtils.SECOND_IN_MILLIS - (currentTime % DateUtils.SECOND_IN_MILLIS);
            }
        },
        FPS_15
        {
            @Override
            long getDelay(final long currentTime)
            {
                // A fixed delay not aligned to the clock; 66 ms is 1000 / 15 truncated, giving
                // slightly more than 15 frames per second.
                return DELAY_15_FPS;
            }
        },
        FPS_30
        {
            @Override
            long getDelay(final long currentTime)
            {
                // 33 ms is 1000 / 30 truncated, so slightly more than 30 frames per second.
                return DELAY_30_FPS;
            }
        };

        /**
         * Returns the milliseconds to wait before the next redraw, given the current wall-clock
         * time in milliseconds.
         */
        abstract long getDelay(final long currentTime);
    }
    /**
     * Multiplier in hours for the step-check alarm interval: 2 hours divided by 240 gives 30_000
     * ms.
     */
    public static final int STEPS_CHECK_HOUR = 2;

    private static final long DELAY_15_FPS = 66;
    private static final long DELAY_30_FPS = 33;
    /**
     * Message path sent with an empty payload to every connected node each time the state becomes
     * ON.
     */
    private static final String PATH_WATCH_AWAKE = "/watch_awake";
    private static final String TAG = BaseWatchFaceService.class.getSimpleName();
    /**
     * Set in onCreate, so it is null before the first service is created; afterwards it holds the
     * most recently created instance.
     */
    public static BaseWatchFaceService sInstance;

    private AlarmManager mAlarmManager;
    private BaseDataItemStore mBaseDataItemStore;
    private SmartWatchEngine mEngine;
    private boolean mIsRound;
    private PackageManager mPackageManager;
    protected StepCount2Layer mStepCount2Layer;
    protected StepCountLayer mStepCountLayer;
    private DataItemStoreContainer mStoreContainer;
    private ScaledDrawable mScaledDrawable;

    public static BaseWatchFaceService getInstance()
    {
        return sInstance;
    }

    /*
     * Helper method to check if the application is correctly registered in the host application.
     */
    private void assertApplicationRegistered()
    {
        // Runs in onCreate before AndroidWearApplication.getInstance() is used, so a wrong
        // application class fails here with a clear message.
        if (!(getApplication() instanceof AndroidWearApplication))
        {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary " +
                    "is not registered in application manifest.");
        }
    }

    /*
     * Helper method to ensure that a receiver is initialized correctly.
     */
    private void assertReceiverRegistered(String receiverName, Intent intent)
    {
        // Flags 0 means any receiver declared in the manifest for this intent counts; a null or
        // empty result throws IllegalStateException.
        List<ResolveInfo> resolveInfos = mPackageManager.queryBroadcastReceivers(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty())
        {
            throw new IllegalStateException(receiverName + " is not registered in manifest.");
        }
    }


    /**
     * Registered by requestBatteryLevelUpdates and unregistered in the service's onDestroy.
     */
    private final BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            handleBatteryIntent(intent);
        }
    };

    private void handleBatteryIntent(final Intent intent)
    {
        // Both extras default to -1, so a missing value can be detected and reported as a full
        // battery below.
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        final float percentage;
        if (level != -1 && scale != -1)
        {
            // The result is a fraction, not a percent: a level of 45 on a scale of 100 gives 0.45.
            percentage = level / (float)scale;
        }
        else
        {
            percentage = 1f;
        }

        onBatteryLevelChanged(percentage);
    }

    /**
     * Hook for subclasses; it receives a fraction from 0 to 1, or 1 when the intent lacks level or
     * scale.
     */
    protected void onBatteryLevelChanged(final float percentage)
    {
        // no-op
    }

    /*
     * Schedules an inexact repeating alarm that checks the steps every 30 seconds, unless
     * one is already scheduled.
     */
    private void startStepsCheckingAlarm()
    {
        // An identical intent and request code 0 let start and stop find the same PendingIntent.
        final Intent intent = new Intent(this, StepCountReceiver.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so a repeat call finds the alarm
        // already set and does not reset its schedule.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_NO_CREATE);

        if (pi == null)
        {
            pi = PendingIntent.getBroadcast(getBaseContext(), 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The first trigger is now, so a check runs right away instead of one interval later.
            final long firstCheck = System.currentTimeMillis();
            // Interval is 2 hours / 240 = 30_000 ms, so about 120 checks an hour; RTC_WAKEUP
            // wakes the device for each.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstCheck,
                    STEPS_CHECK_HOUR * DateUtils.HOUR_IN_MILLIS / 240 /* 120 per hour*/, pi);
        }
    }

    private void stopStepsCheckingAlarm()
    {
        final Intent intent = new Intent(this, StepCountReceiver.class);
        // Looks up the PendingIntent without creating one, so stopping when nothing is scheduled
        // does nothing.
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 0,
                intent, PendingIntent.FLAG_NO_CREATE);

        if (pi != null)
        {
            mAlarmManager.cancel(pi);
            // Cancelling the PendingIntent as well makes the next FLAG_NO_CREATE lookup in
            // startStepsCheckingAlarm return null, so the alarm is scheduled again.
            pi.cancel();
        }
    }
    /**
     * Called when the watch state changes.
     *
     * @param watchState {@link com.lorlatec.watchface.library.ui.WatchFace.WatchState}
     */
    protected void onWatchStateChanged(WatchFace.WatchState watchState) {

    }

    /**
     * Called from the engine's onCreate before setWatchFaceStyle; overrides may change the
     * builder. The second setCardPeekMode call replaces the first, so the peek mode ends as
     * PEEK_MODE_SHORT.
     */
    protected void prepareStyle(WatchFaceStyle.Builder watchStyle)
    {
        watchStyle.setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setShowSystemUiTime(false).setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR
                        | WatchFaceStyle.PROTECT_STATUS_BAR)
                .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Override this to handle the watch face properties.
     *
     * @param properties The changed properties
     */
    protected void onPropertiesChanged(final Bundle properties)
    {
        // no-op
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        return super.registerReceiver(receiver, filter);
    }

    protected void requestBatteryLevelUpdates()
    {
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast at
        // once.
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent intent = registerReceiver(mBatteryLevelReceiver, batteryFilter);

        // Handles the returned sticky intent at once, so the subclass gets a level without waiting
        // for the next change.
        handleBatteryIntent(intent);
    }

    /**
     * Call this to stop/start the pedometer updates.
     *
     * @param enabled If the pedometer should be enabled
     */
    protected void requestPedometerUpdates(boolean enabled)
    {
        final Intent pedoIntent = new Intent(this, StepCountReceiver.class);
        // The check runs before both enabling and disabling, and updateWatchState calls this on
        // every state change, so a manifest without the receiver throws on the first state change.
        assertReceiverRegistered("StepCountReceiver", pedoIntent);

        if (enabled)
        {
            startStepsCheckingAlarm();
        }
        else
        {
            stopStepsCheckingAlarm();
        }
    }


    protected void requestParallaxUpdates(boolean enabled)
    {
        // Needs the engine's onCreate to have run, since the ParallaxDrawable is only created
        // there.
        if (enabled)
            mEngine.getParallaxDrawable().registerSensorManager();
        else
            mEngine.getParallaxDrawable().unregisterSensorManager();
    }

    protected void setAmbientRefreshRate(final RefreshRate refreshRate)
    {
        // mEngine is assigned in the service's onCreate, so these setters work only after that
        // point.
        mEngine.setAmbientRefreshRate(refreshRate);
    }

    protected void setRefreshRate(final RefreshRate refreshRate)
    {
        mEngine.setRefreshRate(refreshRate);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        super.unregisterReceiver(receiver);
    }


    /**
     * The single engine created in the service's onCreate. It also serves as the WatchFace that
     * layers query for time, size, centre and state.
     */
    public class SmartWatchEngine extends CanvasWatchFaceService.Engine
            implements WatchFace, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, AnimationLayer.AnimationOverListener
    {
        /**
         * The only message code the handler below acts on.
         */
        final int MSG_UPDATE_TIME = 0;
        /**
         * Shared with layers through getCalendar; it is reset to the current time on each draw and
         * when the time zone changes.
         */
        final Calendar mCalendar = Calendar.getInstance();
        /**
         * Connected only while the face is visible; see onVisibilityChanged.
         */
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(BaseWatchFaceService.this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(
                        Wearable.API).build();
        /**
         * Every layer added through addLayer lives here and receives init, draw, state-change and
         * destroy calls in turn.
         */
        final CompoundBasicLayer mRootLayer = new CompoundBasicLayer();
        /**
         * Registered only while the face is visible.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                TimeZone timeZone = TimeZone.getTimeZone(intent.getStringExtra(Intent.EXTRA_TIMEZONE));
                mCalendar.setTimeZone(timeZone);
                // Resets the time so the new zone applies before the next draw reads the calendar.
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }

        };
        /**
         * One instance that each draw updates in place, so callers of getWatchFaceCenter all hold
         * the same object.
         */
        final PointF mWatchCenter = new PointF();
        boolean mAmbient;
        /**
         * With the ambient rate at NEVER, the loop stops in ambient mode and redraws come only
         * from onTimeTick and explicit invalidates.
         */
        RefreshRate mAmbientRefreshRate = RefreshRate.NEVER;
        RefreshRate mRefreshRate = RefreshRate.FPS_15;
        /**
         * Created without a Looper, so it uses the looper of the thread that builds the engine;
         * here that is the main thread, inside the service's onCreate.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_UPDATE_TIME:
                        // Redraws on every message, then reschedules itself only while visible and
                        // the rate of the current mode is not NEVER, so the loop stops on its own
                        // otherwise.
                        invalidate();

                        if (shouldTimerBeRunning())
                        {
                            final long timeMs = System.currentTimeMillis();
                            // The delay is taken from the current mode at the moment of this
                            // message; with ONCE_PER_SECOND at 12_345 ms it posts the next message
                            // after 655 ms.
                            final long delayMs = (isInAmbientMode() ? mAmbientRefreshRate : mRefreshRate).getDelay(timeMs);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }

                        break;
                }
            }
        };
        /**
         * Defaults to OFF, so the first visible, non-ambient callback counts as a change to ON.
         */
        boolean mVisible;
        WatchState mWatchState = WatchState.OFF;
        /**
         * Both dimensions are set in onDraw to the larger canvas side, so layers always work in a
         * square.
         */
        float mWidth;
        float mHeight;

        /**
         * While set, onDraw draws only this animation instead of the root layer; onAnimationOver
         * clears it.
         */
        private AnimationLayer brandAnimation;

        private ParallaxDrawable mParallaxDrawable;

        public ParallaxDrawable getParallaxDrawable() {
            return mParallaxDrawable;
        }

        /*
         * Informs all connected nodes that the watch is awake.
         */
        private void notifyWatchAwake()
        {
            // The call is asynchronous; the callback later sends one message to each node that is
            // connected at that time.
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).
                    setResultCallback(
                            new ResultCallback<NodeApi.GetConnectedNodesResult>()
                            {
                                @Override
                                public void onResult(final NodeApi.GetConnectedNodesResult result)
                                {
                                    final List<Node> nodes = result.getNodes();
                                    for (Node node : nodes)
                                    {
                                        Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                                node.getId(), PATH_WATCH_AWAKE, null);
                                    }
                                }
                            }
                    );
        }

        private boolean shouldTimerBeRunning()
        {
            // Reads the engine's own isVisible() and isInAmbientMode() instead of the mVisible and
            // mAmbient fields, and stops the loop whenever the active rate is NEVER.
            return isVisible() && (isInAmbientMode() ? mAmbientRefreshRate : mRefreshRate) != RefreshRate.NEVER;
        }

        private void updateTimer()
        {
            // Removing any pending message first keeps at most one update message in the queue, so
            // loops never stack.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);

            if (shouldTimerBeRunning())
            {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private void updateWatchState(final boolean ambientMode, final boolean visible)
        {
            final WatchState watchState;

            // Visibility wins: a hidden face is OFF even in ambient mode, and AMBIENT needs the
            // face to be visible.
            if (visible)
            {
                if (ambientMode)
                {
                    watchState = WatchState.AMBIENT;
                }
                else
                {
                    watchState = WatchState.ON;
                }
            }
            else
            {
                watchState = WatchState.OFF;
            }

            // Acts only on a real change, so repeated callbacks with the same state do not restart
            // the alarm or notify layers again.
            if (watchState != mWatchState)
            {
                mWatchState = watchState;

                if (mWatchState == WatchState.ON)
                {
                    notifyWatchAwake();
                    requestPedometerUpdates(true);
                    // Sensors and step checks run only in ON; both AMBIENT and OFF switch them off
                    // in the branch below.
                    requestParallaxUpdates(true);
                }
                else
                {
                    requestPedometerUpdates(false);
                    requestParallaxUpdates(false);
                }

                // Layers hear about the change before the subclass hook, and both run after
                // pedometer and parallax have been switched.
                mRootLayer.onWatchStateChanged(this, mWatchState);

                BaseWatchFaceService.this.onWatchStateChanged(watchState);
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder)
        {
            Log.d(TAG, "onCreate");

            super.onCreate(holder);

            final WatchFaceStyle.Builder watchStyle = new WatchFaceStyle.Builder(BaseWatchFaceService.this);
            prepareStyle(watchStyle);

            // The style is applied before the layers are initialized.
            setWatchFaceStyle(watchStyle.build());

            mRootLayer.init(this);
            // The drawable is created after mRootLayer.init, so layers that call
            // getParallaxDrawable during init get null.
            mParallaxDrawable = new ParallaxDrawable(BaseWatchFaceService.this);
        }

        /**
         * The AnimationLayer gets this engine as its listener, so onAnimationOver ends the brand
         * phase and the layers are drawn again.
         */
        public void initBrandLayer(ScaledDrawable scaledDrawable, int bitmapId) {
            brandAnimation = new AnimationLayer(scaledDrawable, this);
            brandAnimation.setBitmap(BaseWatchFaceService.this, bitmapId);
        }

        @Override
        public void onPropertiesChanged(Bundle properties)
        {
            super.onPropertiesChanged(properties);

            BaseWatchFaceService.this.onPropertiesChanged(properties);
        }

        @Override
        public void onTimeTick()
        {
            super.onTimeTick();
            // Causes a redraw on every system time tick, which also covers ambient mode when the
            // loop is stopped.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(final boolean ambientMode)
        {
            super.onAmbientModeChanged(ambientMode);

            // Only a real mode change updates state and restarts the loop; updateTimer then picks
            // the rate of the new mode, so switching to an ambient rate of NEVER stops the loop.
            if (mAmbient != ambientMode)
            {
                mAmbient = ambientMode;

                updateWatchState(mAmbient, mVisible);

                invalidate();
                updateTimer();
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets)
        {
            super.onApplyWindowInsets(insets);
            // Stored before the subclass hook, so isRound() already reflects these insets inside
            // onApplyWindowInsets.
            mIsRound = insets.isRound();

            BaseWatchFaceService.this.onApplyWindowInsets(insets);

            invalidate();
        }

        /*
         * Invoked when the GoogleApiClient is connected.
         */
        @Override
        public void onConnected(Bundle connectionHint)
        {
            Log.d(TAG, "onConnected: " + connectionHint);
            // The subclass hook runs before the stores reload, so any setup it does on the client
            // is in place for reloadAll.
            onGoogleApiClientConnected(mGoogleApiClient);
            mStoreContainer.reloadAll(mGoogleApiClient);
        }

        /*
         * Invoked when the GoogleApiClient connection is suspended.
         */
        @Override
        public void onConnectionSuspended(int cause)
        {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }

        /*
         * Invoked if the GoogleApiClient fails to connect.
         */
        @Override
        public void onConnectionFailed(ConnectionResult result)
        {
            Log.d(TAG, "onConnectionFailed: " + result);
        }

        @Override
        public void onDestroy()
        {
            // Dropping pending messages first keeps a queued redraw from running after the layers
            // are destroyed.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mRootLayer.onDestroy(this);

            super.onDestroy();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds)
        {
            // Using the larger canvas side for both dimensions gives a square: a 320 x 290 canvas
            // yields 320 x 320 with the centre at (160, 160).
            mWidth = Math.max(canvas.getWidth(), canvas.getHeight());
            mHeight = mWidth;
            mWatchCenter.set(mWidth / 2f, mHeight / 2f);
            // Sets the calendar once per frame, so every layer in this draw reads the same time.
            mCalendar.setTimeInMillis(System.currentTimeMillis());

            // Clears the whole canvas each frame, because layers draw over whatever the previous
            // frame left behind.
            canvas.drawColor(Color.BLACK);

            if (brandAnimation != null) {
                brandAnimation.onDraw(this, canvas);
            } else {
                mRootLayer.onDraw(this, canvas);
            }
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter)
        {
            super.onInterruptionFilterChanged(interruptionFilter);
        }

        /*
         * Triggered when the watch becomes visible or invisible
         */
        @Override
        public void onVisibilityChanged(final boolean visible)
        {
            Log.d(TAG, "onVisibilityChanged");

            super.onVisibilityChanged(visible);
            // Stored before updateWatchState, which needs the new visibility to choose between
            // ON/AMBIENT and OFF.
            mVisible = visible;

            updateWatchState(mAmbient, mVisible);

            invalidate();

            if (visible)
            {
                mGoogleApiClient.connect();
                registerReceiver(mTimeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
                // Zone changes made while hidden were not received, so the default zone and
                // current time are read again on becoming visible.
                mCalendar.setTimeZone(TimeZone.getDefault());
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            else
            {
                // Pairs with the registration made when the face became visible.
                unregisterReceiver(mTimeZoneReceiver);

                // Disconnects only a client that is connected.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                {
                    mGoogleApiClient.disconnect();
                }
            }

            // Runs last, after super.onVisibilityChanged, so isVisible() inside
            // shouldTimerBeRunning reflects the new visibility.
            updateTimer();
        }

        @Override
        public void addLayer(WatchFaceLayer watchFaceLayer) {
            mRootLayer.addLayer(watchFaceLayer);
        }

        @Override
        public Calendar getCalendar() {
            return mCalendar;
        }

        @Override
        public Context getContext() {
            return BaseWatchFaceService.this;
        }

        @Override
        public long getCurrentTime()
        {
            // Returns the time stored at the last draw or time-zone change, not a fresh clock
            // read.
            return mCalendar.getTimeInMillis();
        }

        @Override
        public ScaledDrawable getScaledDrawable() {
            return BaseWatchFaceService.this.mScaledDrawable;
        }

        @Override
        public PointF getWatchFaceCenter() {
            return mWatchCenter;
        }

        @Override
        public float getWatchFaceHeight() {
            return mHeight;
        }

        @Override
        public float getWatchFaceWidth() {
            return mWidth;
        }

        @Override
        public WatchState getWatchState() {
            return mWatchState;
        }

        @Override
        public void invalidateWatchFace() {
            invalidate();
        }

        @Override
        public void postInvalidateWatchFace() {
            postInvalidate();
        }

        public void setAmbientRefreshRate(final RefreshRate refreshRate)
        {
            mAmbientRefreshRate = refreshRate;
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            // Restarts the loop even when hidden; the loop then redraws once and stops.
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        public void setRefreshRate(final RefreshRate refreshRate)
        {
            // Restarts the loop at once, so the new rate takes effect on the next frame instead of
            // after the old delay.
            mRefreshRate = refreshRate;
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }

        @Override
        public void onAnimationOver() {
            // The next onDraw falls back to drawing the root layer.
            brandAnimation = null;
        }
    }

    protected GoogleApiClient getGoogleApiClient()
    {
        // This client is connected only while the face is visible.
        return mEngine.mGoogleApiClient;
    }

    /**
     * Holds the store obtained from getWeatherStore in the service's onCreate.
     */
    public BaseDataItemStore getBaseDataItemStore() {
        return mBaseDataItemStore;
    }

    protected Drawable getScaledDrawable(final int resourceId)
    {
        return mScaledDrawable.getScaledDrawable(resourceId);
    }

    protected ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }

    protected Drawable getScaledDrawableWithColor(final int resourceId, final int color)
    {
        return mScaledDrawable.getScaledDrawableWithColor(resourceId, color);
    }
    protected WatchFace getWatchFace()
    {
        return mEngine;
    }

    /**
     * Reads the engine's field directly, so it can be called only after onCreate has created the
     * engine.
     */
    public WatchFace.WatchState getWatchState()
    {
        return mEngine.mWatchState;
    }

    /**
     * Called when the default BaseDataItemStore has been updated.
     */
    protected void onBaseDataItemStoreUpdated(final boolean localChange, final BaseDataItemStore baseDataItemStore)
    {
        // Reached through mDefaultStoreListener each time the default store reports an update;
        // localChange is passed through unchanged.
        Log.d(TAG, "Default store updated.");
    }

    /**
     * Override if you put any initialization logic for the GoogleApiClient instance here.
     *
     * @param googleApiClient The connected instance
     */
    protected void onGoogleApiClientConnected(final GoogleApiClient googleApiClient)
    {
        // no-op
    }

    /**
     * Called by the engine when the window insets are applied, after the round flag is updated.
     */
    protected abstract void onApplyWindowInsets(WindowInsets insets);

    public boolean isRound()
    {
        return mIsRound;
    }

    public StepCount2Layer getStepCount2Layer() {
        return mStepCount2Layer;
    }

    public StepCountLayer getStepCountLayer() {
        return mStepCountLayer;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Published before the registration check, so getInstance returns this service even if
        // that check throws.
        sInstance = this;

        assertApplicationRegistered();

        mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mPackageManager = getPackageManager();
        mBaseDataItemStore = AndroidWearApplication.getInstance().getWeatherStore();
        mScaledDrawable = ScaledDrawable.getInstance(this);
        mStoreContainer = AndroidWearApplication.getInstance().getStoreContainer();

        // The engine is built here, before the system calls onCreateEngine, which returns this
        // same instance.
        mEngine = new SmartWatchEngine();
        // The listener is a field initialized at construction, so it already exists here even
        // though it is declared further down.
        mBaseDataItemStore.registerListener(mDefaultStoreListener);
    }

    @Override
    public Engine onCreateEngine()
    {
        // Returns the engine made in onCreate instead of a new one, so the service's setters and
        // getters act on the engine the system drives.
        return mEngine;
    }

    private final DataItemStore.DataItemStoreListener mDefaultStoreListener
            = new DataItemStore.DataItemStoreListener()
    {
        @Override
        public void onDataItemStoreUpdated(boolean localChange)
        {
            onBaseDataItemStoreUpdated(localChange, mBaseDataItemStore);
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The null check covers an onCreate that threw before the store was assigned.
        if (mBaseDataItemStore != null)
        {
            mBaseDataItemStore.unregisterListener(mDefaultStoreListener);
        }

        // Pairs with the registration in requestBatteryLevelUpdates.
        unregisterReceiver(mBatteryLevelReceiver);
    }
}
