package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome of a client connection, with
 * the intent that can resolve a failure.
 */
public class ConnectionResult {

    /*________________CONSTANTS_______________*/
    public static final int SUCCESS = 0;

    /*_______________FIELDS______________*/
    private final int mStatusCode;
    private final PendingIntent mResolution;

    /*___________________CONSTRUCTORS_______________*/
    public ConnectionResult(final int statusCode, final PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    /*_______________PUBLIC METHODS________________*/
    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mStatusCode != SUCCESS && mResolution != null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
