/*
 * Typed accessors over a DataItemStore for the watch face's settings. Each getter reads one key
 * with a fixed default, and each setter writes under that same key. Values live in the
 * DataItemStore base, whose path getPath sets to /settings, and the app keeps one shared instance
 * that activities reach through WatchApplication.
 */
package com.lorlatec.watchface.scifi.model;

import android.content.Context;

import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.model.datastores.DataItemStore;

public class SettingsStore extends DataItemStore {
	private static final String KEY_TEMPERATURE_TYPE = "temper_kind";
	private static final String KEY_CIRCLE_COLOR = "circle_color";
	private static final String KEY_ACTIVE_IN_DIMMED = "active_in_dimmed";
	private static final String KEY_WEATHER_COLOR = "weather_color";
	private static final String KEY_HANDS_COLOR = "hands_color";
	private static final String KEY_PARALLAX_MODE = "parallax_mode";
    private static final String KEY_PURCHASED = "purchased";

	public static final String PATH = "/settings";

	public SettingsStore(Context context) {
		super(context);
	}
	
	@Override
	public String getPath() {
		return PATH;
	}
	
	public TemperatureFormat getTemperatureFormat(TemperatureFormat defFormat) {
		// Stored as the format's key string; getByKey maps it back, with defFormat passed in as
		// the fallback.
		return TemperatureFormat.getByKey(getString(KEY_TEMPERATURE_TYPE), defFormat);
	}

	public void setTemperatureFormat(TemperatureFormat format) {
		// A null format is stored as a null string instead of failing on getKey.
		putString(KEY_TEMPERATURE_TYPE, format != null ? format.getKey() : null);
	}
	
	public int getCircleColor() {
		// Colors are packed ARGB ints; the 0xFF top byte makes this default fully opaque.
		return getInt(KEY_CIRCLE_COLOR, 0xFFdd6c18);
	}
	
	public void setCircleColor(int color) {
		putInt(KEY_CIRCLE_COLOR, color);
	}

	public boolean getActiveInDimmed() {
		return getBoolean(KEY_ACTIVE_IN_DIMMED, false);		
	}
	
	public void setActiveInDimmed(boolean b) {
		putBoolean(KEY_ACTIVE_IN_DIMMED, b);
	}
	
	public int getWeatherColor() {
		return getInt(KEY_WEATHER_COLOR, 0xFFfdfff2);
	}
	
	public void setWeatherColor(int color) {
		putInt(KEY_WEATHER_COLOR, color);
	}
	
	public int getHandsColor() {
		// Default 0, unlike the opaque defaults of the other two colors.
		return getInt(KEY_HANDS_COLOR, 0);
	}
	
	public void setHandsColor(int color) {
		putInt(KEY_HANDS_COLOR, color);
	}
	
	public boolean getParallaxMode() {
		return getBoolean(KEY_PARALLAX_MODE, false);
	}
	
	public void setParallaxMode(boolean b) {
		putBoolean(KEY_PARALLAX_MODE, b);
	}

    public boolean getPurchased() {
        return getBoolean(KEY_PURCHASED, false);
    }

    public void setPurchased(boolean b) {
        putBoolean(KEY_PURCHASED, b);
    }
}
