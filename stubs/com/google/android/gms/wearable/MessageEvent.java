package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable MessageEvent: a message handed to the listener
 * services.
 */
public class MessageEvent {

    private final String mPath;

    MessageEvent(final String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
