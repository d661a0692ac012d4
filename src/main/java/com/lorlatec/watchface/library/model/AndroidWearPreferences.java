package com.lorlatec.watchface.library.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around a private SharedPreferences file for this library (mode 0).
 */
public class AndroidWearPreferences {
    private final static String PREFERENCES_NAME = "android_wear_library_preferences";

    private final SharedPreferences mPreferences;

    public AndroidWearPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
    }
}
