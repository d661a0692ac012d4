package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status: the code and message of a finished call.
 */
public final class Status implements Result {

    /*________________CONSTANTS_______________*/
    public static final Status RESULT_SUCCESS = new Status(0, null);

    /*_______________FIELDS______________*/
    private final int mStatusCode;
    private final String mStatusMessage;

    /*___________________CONSTRUCTORS_______________*/
    public Status(final int statusCode, final String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    /*_______________PUBLIC METHODS________________*/
    @Override public Status getStatus() {
        return this;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }
}
