package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable Asset: a blob carried in a DataMap.
 */
public class Asset {

    /*_______________FIELDS______________*/
    private final byte[] mData;

    /*___________________CONSTRUCTORS_______________*/
    private Asset(final byte[] data) {
        mData = data;
    }

    /*__________STATIC METHODS_____________*/
    public static Asset createFromBytes(final byte[] assetData) {
        // Null is accepted here; Play services rejects it.
        return new Asset(assetData);
    }

    /*_______________PUBLIC METHODS________________*/
    public byte[] getData() {
        return mData;
    }
}
