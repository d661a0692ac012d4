package com.lorlatec.watchface.library.mobile;

import com.lorlatec.watchface.library.mobile.weather.WeatherApiMethods;
import com.lorlatec.watchface.library.model.AndroidWearApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;

import retrofit.RestAdapter;

/**
 * Phone-side application singleton. Phone and watch are one app, so it builds on
 * AndroidWearApplication and shares its /weather store.
 */
public class AndroidWearMobileApplication extends AndroidWearApplication {
    private static AndroidWearMobileApplication sInstance;

    private WeatherApiMethods mWeatherService;

    public AndroidWearMobileApplication() {
        super();
        // The system constructs the application once per process, before any activity, service or
        // receiver runs. getInstance is therefore null only before that point.
        sInstance = this;
    }

    public static AndroidWearMobileApplication getInstance() {
        return sInstance;
    }

    /**
     * The /weather store registered by AndroidWearApplication.
     */
    public BaseDataItemStore getBaseDataItemStore() {
        // Returns the same object as getWeatherStore, so phone code and the shared model read and
        // write one store.
        return getWeatherStore();
    }

    /**
     * Built on first use. The endpoint is the system property "weather.endpoint", by default the
     * public weather service.
     */
    public WeatherApiMethods getWeatherService() {
        // The endpoint property is read only here, on first use. Setting weather.endpoint after
        // the service is built does not change it.
        if (mWeatherService == null) {
            mWeatherService = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("weather.endpoint", "http://api.openweathermap.org"))
                    .build()
                    .create(WeatherApiMethods.class);
        }
        return mWeatherService;
    }
}
