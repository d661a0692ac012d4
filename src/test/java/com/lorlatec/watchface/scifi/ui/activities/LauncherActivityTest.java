/*
 * Starts the launcher screen through Robolectric and checks what it does on start and on each
 * button. The manual must scroll, and an install-shortcut broadcast must point back at the
 * launcher. Settings opens MainActivity. Set watch face opens the wear app or, when it is missing,
 * a dialog leading to its store page. A pro product already bought disables the pro button and is
 * saved in the settings store.
 */
package com.lorlatec.watchface.scifi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launcher: manual, shortcut, Settings and Set watch face, the pro button after a purchase. */
public class LauncherActivityTest extends AppTestCase {
    /**
     * Package of the wear companion app; one test registers a launcher activity for it, the other
     * leaves it absent.
     */
    private static final String WEAR_APP = "com.google.android.wearable.app";

    private static LauncherActivity start() {
        // setup takes the activity through create, start and resume, and idle is called afterwards
        // so the checks come after any work the start posted.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsScrollableManualAddsShortcutAndOpensSettings() {
        bindBilling();
        LauncherActivity activity = start();
        TextView manual = (TextView) activity.findViewById(R.id.user_manual_content);
        assertTrue(manual.getText().length() > 0);
        assertTrue(manual.getMovementMethod() instanceof ScrollingMovementMethod);

        // The shortcut broadcast is picked out by its action among all sent broadcasts. Its
        // EXTRA_SHORTCUT_INTENT must target LauncherActivity itself.
        Intent shortcut = shadowOf(app()).getBroadcastIntents().stream()
                .filter(sent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())).findFirst().get();
        assertEquals(LauncherActivity.class.getName(), ((Intent) shortcut
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        activity.findViewById(R.id.open_settings_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setWatchFaceOpensWearApp() throws Exception {
        // A launcher activity with a MAIN and LAUNCHER filter is registered for the wear app, and
        // the click must start exactly that component.
        ComponentName wearLauncher = new ComponentName(WEAR_APP, WEAR_APP + ".Launcher");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(wearLauncher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(wearLauncher, filter);
        bindBilling();

        start().findViewById(R.id.set_watchface).performClick();
        assertEquals(wearLauncher, shadowOf(app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void setWatchFaceWithoutWearAppOffersItsStorePage() {
        bindBilling();
        // With no wear app registered, the click shows a dialog instead; its positive button must
        // open the market page for WEAR_APP.
        start().findViewById(R.id.set_watchface).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't set watch face", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + WEAR_APP, shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void boughtProductDisablesProButtonAndIsSaved() {
        // The product is marked bought before start, so the button is disabled and the flag saved
        // at load, with no purchase flow.
        bindBilling().markBought("com.lorlatec.watchface.scifi.pro");
        assertFalse(start().findViewById(R.id.go_pro_button).isEnabled());
        assertTrue(WatchApplication.getInstance().getSettingsStore().getPurchased());
    }
}
