/*
 * Reads and writes two boolean flags in one private SharedPreferences file. Each setter uses
 * commit, which writes synchronously, so the value is stored when the setter returns. Getters
 * return false when a key is absent.
 */
package com.lorlatec.watchface.library.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around a private SharedPreferences file for this library.
 */
public class AndroidWearPreferences {
    private final static String PREFERENCES_NAME = "android_wear_library_preferences";
    private final static String KEY_DISPLAY_PHONE_BATTERY = "display_phone_battery";
    private final static String KEY_WEATHER_UPDATES = "weather_updates";

    private final SharedPreferences mPreferences;

    public AndroidWearPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once setWeatherUpdates has stored either value, which lets callers tell a choice never
     * made apart from an explicit false.
     */
    public boolean containsWeatherUpdatesOn() {
        return mPreferences.contains(KEY_WEATHER_UPDATES);
    }

    public boolean isDisplayPhoneBatteryOn() {
        return mPreferences.getBoolean(KEY_DISPLAY_PHONE_BATTERY, false);
    }

    public void setDisplayPhoneBattery(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_DISPLAY_PHONE_BATTERY, isOn).commit();
    }

    public boolean isWeatherUpdatesOn() {
        return mPreferences.getBoolean(KEY_WEATHER_UPDATES, false);
    }

    public void setWeatherUpdates(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_WEATHER_UPDATES, isOn).commit();
    }
}
