package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable DataMapItem: the DataMap read back from a data item.
 * Each call parses the item again, so the map it gives is the caller's own.
 */
public class DataMapItem {

    private final DataMap mDataMap;

    private DataMapItem(final DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(final DataItem dataItem) {
        return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
