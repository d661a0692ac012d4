/*
 * Keeps the events of one onDataChanged call in a plain list.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' Wearable DataEventBuffer: the events handed to
 * WearableListenerService.onDataChanged.
 */
public class DataEventBuffer implements Result, Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(final List<DataEvent> events) {
        mEvents = events;
    }

    @Override public Status getStatus() {
        // A fixed success status, unlike Play services, where it reports the call's outcome.
        return Status.RESULT_SUCCESS;
    }

    @Override public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
