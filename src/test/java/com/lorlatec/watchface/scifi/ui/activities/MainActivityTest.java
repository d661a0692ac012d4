/*
 * Checks the settings window. The pager and the action bar tabs must stay in step, and the home
 * page must show the promo and its store links. The settings rows must stay locked until the pro
 * product is bought. Each change or purchase must be written to the local settings store and to
 * the /settings data item the watch reads. Helpers reach rows of the settings list by position,
 * click them or tap their price button, and read the committed data map back from the data layer.
 */
package com.lorlatec.watchface.scifi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.model.TemperatureFormat;
import com.lorlatec.watchface.scifi.R;
import com.lorlatec.watchface.scifi.WatchApplication;
import com.lorlatec.watchface.scifi.model.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Settings window: tabs, home page, settings page and the purchase that unlocks it. */
public class MainActivityTest extends AppTestCase {
    /**
     * Product id that unlocks the settings; the purchase data in purchaseUnlocksSettingsAndIsSaved
     * names the same id.
     */
    private static final String SKU = "com.lorlatec.watchface.scifi.pro";
    /** Rows of the settings page: six settings, then Upgrade and Go pro. */
    private static final int TEMPERATURE = 0, CIRCLE_COLOR = 2, PARALLAX = 5, UPGRADE = 6, GO_PRO = 7;

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ListView settingsList(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static View row(Activity activity, int position) {
        ListView list = settingsList(activity);
        // Asks the adapter for a new view with nothing to recycle, so a row can be reached
        // whatever the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(Activity activity, int position) {
        // The row's position also serves as its id, and idle runs afterwards so any dialog or
        // store write started by the click is done before the caller checks.
        settingsList(activity).performItemClick(row(activity, position), position, position);
        idle();
    }

    /** Presses and releases the row's "$1.99" button. */
    private static void touchRowButton(Activity activity, int position) {
        // The price button is the first child of the row's widget_frame. It gets a raw DOWN and
        // then an UP at (0, 0) with the same time, a tap rather than performClick.
        View button = ((ViewGroup) row(activity, position).findViewById(android.R.id.widget_frame)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void assertUnlocked(Activity activity, boolean unlocked) {
        // All six setting rows, 0 to 5, must match unlocked, and the Upgrade row the opposite, so
        // Upgrade is offered only while the rows are locked.
        for (int position = TEMPERATURE; position <= PARALLAX; position++) {
            assertEquals(unlocked, ((Preference) settingsList(activity).getItemAtPosition(position)).isEnabled());
        }
        assertEquals(!unlocked, ((Preference) settingsList(activity).getItemAtPosition(UPGRADE)).isEnabled());
    }

    /** What the watch gets: the /settings item on the data layer. */
    private static DataMap committedSettings() {
        // The URI has no host, so the query matches the path on any node. await waits at most one
        // second, and next() throws if nothing was ever committed.
        GoogleApiClient client = new GoogleApiClient.Builder(app()).build();
        Uri uri = new Uri.Builder().scheme("wear").path(SettingsStore.PATH).build();
        return DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(client, uri)
                .await(1, TimeUnit.SECONDS).iterator().next()).getDataMap();
    }

    private static SettingsStore settings() {
        return WatchApplication.getInstance().getSettingsStore();
    }

    @Test
    public void opensOnSettingsAndTabsFollowThePager() {
        bindBilling();
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        ActionBar bar = activity.getActionBar();
        // The window opens on page 1, the settings page, with tab 1 selected; choosing a tab moves
        // the pager, and moving the pager selects the tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, bar.getSelectedNavigationIndex());

        bar.selectTab(bar.getTabAt(0));
        idle();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    /** 320x470 px is the large size, whose promo image is 240 px wide. */
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    @Test
    public void homePageShowsPromoForScreenAndOpensStorePages() {
        bindBilling();
        MainActivity activity = start();
        assertEquals(240, ((ImageView) activity.findViewById(R.id.watch_ads)).getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.review).performClick();
        assertEquals("market://details?id=com.lorlatec.watchface.scifi",
                shadowOf(app()).getNextStartedActivity().getDataString());
        // The developer page is a web link, checked by its prefix only.
        activity.findViewById(R.id.more_apps).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void reviewWithNoStoreAppShowsToast() {
        bindBilling();
        MainActivity activity = start();
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // review click finds no store app and must show a toast instead.
        shadowOf(app()).checkActivities(true);
        activity.findViewById(R.id.review).performClick();
        assertEquals("No store app found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goProFromLauncherAndSettingsOpensProStorePage() {
        bindBilling();
        // The same pro store page must open from the launcher's button and from the settings
        // page's Go pro row, which is tapped through its button.
        Robolectric.buildActivity(LauncherActivity.class).setup().get().findViewById(R.id.go_pro_button).performClick();
        assertEquals("market://details?id=com.lorlatec.watchface.scifipro",
                shadowOf(app()).getNextStartedActivity().getDataString());

        touchRowButton(start(), GO_PRO);
        assertEquals("market://details?id=com.lorlatec.watchface.scifipro",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingChangesAreStoredAndCommitted() {
        // Bought first, since the setting rows would otherwise be locked and ignore the clicks.
        bindBilling().markBought(SKU);
        MainActivity activity = start();

        clickRow(activity, TEMPERATURE);
        // Item 1 of the temperature dialog must come out as CELSIUS in the store and as "cels" in
        // the committed map.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        clickRow(activity, CIRCLE_COLOR);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        // The checks compare with picker.getColor() rather than this literal, so they hold
        // whatever colour the picker ends up with.
        picker.setColor(0xFF2040A0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A plain click on the parallax row must turn parallax mode on.
        clickRow(activity, PARALLAX);

        // Each change is checked twice, once in the local settings store and once in the committed
        // /settings map under its value_ key.
        assertEquals(TemperatureFormat.CELSIUS, settings().getTemperatureFormat(null));
        assertEquals(picker.getColor(), settings().getCircleColor());
        assertTrue(settings().getParallaxMode());
        DataMap committed = committedSettings();
        assertEquals("cels", committed.getString("value_temper_kind"));
        assertEquals(picker.getColor(), committed.getInt("value_circle_color"));
        assertTrue(committed.getBoolean("value_parallax_mode"));
    }

    @Test
    public void purchaseUnlocksSettingsAndIsSaved() {
        bindBilling();
        MainActivity activity = start();
        assertUnlocked(activity, false);

        // The store app's answer to the purchase flow.
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}"));
        // Request code 1002, RESPONSE_CODE 0 and purchase data naming SKU must unlock all six rows
        // and lock Upgrade. The purchase must be saved locally and committed as value_purchased.
        idle();
        assertUnlocked(activity, true);
        assertTrue(settings().getPurchased());
        assertTrue(committedSettings().getBoolean("value_purchased"));
    }

    @Test
    public void productBoughtEarlierUnlocksAtLoadAndIsSaved() {
        // A product already owned when billing loads must unlock the rows at start with no
        // purchase flow, and be saved both ways.
        bindBilling().markBought(SKU);
        assertUnlocked(start(), true);
        assertTrue(settings().getPurchased());
        assertTrue(committedSettings().getBoolean("value_purchased"));
    }

    @Test
    public void upgradeWithNoProductLoadedShowsNoNetwork() {
        // The billing service cannot be bound, so no product is loaded and the rows stay locked.
        // Tapping Upgrade must then show the no-network toast.
        shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        MainActivity activity = start();
        assertUnlocked(activity, false);
        touchRowButton(activity, UPGRADE);
        assertEquals("No network!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingErrorResponseShowsReadableMessage() {
        bindBilling();
        MainActivity activity = start();
        // An error code with no purchase data must show an alert whose message is the readable
        // text for 7.
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        idle();
        assertEquals("Item is already owned",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
