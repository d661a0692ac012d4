package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' PendingResult. The in-process data layer finishes every call
 * at once, so the result is known when this is made: callbacks get it on the main thread, await
 * returns it without waiting.
 */
public class PendingResult<R extends Result> {

    /*_______________FIELDS______________*/
    private final R mResult;

    /*___________________CONSTRUCTORS_______________*/
    public PendingResult(final R result) {
        mResult = result;
    }

    /*_______________PUBLIC METHODS________________*/
    public R await(final long time, final TimeUnit units) {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
