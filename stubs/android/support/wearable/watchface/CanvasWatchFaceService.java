package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

/**
 * Stand-in for the Wearable support library's CanvasWatchFaceService, as a plain Service. The host
 * (the start or a test) builds the service, takes its engine from onCreateEngine, calls the
 * engine's callbacks as a watch does and draws a frame by calling onDraw with a bitmap canvas;
 * getFrameRequestCount tells it how many frames the face asked for.
 */
public abstract class CanvasWatchFaceService extends Service {

    /*________________CONSTANTS_______________*/
    private static final String TAG = CanvasWatchFaceService.class.getSimpleName();

    /*___________________OVERRIDDEN METHODS________________*/
    /**
     * The host talks to the engine directly, so there is no binder to hand out.
     */
    @Override public IBinder onBind(final Intent intent) {
        return null;
    }

    /*_______________PUBLIC METHODS________________*/
    public abstract Engine onCreateEngine();

    /**
     * Keeps what the host last told it; isVisible and isInAmbientMode answer from that.
     */
    public class Engine {

        /*_______________FIELDS______________*/
        private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

        private boolean mVisible;
        private boolean mInAmbientMode;
        private int mFrameRequestCount;

        /*_______________PUBLIC METHODS________________*/
        /**
         * Host side: how many times the face asked for a frame through invalidate or
         * postInvalidate.
         */
        public int getFrameRequestCount() {
            return mFrameRequestCount;
        }

        /**
         * Asks the host for a frame. Call on the main thread.
         */
        public void invalidate() {
            // Only counts; the support library's invalidate schedules onDraw, which here the host
            // calls itself.
            mFrameRequestCount++;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(final boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onApplyWindowInsets(final WindowInsets insets) {
        }

        public void onCreate(final SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        public void onDraw(final Canvas canvas, final Rect bounds) {
        }

        public void onInterruptionFilterChanged(final int interruptionFilter) {
        }

        public void onPropertiesChanged(final Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onVisibilityChanged(final boolean visible) {
            mVisible = visible;
        }

        /**
         * Asks the host for a frame from any thread.
         */
        public void postInvalidate() {
            mMainThreadHandler.post(new Runnable() {
                @Override public void run() {
                    invalidate();
                }
            });
        }

        public void setWatchFaceStyle(final WatchFaceStyle watchFaceStyle) {
            // Only logs the style; the support library hands it to the system.
            Log.d(TAG, "Watch face style: " + watchFaceStyle);
        }
    }
}
