package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' Wearable DataItemBuffer: the items DataApi.getDataItems found.
 * Closing releases them, as it does in Play services.
 */
public class DataItemBuffer implements Result, Iterable<DataItem> {

    private final List<DataItem> mItems;

    DataItemBuffer(final List<DataItem> items) {
        mItems = new ArrayList<>(items);
    }

    public void close() {
        mItems.clear();
    }

    @Override public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    @Override public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }
}
