/*
 * Shows a weather icon chosen from an icon code string, above any background the widget base
 * created. The constructor adds a drawable content layer and wraps the compound layer. It then
 * resolves six drawable names to ids and maps each day ("d") and night ("n") code onto one of
 * them. setWeather picks a tinted or plain scaled drawable, and setWeatherColor re-tints the icon
 * already shown.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.res.Resources;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

import java.util.HashMap;

/**
 * An widget that wraps a compound layer
 */
public class Weather2Layer extends WidgetLayer {
  private int weatherIconResId;

  /**
   * The order matters: the mapping below refers to these entries by index.
   */
  private String[] resNames = {"weather_clear", "weather_clouds", "weather_rain", "weather_storm", "weather_snow", "weather_mist"};
  private int[] resIds = new int[resNames.length];

  private int weatherIconColor;

  public Weather2Layer(Context c, ScaledDrawable sd, int bgResId) {
    super(c, sd, bgResId);
    mContentLayer = new DrawableLayer(sd);
    mCompoundLayer.addLayer(mContentLayer);
    setWrappedLayer(mCompoundLayer);

    initWeatherIcons();
  }

  private void initWeatherIcons() {
    int len = resNames.length;
    Resources res = mContext.getResources();
    for (int i=0; i < len; i++){
      // getIdentifier returns 0 when no drawable has that name. Codes mapped to that id then show
      // no icon.
      resIds[i] = res.getIdentifier(resNames[i], "drawable", mContext.getPackageName());
    }

    iconNameToRes.put("01d", resIds[0]);
    iconNameToRes.put("01n", resIds[0]);
    iconNameToRes.put("02d", resIds[0]);
    iconNameToRes.put("02n", resIds[0]);
    iconNameToRes.put("03d", resIds[1]);
    iconNameToRes.put("03n", resIds[1]);
    iconNameToRes.put("04d", resIds[1]);
    iconNameToRes.put("04n", resIds[1]);
    iconNameToRes.put("09d", resIds[2]);
    iconNameToRes.put("09n", resIds[2]);
    iconNameToRes.put("10d", resIds[2]);
    iconNameToRes.put("10n", resIds[2]);
    iconNameToRes.put("11d", resIds[3]);
    iconNameToRes.put("11n", resIds[3]);
    iconNameToRes.put("13d", resIds[4]);
    iconNameToRes.put("13n", resIds[4]);
    iconNameToRes.put("50d", resIds[5]);
    iconNameToRes.put("50n", resIds[5]);
  }

  /**
   * Field initialisers run before the constructor body, so this map already exists when the
   * constructor calls initWeatherIcons.
   */
  private HashMap<String, Integer> iconNameToRes = new HashMap<>();
  public void setWeather(String weatherIcon) {
    // A null code gives id 0 and no icon. A code missing from the map makes get return null, and
    // unboxing that into an int throws NullPointerException.
    weatherIconResId = weatherIcon == null ? 0 : iconNameToRes.get(weatherIcon);
    // A colour of 0 means no tint is applied; id 0 also takes the untinted branch, as there is
    // no drawable to tint.
    if (weatherIconColor != 0 && weatherIconResId != 0) {
      // draw colorized icon
      mContentLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(weatherIconResId, weatherIconColor));
    } else {
      // draw default icon
      mContentLayer.setDrawable(weatherIconResId != 0 ? mScaledDrawable.getScaledDrawable(weatherIconResId) : null);
    }
  }

  public void setWeatherColor(int weatherColor) {
    weatherIconColor = weatherColor;
    // Only an icon already on screen is rebuilt; otherwise the new colour applies at the next
    // setWeather.
    if (mContentLayer.getActiveDrawable() != null) {
      mContentLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(weatherIconResId, weatherIconColor));
    }
  }
}
