package com.lorlatec.watchface.library.ui.views.layers;

import android.graphics.Canvas;

import com.lorlatec.watchface.library.ui.WatchFace;
import com.lorlatec.watchface.library.ui.WatchFaceLayer;

import java.util.ArrayList;

/**
 * A layer made of child layers, drawn in the order they were added, so the last one is on top.
 */
public class CompoundBasicLayer extends BasicLayer {
    /**
     * Duplicates are kept, so a layer added twice is initialised and drawn twice.
     */
    private final ArrayList<WatchFaceLayer> mLayers = new ArrayList<>();

    public void addLayer(WatchFaceLayer layer) {
        mLayers.add(layer);
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        // Only children already added are initialised here. A layer added after init never gets
        // init from this class.
        for (WatchFaceLayer layer : mLayers) {
            layer.init(watchFace);
        }
    }

    @Override
    public void onDestroy(WatchFace watchFace) {
        super.onDestroy(watchFace);
        for (WatchFaceLayer layer : mLayers) {
            layer.onDestroy(watchFace);
        }
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        // Children draw inside this layer's translation and rotation, so moving or turning the
        // compound moves them all.
        super.onDraw(watchFace, canvas);

        for (WatchFaceLayer layer : mLayers) {
            if (layer.isVisible(watchFace)) {
                // Each child moves the canvas for itself; restoring keeps that from the next one.
                final int saveCount = canvas.save();
                layer.onDraw(watchFace, canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
        super.onWatchStateChanged(watchFace, watchState);
        for (WatchFaceLayer layer : mLayers) {
            // State changes reach every child, hidden ones included, so a child can prepare before
            // it becomes visible.
            layer.onWatchStateChanged(watchFace, watchState);
        }
    }
}
