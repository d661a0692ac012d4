package com.lorlatec.watchface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;


import com.android.vending.billing.BillingStandIn;
import com.lorlatec.watchface.library.mobile.ui.ScaledDrawable;
import com.lorlatec.watchface.library.model.datastores.DataItemStoreContainer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Host side shared by the tests: the app is started by Robolectric from the manifest; this class
 * only plays the device (billing, battery, main looper) and clears the process-wide singletons that
 * would otherwise outlive the application of one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Application app() {
        // Robolectric creates a new application for each test, so it is fetched each time rather
        // than cached.
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the app posted to the main thread. */
    protected static void idle() {
        // Idles only the main looper. Work on other loopers needs its own idle, as Start does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the billing stand-in to bindService, as the store app would. */
    protected static BillingStandIn bindBilling() {
        BillingStandIn billing = new BillingStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    /** The sticky battery broadcast a device always has. */
    protected static void sendBattery(int level) {
        // Sticky, so a receiver registered later still gets the last level. Level 80 over scale
        // 100 reads as 80%.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    protected static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means this works on static fields only.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or renamed field into a test failure instead of a silent skip.
            throw new AssertionError(e);
        }
    }

    @After
    public void clearSingletons() {
        // Static fields outlive the per-test application, so without this clearing the next test
        // would get objects bound to an old application.
        setStatic(DataItemStoreContainer.class, "sInstance", null);
        setStatic(ScaledDrawable.class, "instance", null);
    }
}
