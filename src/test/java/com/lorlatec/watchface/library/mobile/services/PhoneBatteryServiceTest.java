/*
 * Checks that the phone battery service puts the phone's battery level, as a fraction of one, into
 * the app's base data item store and the /weather data item. It sends at once on a first start and
 * on a restart with a null intent, and after that sends changes at most once per half hour. Each
 * test drives the service by hand through Robolectric and moves the host clock, which the
 * instrumented service reads.
 */
package com.lorlatec.watchface.library.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.mobile.AndroidWearMobileApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Phone battery. The service is instrumented so that its clock is the host's, which the
 * test moves on; the host clock first reads a day after the epoch.
 */
@Config(instrumentedPackages = "com.lorlatec.watchface.library.mobile.services")
public class PhoneBatteryServiceTest extends AppTestCase {

    @Before
    public void clockReadsADate() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
    }

    /**
     * The -1 passed here lies outside the 0 to 1 range of any level the tests send, so a missing
     * send cannot pass the float comparisons.
     */
    private static float levelSent() {
        return AndroidWearMobileApplication.getInstance().getBaseDataItemStore().getPhoneBatteryLevel(-1);
    }

    @Test
    public void firstStartSendsLevelAtOnce() {
        // The battery broadcast goes out before the service exists, so the service has to pick up
        // the current level when it starts rather than wait for a change.
        sendBattery(40);
        // The start and update-now intents the app sent at its first start.
        ServiceController<PhoneBatteryService> service = Robolectric
                .buildService(PhoneBatteryService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // The second queued intent goes to the same service instance with a new start id, 2, and
        // the level is checked only after both have run.
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        assertEquals(0.4f, levelSent(), 1e-6f);

        GoogleApiClient client = new GoogleApiClient.Builder(app()).build();
        Uri uri = new Uri.Builder().scheme("wear").path("/weather").build();
        assertEquals(0.4f, DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(client, uri)
                .await(1, TimeUnit.SECONDS).iterator().next()).getDataMap().getFloat("value_phone_battery"), 1e-6f);
    }

    /** The system restarts a killed sticky service with a null intent; turning updates off then stops it. */
    @Test
    public void restartWithNullIntentSendsLevelAndStopsCleanly() {
        sendBattery(40);
        ServiceController<PhoneBatteryService> service = Robolectric.buildService(PhoneBatteryService.class).create();
        // onStartCommand is called directly because the controller's startCommand would pass the
        // controller's own intent instead of null.
        service.get().onStartCommand(null, 0, 1);
        assertEquals(0.4f, levelSent(), 1e-6f);
        // The test passes only if the teardown after a null start throws nothing.
        service.destroy();
    }

    @Test
    public void levelChangesAreSentAtMostEveryHalfHour() {
        sendBattery(40);
        Intent start = PhoneBatteryService.createStartIntent(app());
        Robolectric.buildService(PhoneBatteryService.class, start).create().startCommand(0, 1);
        assertEquals(0.4f, levelSent(), 1e-6f);

        // Twenty-nine minutes after the first send, the new 20 % level is held back and the store
        // keeps 0.4.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        sendBattery(20);
        // idle runs the main looper so the service's receiver handles the broadcast before the
        // assertion.
        idle();
        assertEquals(0.4f, levelSent(), 1e-6f);
        // Two more minutes make 31 since the first send, past the half hour, so the 30 % reading
        // goes through as 0.3.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        sendBattery(30);
        idle();
        assertEquals(0.3f, levelSent(), 1e-6f);
    }
}
