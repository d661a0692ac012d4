package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result: anything a PendingResult hands back.
 */
public interface Result {
    Status getStatus();
}
