/*
 * Passes the lifecycle calls (init, visibility, destroy, draw and state change) to one wrapped
 * layer after running its own base behaviour. A null wrapped layer is replaced with EMPTY, so
 * delegation never has to check for null. The wrapped layer draws between a canvas save and
 * restore, so any transforms it applies do not carry over.
 */
package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;

import com.lorlatec.watchface.library.ui.WatchFace;

public class WrapperLayer extends BasicLayer {
  private BasicLayer mWrappedLayer = EMPTY;

  protected BasicLayer getWrappedLayer() {
    return mWrappedLayer;
  }

  public void setWrappedLayer(BasicLayer layer) {
    mWrappedLayer = layer == null ? EMPTY : layer;
  }

  @Override
  public void init(WatchFace watchFace) {
    super.init(watchFace);
    // This hook runs after this layer's own init but before the wrapped layer's init.
    preWrappedLayerInit(watchFace);
    mWrappedLayer.init(watchFace);
  }

  /**
   * Called before the wrapped layer is initialized
   */
  protected void preWrappedLayerInit(WatchFace watchFace) {
  }

  @Override
  public boolean isVisible(WatchFace watchFace) {
    // If either is not visible then do not draw this layer
    return super.isVisible(watchFace) && mWrappedLayer.isVisible(watchFace);
  }

  @Override
  public void onDestroy(WatchFace watchFace) {
    super.onDestroy(watchFace);
    mWrappedLayer.onDestroy(watchFace);
  }

  @Override
  public void onDraw(WatchFace watchFace, Canvas canvas) {
    super.onDraw(watchFace, canvas);

    final int saveCount = canvas.save();
    mWrappedLayer.onDraw(watchFace, canvas);
    // restoreToCount also undoes any extra saves the wrapped layer left on the canvas.
    canvas.restoreToCount(saveCount);
  }

  @Override
  public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
    super.onWatchStateChanged(watchFace, watchState);
    mWrappedLayer.onWatchStateChanged(watchFace, watchState);
  }

}
