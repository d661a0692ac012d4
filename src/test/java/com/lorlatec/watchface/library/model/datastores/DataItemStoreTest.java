/*
 * Checks the data item stores. A data layer change reaches only the store for its path, and a
 * commit pushes value, date and type and comes back to the listeners on the main thread. A saved
 * file restores a new store, a merge keeps the newer entry of each key, a removal beats older
 * values, and the container refuses a second store on a path. The shared listener records each
 * localChange flag it receives.
 */
package com.lorlatec.watchface.library.model.datastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.lorlatec.watchface.AppTestCase;
import com.lorlatec.watchface.library.model.AndroidWearApplication;
import com.lorlatec.watchface.library.model.BaseDataItemStore;
import com.lorlatec.watchface.scifi.WatchApplication;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Stores, their data layer listener, the merge, file and container rules. */
public class DataItemStoreTest extends AppTestCase {
    /** localChange of each call the store's listeners got, all on the main thread. */
    private final ArrayList<Boolean> mUpdates = new ArrayList<>();
    /**
     * The looper check makes any call from a thread other than the main one throw.
     */
    private final DataItemStore.DataItemStoreListener mListener = localChange -> {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        mUpdates.add(localChange);
    };

    private static GoogleApiClient client() {
        return new GoogleApiClient.Builder(app()).build();
    }

    private static BaseDataItemStore weather() {
        return AndroidWearApplication.getInstance().getWeatherStore();
    }

    /** A null map only saves and notifies. */
    private static void merge(DataItemStore store, DataMap map) {
        store.onNewDataMap(map);
    }

    /**
     * Each key travels as three entries, value_, date_ and type_, and the type says how the value
     * is read.
     */
    private static DataMap temperature(double value, long date) {
        DataMap map = new DataMap();
        map.putDouble("value_temperature", value);
        map.putLong("date_temperature", date);
        map.putInt("type_temperature", DataItemStore.DataType.DOUBLE);
        return map;
    }

    @Test
    public void dataLayerChangeReachesOnlyTheStoreOfItsPath() {
        weather().registerListener(mListener);
        // A listener on the settings store fails at once if the change leaks to it.
        WatchApplication.getInstance().getSettingsStore().registerListener(local -> fail("settings store told"));
        // /nobody has no store, so its item has to be ignored without error.
        for (String path : new String[] {"/weather", "/nobody"}) {
            PutDataMapRequest request = PutDataMapRequest.create(path);
            request.getDataMap().putAll(temperature(300, System.currentTimeMillis()));
            Wearable.DataApi.putDataItem(client(), request.asPutDataRequest());
        }
        idle();
        assertEquals(300, weather().getTemperature(), 0);
        // Exactly one call, with localChange false, because the change came from the data layer.
        assertEquals(Arrays.asList(false), mUpdates);
    }

    @Test
    public void commitPushesValueDateAndTypeAndListenersHearOnMainThread() {
        long before = System.currentTimeMillis();
        weather().registerListener(mListener);
        // Setting alone pushes nothing; commit writes the store to the data layer.
        weather().setCity("Here");
        weather().commit(client());
        idle();

        Uri uri = new Uri.Builder().scheme("wear").path("/weather").build();
        DataMap pushed = DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(client(), uri)
                .await(1, TimeUnit.SECONDS).iterator().next()).getDataMap();
        assertEquals("Here", pushed.getString("value_city"));
        assertTrue(pushed.getLong("date_city") >= before);
        assertEquals(DataItemStore.DataType.STRING, pushed.getInt("type_city"));
        // The item came back from the data layer to the store, which told its listener.
        assertEquals(Arrays.asList(false), mUpdates);
    }

    @Test
    public void savedFileIsReloadedByANewStore() throws InterruptedException {
        weather().setCity("Here");
        merge(weather(), null);
        // store_weather is the file the weather store saves to. The save ends off the test thread,
        // so the loop polls for up to 5 s (500 × 10 ms) for the file to become non-empty.
        File file = app().getFileStreamPath("store_weather");
        for (int i = 0; i < 500 && file.length() == 0; i++) {
            Thread.sleep(10);
        }

        // A new store on the same path reads that file on reload.
        BaseDataItemStore reloaded = new BaseDataItemStore(app());
        reloaded.registerListener(mListener);
        reloaded.reload(client());
        // reload ends on another thread, and idle lets the listener's main-thread call run.
        for (int i = 0; i < 500 && mUpdates.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Here", reloaded.getCity());
        // Then the data layer was asked, and the listener told.
        assertEquals(Arrays.asList(false), mUpdates);
    }

    @Test
    public void mergeKeepsTheNewerEntryOfEachKey() {
        BaseDataItemStore store = new BaseDataItemStore(app());
        store.setTemperature(280);
        store.setCity("Here");
        // The incoming temperature is dated 1 ms after the epoch, older than the local one set
        // just now, so 280 stays.
        DataMap incoming = temperature(300, 1);
        incoming.putString("value_city", "There");
        // The incoming city is dated a minute ahead, newer than the local one, so There wins.
        incoming.putLong("date_city", System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS);
        // No local entry: any date wins.
        incoming.putString("value_condition", "Rain");
        incoming.putLong("date_condition", 1);

        merge(store, incoming);
        assertEquals(280, store.getTemperature(), 0);
        assertEquals("There", store.getCity());
        assertEquals("Rain", store.getCondition());
    }

    @Test
    public void removalWinsOverAValueOlderThanIt() {
        BaseDataItemStore store = new BaseDataItemStore(app());
        merge(store, temperature(280, 1000));
        // The removal is newer than the value dated 2000 merged next, so that merge cannot bring
        // the temperature back.
        store.clearTemperature();
        assertFalse(store.containsTemperature());

        merge(store, temperature(300, 2000));
        assertFalse(store.containsTemperature());
    }

    @Test
    public void secondStoreOnAPathIsRefused() {
        DataItemStoreContainer container = AndroidWearApplication.getInstance().getStoreContainer();
        try {
            // This new store takes /weather, the path the app's weather store already holds.
            container.addStore(new BaseDataItemStore(app()));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Store /weather already exist.", e.getMessage());
        }
        // The refused add leaves the first store in place.
        assertSame(weather(), container.getStore("/weather"));
    }
}
