/*
 * Has no screen of its own. On creation it builds a plain-text send intent holding the store link
 * for the running package, opens the system chooser and finishes at once.
 */
package com.lorlatec.watchface.library.mobile.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity that shares the store link of this app through a chooser and finishes.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final String appPackageName = getApplicationContext().getPackageName();
        Intent share = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
        startActivity(Intent.createChooser(share, "Share"));
        finish();
    }
}
