/*
 * Typed getters and setters over the key-value DataItemStore it extends, covering weather, phone
 * battery, Wi-Fi state, temperature format, watch model and round shape. WeatherApiService sets
 * the weather values and then commits the store. Enums are stored as their string keys and parsed
 * back with getByKey, so a null or unknown key returns the default the reader passes. getPath
 * returns "/weather" for the whole store, battery and model keys included.
 */
package com.lorlatec.watchface.library.model;

import android.content.Context;

import com.lorlatec.watchface.library.model.datastores.DataItemStore;

public class BaseDataItemStore extends DataItemStore {
    /**
     * Public keys can be used directly by other code; the private ones are reached only through
     * the accessors below.
     */
    public static final String KEY_IS_WATCH_ROUND = "round_watch";
    public static final String KEY_PHONE_BATTERY_LEVEL = "phone_battery";
    public static final String KEY_TEMPERATURE_TYPE = "temper_kind";
    public static final String KEY_WATCH_MODEL = "watch_type";

    private static final String KEY_CITY = "city";
    private static final String KEY_CONDITION = "condition";
    private static final String KEY_FORECAST_DATE = "forecast_date";
    private static final String KEY_TEMPERATURE = "temperature";
    private static final String KEY_WEATHER_ICON = "weather_icon";
    private static final String KEY_WIFI_ENABLED = "wifi_enabled";

    public BaseDataItemStore(Context context) {
        super(context);
    }

    /**
     * Removing the key makes containsTemperature false and makes getTemperature fall back to -1.
     */
    public void clearTemperature() {
        remove(KEY_TEMPERATURE);
    }

    public boolean containsIsWatchRound() {
        return containsKey(KEY_IS_WATCH_ROUND);
    }

    public boolean containsTemperature() {
        return containsKey(KEY_TEMPERATURE);
    }

    public String getCity() {
        return getString(KEY_CITY);
    }

    public void setCity(String value) {
        putString(KEY_CITY, value);
    }

    public String getCondition() {
        return getString(KEY_CONDITION);
    }

    public void setCondition(String value) {
        putString(KEY_CONDITION, value);
    }

    public long getForecastDate() {
        // 0 when absent; otherwise the wall-clock milliseconds that WeatherApiService recorded
        // when it stored the weather.
        return getLong(KEY_FORECAST_DATE, 0);
    }

    public void setForecastDate(long value) {
        putLong(KEY_FORECAST_DATE, value);
    }

    @Override
    public String getPath() {
        return "/weather";
    }

    public float getPhoneBatteryLevel(float defaultLevel) {
        return getFloat(KEY_PHONE_BATTERY_LEVEL, defaultLevel);
    }

    public double getTemperature() {
        // -1 when the key is missing; containsTemperature detects absence without relying on that
        // value.
        return getDouble(KEY_TEMPERATURE, -1);
    }

    public void setTemperature(double value) {
        putDouble(KEY_TEMPERATURE, value);
    }

    public boolean isWifiEnabled() {
        return getBoolean(KEY_WIFI_ENABLED, false);
    }

    public void setWifiEnabled(boolean isOn) {
        putBoolean(KEY_WIFI_ENABLED, isOn);
    }

    public TemperatureFormat getTemperatureFormat(TemperatureFormat defaultFormat) {
        return TemperatureFormat.getByKey(getString(KEY_TEMPERATURE_TYPE), defaultFormat);
    }

    public WatchModel getWatchModel(WatchModel defaultModel) {
        return WatchModel.getByKey(getString(KEY_WATCH_MODEL), defaultModel);
    }

    public String getWeatherIcon() {
        return getString(KEY_WEATHER_ICON);
    }

    public void setWeatherIcon(String value) {
        putString(KEY_WEATHER_ICON, value);
    }

    /**
     * Stored separately from WatchModel.isRound; nothing in this class keeps the two in agreement.
     */
    public boolean isWatchRound(boolean defaultValue) {
        return getBoolean(KEY_IS_WATCH_ROUND, defaultValue);
    }

    public void setPhoneBatteryLevel(float value) {
        putFloat(KEY_PHONE_BATTERY_LEVEL, value);
    }

    public void setTemperatureFormat(TemperatureFormat value) {
        // A null format writes null rather than a key, and getByKey maps a null key back to the
        // caller's default.
        putString(KEY_TEMPERATURE_TYPE, value != null ? value.getKey() : null);
    }

    public void setWatchModel(WatchModel value) {
        putString(KEY_WATCH_MODEL, value != null ? value.getKey() : null);
    }

    public void setWatchRound(boolean isRound) {
        putBoolean(KEY_IS_WATCH_ROUND, isRound);
    }
}
