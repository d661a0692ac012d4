package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable DataEvent: a data item that changed.
 */
public class DataEvent {

    /*________________CONSTANTS_______________*/
    public static final int TYPE_CHANGED = 1;

    /*_______________FIELDS______________*/
    private final int mType;
    private final DataItem mDataItem;

    /*___________________CONSTRUCTORS_______________*/
    DataEvent(final int type, final DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    /*_______________PUBLIC METHODS________________*/
    public DataItem getDataItem() {
        return mDataItem;
    }

    public int getType() {
        return mType;
    }
}
