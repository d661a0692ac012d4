/*
 * Builds a layered analog watch face. onCreate creates, configures and adds each layer to the
 * shared WatchFace, then starts battery updates and registers a SettingsStore listener. Each
 * settings change passes through that listener into updateActiveInDimmed, updateLayout and
 * updateParallaxMode, which restyle the existing layers and then invalidate the face once. Base
 * data-item updates push phone battery and weather into their layers, and window insets set the
 * shape-dependent art by calling updateLayout with null. The layer fields are shared by all of
 * these paths and are only usable after onCreate has filled them.
 */
package com.lorlatec.watchface.scifi.ui;

import android.graphics.Color;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowInsets;

import com.lorlatec.watchface.library.model.AndroidWearApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.library.model.Quadrant;
import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.model.datastores.DataItemStore;
import com.lorlatec.watchface.library.services.BaseWatchFaceService;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.views.layers.CompassLayer;
import com.lorlatec.watchface.library.ui.views.layers.DrawableLayer;
import com.lorlatec.watchface.library.ui.views.layers.HourHandLayer;
import com.lorlatec.watchface.library.ui.views.layers.MinuteHandLayer;
import com.lorlatec.watchface.library.ui.views.layers.StepCountLayer;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.model.SettingsStore;
import com.lorlatec.watchface.scifi.ui.layers.BatteryLayer;
import com.lorlatec.watchface.scifi.ui.layers.CircleSecondsLayer;
import com.lorlatec.watchface.scifi.ui.layers.DateLayer;
import com.lorlatec.watchface.scifi.ui.layers.RotateCircleLayer;
import com.lorlatec.watchface.scifi.ui.layers.WeatherLayer;

public class PsychronWatchFaceService extends BaseWatchFaceService {
    private static final String TAG = PsychronWatchFaceService.class.getSimpleName();

    /**
     * On round faces this layer has separate active and dimmed drawables. On rectangular faces it
     * is hidden while active and shows a single ambient drawable.
     */
    private DrawableLayer mIndicatorsLayer;
    private DrawableLayer mBackgroundLayer;
    /**
     * The far layer is never passed to updateParallaxMode, while the near layer below has a 0.25f
     * parallax multiple that takes effect only when parallax is enabled.
     */
    private DrawableLayer farBackgroundLayer;
    private DrawableLayer nearBackgroundLayer;
    private CircleSecondsLayer mCircleSecondsLayer;
    private DateLayer mDateLayer;
    private BatteryLayer mBatteryLayer;
    private WeatherLayer mWeatherLayer;
    private CompassLayer mCompassLayer;
    private RotateCircleLayer mRotateCircleLayer;
    private MinuteHandLayer mMinuteHandLayer;
    private HourHandLayer mHourHandLayer;
    private SettingsStore mSettingsStore;

    /**
     * Held in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private DataItemStore.DataItemStoreListener mSettingsStoreListener =
            new DataItemStore.DataItemStoreListener() {
                @Override
                public void onDataItemStoreUpdated(boolean localChange) {
                    mWeatherLayer.setTemperatureFormat(mSettingsStore.getTemperatureFormat(TemperatureFormat.FAHRENHEIT));
                    updateActiveInDimmed(mSettingsStore.getActiveInDimmed(), mSettingsStore);
                    updateLayout(mSettingsStore);
                    updateParallaxMode(mSettingsStore.getParallaxMode());
                    // Invalidated once at the end, so a single redraw reflects all of the changes
                    // above.
                    mWatchFace.invalidateWatchFace();
                }
            };
    private ScaledDrawable mScaledDrawable;
    private WatchFace mWatchFace;

    /**
     * Only these four layers follow the setting; the far background, hands and text layers keep
     * their current parallax state.
     */
    private void updateParallaxMode(boolean parallaxModeEnabled) {
        nearBackgroundLayer.setParallaxEnabled(parallaxModeEnabled);
        mCompassLayer.setParallaxEnabled(parallaxModeEnabled);
        mRotateCircleLayer.setParallaxEnabled(parallaxModeEnabled);
        mStepCountLayer.setParallaxEnabled(parallaxModeEnabled);
    }

    private void updateActiveInDimmed(boolean activeInDimmed, SettingsStore settingsStore) {
        // On round faces, activeInDimmed true makes dimmed mode show the full indicators_round
        // art, and false shows the ambient variant. On rectangular faces the indicators are
        // visible when dimmed only if activeInDimmed is false, and updateLayout already hides them
        // while active.
        if (isRound()) {
            mIndicatorsLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(
                activeInDimmed
                    ? R.drawable.indicators_round
                    : R.drawable.indicators_round_ambient));
        } else {
            mIndicatorsLayer.setVisibleWhenDimmed(!activeInDimmed);
        }

        // Every decorative layer follows the flag. The hands stay visible and only switch
        // drawables below.
        mBackgroundLayer.setVisibleWhenDimmed(activeInDimmed);
        farBackgroundLayer.setVisibleWhenDimmed(activeInDimmed);
        nearBackgroundLayer.setVisibleWhenDimmed(activeInDimmed);
        mCircleSecondsLayer.setVisibleWhenDimmed(activeInDimmed);
        mDateLayer.setVisibleWhenDimmed(activeInDimmed);
        mBatteryLayer.setVisibleWhenDimmed(activeInDimmed);
        mWeatherLayer.setVisibleWhenDimmed(activeInDimmed);
        mCompassLayer.setVisibleWhenDimmed(activeInDimmed);
        mRotateCircleLayer.setVisibleWhenDimmed(activeInDimmed);
        mStepCountLayer.setVisibleWhenDimmed(activeInDimmed);

        // When active in dimmed mode, the hands reuse the colored active art, so the dimmed face
        // matches the active one. Otherwise they get the uncolored ambient art.
        if (activeInDimmed) {
            mHourHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawableWithColor(
                    R.drawable.hours, settingsStore.getHandsColor()));
            mMinuteHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawableWithColor(
                    R.drawable.minutes, settingsStore.getHandsColor()));
        } else {
            mHourHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(
                R.drawable.hours_ambient));
            mMinuteHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(
                R.drawable.minutes_ambient));
        }
    }

    private void updateLayout(SettingsStore settingsStore) {
        // A null store means shape-only setup: it picks round or rectangular art and applies no
        // colors. A non-null store recolors the background, compass, text and hand drawables but
        // leaves the indicators untouched.
        if (settingsStore == null) {
            if (isRound()) {
                mIndicatorsLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.indicators_round));
                mIndicatorsLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(R.drawable.indicators_round_ambient));
                mBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.bg_round));
            } else {
                mIndicatorsLayer.setVisibleWhenActive(false);
                mIndicatorsLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.indicators_rect_ambient));
                mBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.bg_rectangular));
            }
        } else {
            if (isRound()) {
                mBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(R.drawable.bg_round, settingsStore.getCircleColor()));
            } else {
                mBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(R.drawable.bg_rectangular, settingsStore.getCircleColor()));
            }
            mCompassLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(R.drawable.compass, settingsStore.getCircleColor()));
            // A circle color of 0 falls back to the same number color onCreate sets, so the
            // weather and step text never receive 0.
            mWeatherLayer.setNumColor(settingsStore.getCircleColor() != 0 ? settingsStore.getCircleColor() : Color.rgb(221, 110, 28));
            mStepCountLayer.setNumColor(settingsStore.getCircleColor() != 0 ? settingsStore.getCircleColor() : Color.rgb(221, 110, 28));
            mWeatherLayer.setWeatherColor(settingsStore.getWeatherColor());
            mHourHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawableWithColor(R.drawable.hours, settingsStore.getHandsColor()));
            mMinuteHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawableWithColor(R.drawable.minutes, settingsStore.getHandsColor()));
        }
    }

    @Override
    protected void onApplyWindowInsets(WindowInsets insets) {
        // Passing null runs only the shape-dependent branch of updateLayout; settings colors
        // arrive later through the listener.
        updateLayout(null);
    }

    @Override
    protected void onBatteryLevelChanged(float batteryPct) {
        super.onBatteryLevelChanged(batteryPct);
        // The base class handles the level first, then the watch battery gauge is updated with the
        // same percentage.
        mBatteryLayer.setWatchBatteryLevel(batteryPct);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Cached in fields because every update method reads them.
        mWatchFace = getWatchFace();
        mScaledDrawable = getScaledDrawable();

        mSettingsStore = ((WatchApplication) AndroidWearApplication.getInstance()).getSettingsStore();

        // The brand layer is set up before any other layer is added.
        SmartWatchEngine watchFaceEngine = (SmartWatchEngine) mWatchFace;
        watchFaceEngine.initBrandLayer(mScaledDrawable, R.drawable.start_anim);

        mIndicatorsLayer = new DrawableLayer(mScaledDrawable);
        mWatchFace.addLayer(mIndicatorsLayer);

        mBackgroundLayer = new DrawableLayer(mScaledDrawable);
        // The background starts hidden in dimmed mode until updateActiveInDimmed applies the
        // stored setting.
        mBackgroundLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mBackgroundLayer);

        farBackgroundLayer = new DrawableLayer(mScaledDrawable);
        farBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.far_layer));
        farBackgroundLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(farBackgroundLayer);

        nearBackgroundLayer = new DrawableLayer(mScaledDrawable);
        // The 0.25f multiple matters only after updateParallaxMode enables parallax on this layer.
        nearBackgroundLayer.setParallaxMultiple(0.25f);
        nearBackgroundLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.near_layer));
        nearBackgroundLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(nearBackgroundLayer);

        mCircleSecondsLayer = new CircleSecondsLayer();
        mCircleSecondsLayer.setCircleDrawable(mScaledDrawable.getScaledDrawable(R.drawable.seconds_circle));
        mCircleSecondsLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mCircleSecondsLayer);

        mDateLayer = new DateLayer(mScaledDrawable, this);
        mDateLayer.setLayersPosition();
        mDateLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mDateLayer);

        mBatteryLayer = new BatteryLayer(mScaledDrawable);
        mBatteryLayer.setLayersPosition();
        mBatteryLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mBatteryLayer);

        mWeatherLayer = new WeatherLayer(mScaledDrawable, this);
        mWeatherLayer.setNumColor(Color.rgb(221, 110, 28));
        mWeatherLayer.setUnitColor(Color.rgb(30, 173, 172));
        mWeatherLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mWeatherLayer);

        mCompassLayer = new CompassLayer();
        mCompassLayer.setDrawable(mScaledDrawable.getScaledDrawable(R.drawable.compass));
        mCompassLayer.setPointerDrawable(mScaledDrawable.getScaledDrawable(R.drawable.pointer));
        // Positions are fractions of the face size. For example, 0.21875 on a 320px face
        // is 70px.
        mCompassLayer.setPositionY(0.21875f);
        mCompassLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mCompassLayer);

        mRotateCircleLayer = new RotateCircleLayer();
        mRotateCircleLayer.setCircleDrawable(mScaledDrawable.getScaledDrawable(R.drawable.circle));
        // On a 320px face this places the rotating circle at about 82px across and 204px down.
        mRotateCircleLayer.setPosition(0.25625f, 0.6375f);
        mRotateCircleLayer.setRotateSpeed(5f);
        mRotateCircleLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mRotateCircleLayer);

        mStepCountLayer = new StepCountLayer(this, mScaledDrawable);
        // On a 320px face this is 244px across and 200px down.
        mStepCountLayer.setPosition(0.76250f, 0.62500f);
        mStepCountLayer.setTypeface(getResources().getString(R.string.font_path));
        mStepCountLayer.setNumColor(Color.rgb(221, 110, 28));
        mStepCountLayer.setUnitColor(Color.rgb(30, 173, 172));
        // Text size follows the face scale; for example, a scale of 1.5 gives 15.
        mStepCountLayer.setTextSize(10 * mScaledDrawable.getScale());
        mStepCountLayer.setBaseLineAnchor(true);
        mStepCountLayer.setQuadrant(Quadrant.RB);
        mStepCountLayer.setVisibleWhenDimmed(false);
        mWatchFace.addLayer(mStepCountLayer);

        mMinuteHandLayer = new MinuteHandLayer();
        // The initial hand art is uncolored. updateLayout later replaces the active drawable with
        // one tinted by the hands color.
        mMinuteHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.minutes));
        mMinuteHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(R.drawable.minutes_ambient));
        mWatchFace.addLayer(mMinuteHandLayer);

        mHourHandLayer = new HourHandLayer();
        mHourHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.hours));
        mHourHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(R.drawable.hours_ambient));
        mWatchFace.addLayer(mHourHandLayer);

        // The listener is registered last because it dereferences the weather, compass, hand and
        // other layer fields. An update arriving before they exist would hit null fields.
        requestBatteryLevelUpdates();
        mSettingsStore.registerListener(mSettingsStoreListener);
    }

    @Override
    protected void onBaseDataItemStoreUpdated(boolean localChange, BaseDataItemStore dataItemStore) {
        super.onBaseDataItemStoreUpdated(localChange, dataItemStore);

        // Phone battery and weather are refreshed on every base store update, followed by a
        // redraw.
        mBatteryLayer.setPhoneBatteryLevel(dataItemStore.getPhoneBatteryLevel(1f));
        mWeatherLayer.setWeather(dataItemStore.getTemperature(), dataItemStore.getWeatherIcon());
        mWatchFace.invalidateWatchFace();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The null check covers an onDestroy that runs before onCreate assigned the store.
        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }
        super.onDestroy();
    }

    @Override
    protected void prepareStyle(WatchFaceStyle.Builder builder) {
        super.prepareStyle(builder);
        // The base style is applied first, then the status bar is centered.
        builder.setStatusBarGravity(Gravity.CENTER);
    }
}
