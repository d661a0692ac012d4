package com.lorlatec.watchface.library;

import android.app.Application;

/**
 * Base application of the library. APP_TYPE tells how this app is sold: INAPP sells its settings
 * through in-app billing.
 */
public abstract class BasicAndroidWearApplication extends Application {
    public enum SALE_TYPE {
        INAPP
    }

    /**
     * APP_TYPE is a compile-time constant, so every check of it against INAPP holds.
     */
    public static final SALE_TYPE APP_TYPE = SALE_TYPE.INAPP;

    public abstract boolean isWatch();
}
