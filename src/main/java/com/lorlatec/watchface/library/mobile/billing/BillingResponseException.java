/*
 * Wraps a billing response code that is not OK in a checked exception. The exception's message is
 * the readable text for that code, so callers can log a sentence and still branch on the raw code
 * through getResponseCode.
 */
package com.lorlatec.watchface.library.mobile.billing;

/**
 * Thrown when the in-app billing service answers with a response code other than OK.
 */
public class BillingResponseException extends Exception {
    private final int mResponseCode;

    public BillingResponseException(int responseCode) {
        // The lookup is static, so it can run inside the super call, before any field of this
        // instance is set.
        super(getReadableResponseMessage(responseCode));
        mResponseCode = responseCode;
    }

    /**
     * Readable message for an in-app billing v3 response code.
     */
    public static String getReadableResponseMessage(int responseCode) {
        switch (responseCode) {
            case 0:
                return "Success";
            case 1:
                return "User canceled";
            case 2:
                return "Network connection is down";
            case 3:
                return "Billing is not available";
            case 4:
                return "Requested product is not available for purchase";
            case 5:
                return "Developer error";
            case 6:
                return "Error during the billing request";
            case 7:
                return "Item is already owned";
            case 8:
                return "Item is not owned";
            // Any code outside 0 to 8, negative ones included, still gets a message carrying the
            // number; e.g. 12 gives "Unknown billing response: 12".
            default:
                return "Unknown billing response: " + responseCode;
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
