package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Google Play services' Wearable DataItem: a serialised DataMap stored under a
 * "wear://node/path" uri.
 */
public class DataItem {

    /*_______________FIELDS______________*/
    private final Uri mUri;
    private final byte[] mData;

    /*___________________CONSTRUCTORS_______________*/
    DataItem(final Uri uri, final byte[] data) {
        mUri = uri;
        mData = data;
    }

    /*_______________PUBLIC METHODS________________*/
    byte[] getData() {
        // getData is package-private here but public in Play services.
        return mData;
    }

    public Uri getUri() {
        return mUri;
    }
}
