/*
 * Holds one store per data path in a process-wide instance and routes Data API items to them.
 * Changes from the listener service, or items from a fetched DataItemBuffer, are grouped by the
 * path of each item's URI. Each group goes in one batch to the store registered for exactly that
 * path, and items for unregistered paths are dropped. reloadAll asks every registered store to
 * reload on its own.
 */
package com.lorlatec.watchface.library.model.datastores;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataItemStoreContainer {

    /*_____________CONSTANTS__________*/
    private static final String TAG = DataItemStore.TAG + "." + DataItemStoreContainer.class.getSimpleName();

    /*________________FIELDS____________________*/
    private final HashMap<String, DataItemStore> mStores;

    /*_______________SINGLETON______________*/
    private static DataItemStoreContainer sInstance;

    /*______________CONSTRUCTORS_____________*/
    public DataItemStoreContainer() {
        mStores = new HashMap<>();
    }

    /*__________STATIC METHODS_____________*/
    private static void addItem(final String path, final DataItem dataItem, final HashMap<String, List<DataItem>> dataItems) {
        // Creates the list for a path on first use, so items keep their arrival order within each
        // path.
        List<DataItem> items = dataItems.get(path);
        if (items == null) {
            items = new ArrayList<>();
            dataItems.put(path, items);
        }
        items.add(dataItem);
    }

    public static DataItemStoreContainer getInstance() {
        // Builds the instance on the first call; the class lock keeps two racing threads from each
        // creating one.
        if (sInstance == null) {
            synchronized (DataItemStoreContainer.class) {
                if (sInstance == null) {
                    sInstance = new DataItemStoreContainer();
                }
            }
        }
        return sInstance;
    }

    /*__________PRIVATE METHODS_____________*/
    private void updateStores(final HashMap<String, List<DataItem>> dataItems) {
        // Each store gets all of its items in one onNewDataMaps call, so it saves and notifies
        // once per buffer rather than once per item.
        Iterator<Map.Entry<String, List<DataItem>>> iterator = dataItems.entrySet().iterator();
        while (iterator.hasNext()) {
            // Add data to registered stores
            Map.Entry<String, List<DataItem>> entry = iterator.next();
            DataItemStore store = getStore(entry.getKey());
            if (store != null) {
                Log.d(TAG, "  Updating store: " + store.getClass().getSimpleName());
                store.onNewDataMaps(entry.getValue());
            }
        }
    }

    /*____________PUBLIC METHODS_____________*/

    public void addStore(final DataItemStore store) {
        if (store != null) {
            // A second store with the same path is refused with IllegalArgumentException; a null
            // store is ignored.
            if (mStores.containsKey(store.getPath())) {
                throw new IllegalArgumentException(String.format(Locale.US, "Store %s already exist.", store.getPath()));
            }
            mStores.put(store.getPath(), store);
        }
    }

    public DataItemStore getStore(final String path) {
        return mStores.get(path);
    }

    public void reloadAll(final GoogleApiClient client) {
        // Each reload runs its own background load and Data API query, so stores finish in no set
        // order.
        Iterator<DataItemStore> iterator = mStores.values().iterator();
        while (iterator.hasNext()) {
            final DataItemStore store = iterator.next();
            store.reload(client);
        }
    }

    void updateStores(final DataEventBuffer result) {
        HashMap<String, List<DataItem>> dataItems = new HashMap<>();
        for (DataEvent event : result) {
            Log.d(TAG, "  Event type: " + event.getType());
            // Other event types are skipped, so deleting an item remotely leaves the stores'
            // values in place.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                DataItem item = event.getDataItem();
                String path = item.getUri().getPath();
                Log.d(TAG, "  Event path: " + path);

                addItem(path, item, dataItems);
            }
        }
        updateStores(dataItems);
    }

    /**
     * The buffer is closed here after the merge, so callers must not use it afterwards.
     */
    void updateStores(final DataItemBuffer result) {
        HashMap<String, List<DataItem>> dataItems = new HashMap<>();
        Iterator<DataItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            DataItem item = iterator.next();
            addItem(item.getUri().getPath(), item, dataItems);
        }
        updateStores(dataItems);

        // Closed here, once the stores have merged the items.
        result.close();
    }

}
