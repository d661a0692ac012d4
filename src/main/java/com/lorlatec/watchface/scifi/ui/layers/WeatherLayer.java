/*
 * Builds one compound layer from a weather icon and a temperature text and wraps it, so the watch
 * face draws both as a single layer. setWeather picks the icon drawable from a code and stores the
 * temperature, and both it and setTemperatureFormat redraw the text through updateTemperature. The
 * icon tint is kept in a field, so setWeatherColor recolors the current icon and later setWeather
 * calls reuse that tint.
 */
package com.lorlatec.watchface.scifi.ui.layers;

import android.content.Context;

import com.lorlatec.watchface.library.model.Quadrant;
import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.ui.views.layers.CompoundBasicLayer;
import com.lorlatec.watchface.library.ui.views.layers.DrawableLayer;
import com.lorlatec.watchface.library.ui.views.layers.WrapperLayer;
import com.lorlatec.watchface.scifi.R;

import java.util.HashMap;
import java.util.Locale;

//This layer shows the weather icon and the temperature
public class WeatherLayer extends WrapperLayer{

    private DrawableLayer mWeatherIconLayer;
    private TemperatureTextLayer mTemperatureLayer;
    private CompoundBasicLayer mCompoundLayer;
    /**
     * Read together with mFormat by updateTemperature, so the format and the weather may be set in
     * either order.
     */
    private double mTemperature;
    private TemperatureFormat mFormat;
    /**
     * Zero means no tint; setWeather then uses the untinted drawable.
     */
    private int weatherIconColor;
    /**
     * The id that setWeather last chose, or 0 when there is no icon; setWeatherColor redraws from
     * it.
     */
    private int weatherIconResId;

    private ScaledDrawable mScaledDrawable;


    /**
     * Keys come in pairs that differ only in the trailing d or n, and both keys of a pair give the
     * same drawable.
     */
    private static HashMap<String, Integer> ICON_NAME_TO_RES = new HashMap<>();

    static {
        ICON_NAME_TO_RES.put("01d", R.drawable.weather_clear);
        ICON_NAME_TO_RES.put("01n", R.drawable.weather_clear);
        ICON_NAME_TO_RES.put("02d", R.drawable.weather_clear);
        ICON_NAME_TO_RES.put("02n", R.drawable.weather_clear);
        ICON_NAME_TO_RES.put("03d", R.drawable.weather_clouds);
        ICON_NAME_TO_RES.put("03n", R.drawable.weather_clouds);
        ICON_NAME_TO_RES.put("04d", R.drawable.weather_clouds);
        ICON_NAME_TO_RES.put("04n", R.drawable.weather_clouds);
        ICON_NAME_TO_RES.put("09d", R.drawable.weather_rain);
        ICON_NAME_TO_RES.put("09n", R.drawable.weather_rain);
        ICON_NAME_TO_RES.put("10d", R.drawable.weather_rain);
        ICON_NAME_TO_RES.put("10n", R.drawable.weather_rain);
        ICON_NAME_TO_RES.put("11d", R.drawable.weather_storm);
        ICON_NAME_TO_RES.put("11n", R.drawable.weather_storm);
        ICON_NAME_TO_RES.put("13d", R.drawable.weather_snow);
        ICON_NAME_TO_RES.put("13n", R.drawable.weather_snow);
        ICON_NAME_TO_RES.put("50d", R.drawable.weather_mist);
        ICON_NAME_TO_RES.put("50n", R.drawable.weather_mist);
    }

    /**
     * The same ScaledDrawable supplies the icon, the text layer's scaling and every later icon
     * lookup.
     */
    public WeatherLayer(ScaledDrawable scaledDrawable, Context context) {

        mScaledDrawable = scaledDrawable;
        mCompoundLayer = new CompoundBasicLayer();

        //Add the weather icon layer
        mWeatherIconLayer = new DrawableLayer(scaledDrawable);
        mWeatherIconLayer.setQuadrant(Quadrant.LT);
        mWeatherIconLayer.setPositionX(0.23124999f);
        mWeatherIconLayer.setPositionY(0.34375f);
        mCompoundLayer.addLayer(mWeatherIconLayer);

        mTemperatureLayer = new TemperatureTextLayer(context, mScaledDrawable);
        mTemperatureLayer.setTypeface(context.getResources().getString(R.string.font_path));
        // Multiplying by the drawable scale keeps the text in proportion with the scaled icon.
        mTemperatureLayer.setTextSize(12*scaledDrawable.getScale());
        mTemperatureLayer.setBaseLineAnchor(true);
        mTemperatureLayer.setQuadrant(Quadrant.RT);
        mTemperatureLayer.setPositionX(0.775f);
        mTemperatureLayer.setPositionY(0.3375f);

        mCompoundLayer.addLayer(mTemperatureLayer);
        // Both child layers are added before the compound is wrapped, so the wrapper draws the
        // finished pair.
        setWrappedLayer(mCompoundLayer);
    }

    private void updateTemperature() {
        //Temperatures at or below the threshold are shown as empty text
        if (mTemperature > 0.1f) {
            // The number is rounded to a whole value with the suffix on the next line; for
            // example, 21.6 with a format whose convert keeps it gives "22", a newline, then the
            // suffix. Locale.US keeps the digits the same on any device locale.
            mTemperatureLayer.setText(mFormat != null?String.format(Locale.US,"%.0f\n%s",mFormat.convert(mTemperature), mFormat.getSuffix()):"");
        } else {
            mTemperatureLayer.setText("");
        }
    }

    /**
     * If this runs before any setWeather, the stored temperature is still 0, so the text stays
     * empty.
     */
    public void setTemperatureFormat(TemperatureFormat format) {
        mFormat = format;
        updateTemperature();
    }

    public void setWeather(double temperature, String icon) {

        // A null code gives id 0, which clears the icon through the else branch below.
        weatherIconResId = icon==null?0: ICON_NAME_TO_RES.get(icon);

        // A color of 0 means no tint has been set, so the plain scaled drawable is used instead;
        // id 0 also takes that branch, as there is no drawable to tint.
        if (weatherIconColor != 0 && weatherIconResId != 0) {
            mWeatherIconLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(weatherIconResId, weatherIconColor));
        } else {
            mWeatherIconLayer.setDrawable(weatherIconResId != 0 ? mScaledDrawable.getScaledDrawable(weatherIconResId) : null);
        }

        mTemperature = temperature;
        updateTemperature();
    }

    public void setNumColor(int color) {
        mTemperatureLayer.setNumColor(color);
    }

    public void setUnitColor(int color) {
        mTemperatureLayer.setUnitColor(color);
    }

    /**
     * The icon is redrawn only while one is showing; otherwise the color is just stored for the
     * next setWeather.
     */
    public void setWeatherColor(int color) {
        weatherIconColor = color;
        if (mWeatherIconLayer.getActiveDrawable()!=null){
            mWeatherIconLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(weatherIconResId, weatherIconColor));
        }
    }
}
