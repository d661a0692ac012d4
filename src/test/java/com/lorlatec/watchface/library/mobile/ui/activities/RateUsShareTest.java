/*
 * Checks the two store-page activities. The rate one waits while the keyguard restricts input and
 * opens the market page once the user unlocks. The share one sends the web store link through a
 * chooser, and both finish themselves.
 */
package com.lorlatec.watchface.library.mobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.lorlatec.watchface.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rate us and Share. */
public class RateUsShareTest extends AppTestCase {

    @Test
    public void rateUsWaitsForUnlockThenOpensStorePage() {
        // Restricted input mode makes the keyguard report the device as locked, so the activity
        // must not start anything yet.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Activity activity = Robolectric.buildActivity(RateUsActivity.class).create().get();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // ACTION_USER_PRESENT is the broadcast for an unlock, and idle lets the activity's
        // receiver handle it.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals("market://details?id=com.lorlatec.watchface.scifi",
                shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsStoreLink() {
        Activity activity = Robolectric.buildActivity(ShareActivity.class).create().get();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and that inner intent holds
        // the link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorlatec.watchface.scifi",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }
}
