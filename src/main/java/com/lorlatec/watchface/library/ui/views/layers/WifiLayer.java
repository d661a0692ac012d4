/*
 * Shows a Wi-Fi on or off icon in a widget, using either the round or the square set of drawables.
 * The constructor leaves resIds at 0, so initWifiIcons must run before setWifi looks up a real
 * icon.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;
import android.content.res.Resources;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

/**
 * An widget that wraps a compound layer
 */
public class WifiLayer extends WidgetLayer {
  private String[] roundResNames = {"wifi_on_round", "wifi_off_round"};
  private String[] squareResNames = {"wifi_on_square", "wifi_off_square"};
  /**
   * Index 0 is the on icon and index 1 the off icon. The array is sized from the round names, so
   * both name arrays need the same length.
   */
  private int[] resIds = new int[roundResNames.length];

  public WifiLayer(Context c, ScaledDrawable sd, int bgResId) {
    super(c, sd, bgResId);

    mContentLayer = new DrawableLayer(sd);
    mCompoundLayer.addLayer(mContentLayer);
    setWrappedLayer(mCompoundLayer);
  }

  public void initWifiIcons(boolean isRound) {
    int len = roundResNames.length;
    Resources res = mContext.getResources();
    for (int i=0; i < len; i++){
      resIds[i] = res.getIdentifier(isRound ? roundResNames[i] : squareResNames[i], "drawable", mContext.getPackageName());
    }
  }

  public void setWifi(boolean wifiEnabled) {
    mContentLayer.setDrawable(mScaledDrawable.getScaledDrawable(wifiEnabled ? resIds[0] : resIds[1]));
  }
}
