package com.lorlatec.watchface.library.ui;

import android.graphics.Canvas;

/**
 * A layer of a {@link WatchFace}: told when the face starts, changes state and ends, and asked to
 * draw itself while visible.
 */
public interface WatchFaceLayer
{
    void init(WatchFace watchFace);

    /**
     * The parent checks this before each onDraw. A hidden layer is not drawn but still gets state
     * changes.
     */
    boolean isVisible(WatchFace watchFace);

    void onDestroy(WatchFace watchFace);

    void onDraw(WatchFace watchFace, Canvas canvas);

    void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState);
}
