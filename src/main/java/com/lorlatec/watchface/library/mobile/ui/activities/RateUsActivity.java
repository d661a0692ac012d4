/*
 * Opens the store listing for this app's own package, waiting first if the device is locked. If
 * the keyguard is restricting input, it listens for ACTION_USER_PRESENT and opens the store when
 * the user unlocks; otherwise it opens the store at once. openMarket finishes the activity whether
 * or not a store app was found. The overridden register and unregister methods swallow
 * IllegalArgumentException, so onDestroy can unregister even on the path that never registered.
 */
package com.lorlatec.watchface.library.mobile.ui.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Activity that opens Google Play app once the user is not locked.
 */
public class RateUsActivity extends Activity {
    private final BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUserPresent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            // register ACTION_USER_PRESENT intent. Open Google Play when it is received
            Intent userPresentIntent = registerReceiver(mUserPresentReceiver, filter);
            // registerReceiver returns an intent only for a sticky broadcast. With null, nothing
            // happens here and the store opens later from onReceive.
            handleUserPresent(userPresentIntent);
        } else {
            openMarket();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs on the unlocked path, where nothing was registered; the override below
        // ignores the resulting exception.
        unregisterReceiver(mUserPresentReceiver);
    }

    private void handleUserPresent(Intent intent) {
        // A null intent means no current broadcast was returned, or the registration failed.
        if (intent != null) {
            openMarket();
        }
    }

    /**
     * Opens Play Store and finish current activity.
     */
    private void openMarket() {
        final String appPackageName = getApplicationContext().getPackageName();
        Intent openFromMarket = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(openFromMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No store app found!", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so the activity never stays on screen.
        finish();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;

        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            // registration failed, no intent is returned
        }

        // Null when the registration threw.
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
    }
}
