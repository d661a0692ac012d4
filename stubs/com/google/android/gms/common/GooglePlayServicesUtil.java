package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil. The data layer stand-in runs in this
 * process, so services are always available and no error dialog is needed.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /*__________STATIC METHODS_____________*/
    public static Dialog getErrorDialog(final int errorCode, final Activity activity, final int requestCode) {
        // SUCCESS gets a dialog too; Play services gives null for it.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error: " + errorCode)
                .create();
    }

    public static int isGooglePlayServicesAvailable(final Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Shows the error dialog unless errorCode is SUCCESS; answers whether one was shown.
     */
    public static boolean showErrorDialogFragment(final int errorCode, final Activity activity, final int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return false;
        }
        getErrorDialog(errorCode, activity, requestCode).show();
        return true;
    }
}
