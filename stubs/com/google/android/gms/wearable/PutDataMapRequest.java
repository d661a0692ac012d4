package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable PutDataMapRequest: a DataMap to fill before it is
 * turned into a PutDataRequest for its path.
 */
public class PutDataMapRequest {

    /*_______________FIELDS______________*/
    private final String mPath;
    private final DataMap mDataMap;

    /*___________________CONSTRUCTORS_______________*/
    private PutDataMapRequest(final String path) {
        mPath = path;
        mDataMap = new DataMap();
    }

    /*__________STATIC METHODS_____________*/
    public static PutDataMapRequest create(final String path) {
        return new PutDataMapRequest(path);
    }

    /*_______________PUBLIC METHODS________________*/
    /**
     * The request takes a serialised copy, so later changes to the map do not reach it.
     */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap.toByteArray());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
