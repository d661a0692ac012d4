/*
 * Builds the watch face's settings screen in code: temperature unit, dimmed-mode display, three
 * colors and parallax mode. Each preference takes its starting value from the shared
 * SettingsStore, and its change listener writes the new value back and commits it with the host's
 * GoogleApiClient. onActivityCreated registers listeners, requests a reload and then calls
 * initScreen. In the in-app build, Upgrade and Go pro buttons are added and the six settings stay
 * disabled until updateBuyData reports the item bought. The host must be a MainActivity, because
 * it is cast to one for the API client and for purchases.
 */
package com.lorlatec.watchface.scifi.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlatec.watchface.library.BasicAndroidWearApplication;
import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.mobile.ui.preferences.ButtonPreference;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.library.model.datastores.DataItemStore;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.model.SettingsStore;
import com.lorlatec.watchface.scifi.ui.activities.MainActivity;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class SettingsFragment extends PreferenceFragment {
    
    /**
     * Both are created only in the in-app build and stay null otherwise; updateBuyData checks the
     * Upgrade one before touching availability.
     */
    private ButtonPreference inAppPurButtonPreference;
    private ButtonPreference proButtonPreference;

    /**
     * Kept as fields so setPreferenceAvailability can switch them together; all are null until
     * initScreen has run.
     */
    private ListPreference mTemperatureFormatPreference;
    private CheckBoxPreference mDisplayInDimmedPreference;
    private ColorPickerPreference mCircleColorPickerPreference;
    private ColorPickerPreference mWeatherColorPickerPreference;
    private ColorPickerPreference mHandsColorPickerPreference;
    private CheckBoxPreference mParallaxPreference;
    
    
    /**
     * Last values passed to updateBuyData. initScreen reads mIsBought and buySettings reads
     * mItemSku; they outlive a screen that is not built yet.
     */
    private boolean mIsBuyShown = false;
    private String mBuyPrice;
    private boolean mIsBought;
    private String mItemSku;

    /**
     * Works only while attached to a MainActivity: getActivity is null when detached, and any
     * other host fails the cast.
     */
    private GoogleApiClient getGoogleApiClient() {
        return ((MainActivity) getActivity()).getGoogleApiClient();
    }

    /**
     * A purchase starts only after updateBuyData has delivered a SKU. A null SKU means billing
     * data never arrived, reported as a centered "No network!" toast.
     */
    private void buySettings() {
        if (mItemSku != null) {
            ((MainActivity) getActivity()).buyItem(mItemSku);
        } else {
            Toast toast = Toast.makeText(getActivity(), "No network!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Targets a separate package whose id is this package name with "pro" appended directly, so
     * a.b becomes a.bpro. Without a store app to handle market: URIs, a toast is shown instead of
     * a crash.
     */
    private void buyPro() {
        String appName = getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appName + "pro"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No store app found!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Taken at construction: billing may call getPurchased and savePurchased before this fragment
     * is attached.
     */
    private SettingsStore mSettingsStore = WatchApplication.getInstance().getSettingsStore();
    private BaseDataItemStore mBaseDataItemStore;
    private DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {

        @Override
        public void onDataItemStoreUpdated(boolean localChange) {
        }

    };

    /**
     * Parallel to mTemperatureFormatEntryValues: label i is shown for key i, so "Celsius" pairs
     * with the CELSIUS key. setSummary relies on this order.
     */
    private String[] mTemperatureFormatEntries = new String[] {"Fahrenheit",
        "Celsius"
    };
    private String[] mTemperatureFormatEntryValues = new String[] {TemperatureFormat.FAHRENHEIT.getKey(),
        TemperatureFormat.CELSIUS.getKey()
    };

    /**
     * Returns without building anything when the fragment has no activity or preference manager.
     * Each preference returns true from its listener so the change is accepted and shown.
     */
    private void initScreen() {
        final Activity activity = getActivity();
        final PreferenceManager preferenceManager = getPreferenceManager();

        if (preferenceManager == null || activity == null) {
            return;
        }

        final PreferenceScreen preferenceScreen = preferenceManager.createPreferenceScreen(activity);

        // FAHRENHEIT is passed as the default value when the store is asked for the format.
        final TemperatureFormat temperatureFormat = mSettingsStore.getTemperatureFormat(TemperatureFormat.FAHRENHEIT);
        mTemperatureFormatPreference = new ListPreference(getActivity());
        mTemperatureFormatPreference.setTitle("Temperature Unit");
        mTemperatureFormatPreference.setEntries(mTemperatureFormatEntries);
        mTemperatureFormatPreference.setEntryValues(mTemperatureFormatEntryValues);
        mTemperatureFormatPreference.setDefaultValue(temperatureFormat.getKey());
        // The summary is set by hand here and again in the listener, so it always shows the label
        // of the current key.
        setSummary(mTemperatureFormatPreference, temperatureFormat.getKey());
        mTemperatureFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setSummary(mTemperatureFormatPreference, newValue);
                // newValue is always one of mTemperatureFormatEntryValues, so getByKey maps it
                // back to its enum.
                mSettingsStore.setTemperatureFormat(TemperatureFormat.getByKey((String) newValue));

                // Every edit commits immediately, one commit per change, with the host's client.
                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mTemperatureFormatPreference);

        mDisplayInDimmedPreference = new CheckBoxPreference(getActivity());
        mDisplayInDimmedPreference.setTitle(this.getString(R.string.display_in_dimmed_mode_title));
        mDisplayInDimmedPreference.setSummary(this.getString(R.string.display_in_dimmed_mode_summary));
        // The starting checked state comes from the stored flag through setDefaultValue.
        mDisplayInDimmedPreference.setDefaultValue(mSettingsStore.getActiveInDimmed());
        mDisplayInDimmedPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSettingsStore.setActiveInDimmed((Boolean) newValue);

                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mDisplayInDimmedPreference);

        mCircleColorPickerPreference = new ColorPickerPreference(getActivity());
        // The picker's value is the stored color int, and its listener receives the chosen color
        // as an Integer.
        mCircleColorPickerPreference.setValue(mSettingsStore.getCircleColor());
        mCircleColorPickerPreference.setTitle(this.getString(R.string.change_bg_color_tile));
        mCircleColorPickerPreference.setSummary(this.getString(R.string.change_bg_color_summary));
        mCircleColorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSettingsStore.setCircleColor((Integer) newValue);

                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mCircleColorPickerPreference);
        
        mWeatherColorPickerPreference = new ColorPickerPreference(getActivity());
        mWeatherColorPickerPreference.setValue(mSettingsStore.getWeatherColor());
        mWeatherColorPickerPreference.setTitle(this.getString(R.string.change_weather_color_tile));
        mWeatherColorPickerPreference.setSummary(this.getString(R.string.change_weather_color_summary));
        mWeatherColorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSettingsStore.setWeatherColor((Integer) newValue);

                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mWeatherColorPickerPreference);
        
        mHandsColorPickerPreference = new ColorPickerPreference(getActivity());
        mHandsColorPickerPreference.setValue(mSettingsStore.getHandsColor());
        mHandsColorPickerPreference.setTitle(this.getString(R.string.change_hands_color_tile));
        mHandsColorPickerPreference.setSummary(this.getString(R.string.change_hands_color_summary));
        mHandsColorPickerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSettingsStore.setHandsColor((Integer) newValue);

                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mHandsColorPickerPreference);
        
        mParallaxPreference = new CheckBoxPreference(getActivity());
        mParallaxPreference.setTitle(this.getString(R.string.parallax_mode_title));
        mParallaxPreference.setSummary(this.getString(R.string.parallax_mode_summary));
        mParallaxPreference.setDefaultValue(mSettingsStore.getParallaxMode());
        mParallaxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSettingsStore.setParallaxMode((Boolean) newValue);

                mSettingsStore.commit(getGoogleApiClient());

                return true;
            }
        });
        preferenceScreen.addPreference(mParallaxPreference);
        
        
        //Purchase buttons are only shown in the in-app build
        if (WatchApplication.APP_TYPE == BasicAndroidWearApplication.SALE_TYPE.INAPP) {
            inAppPurButtonPreference = new ButtonPreference(getActivity());
            inAppPurButtonPreference.setTitle("Upgrade");
            inAppPurButtonPreference.setSummary("Unlock the settings");
            inAppPurButtonPreference.setButtonOnTouchListener(mBuySettingsButtonListener);

            preferenceScreen.addPreference(inAppPurButtonPreference);

            proButtonPreference = new ButtonPreference(getActivity());
            proButtonPreference.setTitle("Go pro");
            proButtonPreference.setSummary("Purchase the pro version");
            proButtonPreference.setButtonOnTouchListener(mBuyProButtonListener);
            preferenceScreen.addPreference(proButtonPreference);

            // Locked from the start, so the settings unlock only when billing reports the product
            // bought; data that came before this screen was built is applied here.
            setPreferenceAvailability(mIsBought);
        }

        // The screen is installed last, so the preferences appear fully configured and, in the
        // in-app build, already locked or unlocked.
        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Maps a stored key to its label; an unknown key gives index -1 and clears the summary.
     * Example: the Celsius key gives index 1, so the summary reads "Celsius".
     */
    private void setSummary(ListPreference pref, Object newValue) {
        int index = pref.findIndexOfValue((String) newValue);
        CharSequence summary = null;

        if (index >= 0) {
            summary = pref.getEntries()[index];
        }

        pref.setSummary(summary);
    }

    /**
     * Order matters: mBaseDataItemStore is assigned here, before registration, and the reload is
     * requested before initScreen reads starting values from mSettingsStore.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final WatchApplication watchApplication = WatchApplication.getInstance();
        mBaseDataItemStore = watchApplication.getBaseDataItemStore();

        mSettingsStore.registerListener(mSettingsStoreListener);
        mBaseDataItemStore.registerListener(mSettingsStoreListener);

        mSettingsStore.reload(getGoogleApiClient());

        initScreen();
    }

    /**
     * mBaseDataItemStore stays null if onActivityCreated never ran, which is why both stores are
     * checked before unregistering.
     */
    public void onDestroy() {
        super.onDestroy();

        if (mSettingsStore != null) {
            mSettingsStore.unregisterListener(mSettingsStoreListener);
        }

        if (mBaseDataItemStore != null) {
            mBaseDataItemStore.unregisterListener(mSettingsStoreListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // A fixed dark grey behind the list, with 0x1A in each of the red, green and blue
        // channels.
        view.setBackgroundColor(Color.rgb(0x1A, 0x1A, 0x1A));

        return view;
    }
    
    /**
     * Called by the host with billing results. In the in-app build, bought unlocks every setting
     * and disables the Upgrade button. Billing may answer before initScreen has built the screen;
     * the data is then kept here and initScreen applies it.
     */
    public void updateBuyData(boolean isBuyShow, boolean isBought, String buyPrice, String itemSku) {
        mIsBuyShown = isBuyShow;
        mBuyPrice = buyPrice;
        mIsBought = isBought;
        mItemSku = itemSku;

        // Before initScreen has run, inAppPurButtonPreference is null, so only the fields above
        // are stored and initScreen applies mIsBought later.
        if (WatchApplication.APP_TYPE == BasicAndroidWearApplication.SALE_TYPE.INAPP && inAppPurButtonPreference != null) {
            setPreferenceAvailability(isBought);
        }
    }

    /**
     * Persists the purchase flag and pushes it with the host's client, which billing hands in even
     * before this fragment is attached.
     */
    public void savePurchased(GoogleApiClient client) {
        mSettingsStore.setPurchased(true);
        mSettingsStore.commit(client);
    }

    public boolean getPurchased() {
        return mSettingsStore.getPurchased();
    }
    
    /**
     * true enables all six settings and disables Upgrade, and false does the reverse; Go pro is
     * never changed. It dereferences every preference field, so callers run it only in the in-app
     * build after initScreen.
     */
    private void setPreferenceAvailability(boolean availability) {
        mTemperatureFormatPreference.setEnabled(availability);
        mDisplayInDimmedPreference.setEnabled(availability);
        mCircleColorPickerPreference.setEnabled(availability);
        mWeatherColorPickerPreference.setEnabled(availability);
        mHandsColorPickerPreference.setEnabled(availability);
        mParallaxPreference.setEnabled(availability);
        inAppPurButtonPreference.setEnabled(!availability);
    }

    /**
     * Works on raw touches rather than clicks: a press drops the button to alpha 0x80, a release
     * restores full alpha and starts the purchase, and a cancel restores it without buying.
     * Returning true consumes the press, so the release reaches this listener too.
     */
    private View.OnTouchListener mBuySettingsButtonListener = new View.OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(0x80F44336);

                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(0xFFF44336);

                    buySettings();

                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(0xFFF44336);

                    break;
            }

            return true;
        }

    };

    /**
     * Same press, release and cancel handling as the Upgrade listener, but a release opens the pro
     * store page through buyPro.
     */
    private View.OnTouchListener mBuyProButtonListener = new View.OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(0x80F44336);

                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(0xFFF44336);

                    buyPro();

                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(0xFFF44336);

                    break;
            }

            return true;
        }

    };
}
