package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable PutDataRequest: a path and the serialised DataMap to
 * store under it.
 */
public class PutDataRequest {

    /*_______________FIELDS______________*/
    private final String mPath;
    private final byte[] mData;

    /*___________________CONSTRUCTORS_______________*/
    PutDataRequest(final String path, final byte[] data) {
        mPath = path;
        mData = data;
    }

    /*_______________PUBLIC METHODS________________*/
    byte[] getData() {
        return mData;
    }

    String getPath() {
        return mPath;
    }
}
