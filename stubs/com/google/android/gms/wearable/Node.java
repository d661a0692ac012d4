package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' Wearable Node: a device of the data layer.
 */
public class Node {

    private final String mId;

    Node(final String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
