/*
 * Base for small widgets. It keeps the context and the scaled-drawable source for subclasses and
 * builds a compound layer whose first child can be a background drawable. Subclasses add their
 * content layer and wrap the compound layer.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.content.Context;

import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;

public class WidgetLayer extends WrapperLayer {
  protected CompoundBasicLayer mCompoundLayer;
  protected DrawableLayer mBgCircleLayer;
  /**
   * Stays null until a subclass assigns it.
   */
  protected DrawableLayer mContentLayer;
  protected ScaledDrawable mScaledDrawable;
  protected Context mContext;

  public WidgetLayer(Context c, ScaledDrawable sd, int bgResId) {
    mContext = c;
    mScaledDrawable = sd;
    mCompoundLayer = new CompoundBasicLayer();

    // -1 means no background; mBgCircleLayer then stays null, and so does its getter's result.
    if (bgResId != -1) {
      mBgCircleLayer = new DrawableLayer(mScaledDrawable);
      mBgCircleLayer.setDrawable(mScaledDrawable.getScaledDrawable(bgResId));
      mCompoundLayer.addLayer(mBgCircleLayer);
    }
  }

  public DrawableLayer getBgCircleLayer() {
    return mBgCircleLayer;
  }

  public DrawableLayer getContentLayer() {
    return mContentLayer;
  }
}
