/*
 * Application object that publishes itself through a static reference. On start it builds the
 * settings store, registers it with the inherited store container, starts the weather and phone
 * battery update services, and initialises Flurry analytics.
 */
package com.lorlatec.watchface.scifi;

import com.flurry.android.FlurryAgent;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;
import com.lorlatec.watchface.library.mobile.services.PhoneBatteryService;
import com.lorlatec.watchface.library.mobile.weather.WeatherApiService;
import com.lorlatec.watchface.scifi.model.SettingsStore;

public class WatchApplication extends AndroidWearMobileApplication {
    private static WatchApplication sInstance;

    private SettingsStore mSettingsStore;

    public WatchApplication() {
        // Set in the constructor rather than in onCreate, so getInstance is already non-null when
        // onCreate runs, and the services started there receive this same object.
        sInstance = this;
    }

    public static WatchApplication getInstance() {
        return sInstance;
    }

    public SettingsStore getSettingsStore() {
        return mSettingsStore;
    }

    private String getFlurryKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSettingsStore = new SettingsStore(this);
        getStoreContainer().addStore(mSettingsStore);
        WeatherApiService.startUpdates(sInstance);
        PhoneBatteryService.startUpdates(sInstance);

        FlurryAgent.init(this, getFlurryKey());
    }
}
