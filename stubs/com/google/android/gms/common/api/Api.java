package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with. The
 * in-process stand-ins serve every client, so it carries nothing.
 */
public final class Api {
}
