package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent. No analytics service can be reached from here, so each
 * call only logs and nothing is sent.
 */
public final class FlurryAgent {

    private static final String TAG = FlurryAgent.class.getSimpleName();

    private FlurryAgent() {
    }

    public static void init(final Context context, final String apiKey) {
        Log.i(TAG, "init(" + apiKey + "): analytics are not sent from here.");
    }

    public static void onEndSession(final Context context) {
        Log.i(TAG, "onEndSession(" + context.getClass().getSimpleName() + ")");
    }

    public static void onStartSession(final Context context, final String apiKey) {
        Log.i(TAG, "onStartSession(" + context.getClass().getSimpleName() + ", " + apiKey + ")");
    }

    public static void setReportLocation(final boolean reportLocation) {
        Log.i(TAG, "setReportLocation(" + reportLocation + ")");
    }
}
