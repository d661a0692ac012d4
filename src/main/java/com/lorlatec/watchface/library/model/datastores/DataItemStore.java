/*
 * Keeps a typed key-value map that is mirrored both to the Wearable Data API, under the path a
 * subclass supplies, and to a private file named after that path. Subclasses write through the
 * protected put methods, which only change memory and stamp each key with a change time and a type
 * code; commit then sends the whole map and saves the file. Remote items and the local file are
 * merged key by key, and the later change time wins. Listeners are told on the main thread after
 * each merge, or when notifyStoreUpdated is called. One lock on the store guards the map for puts,
 * gets, merges and file writes.
 */
package com.lorlatec.watchface.library.model.datastores;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public abstract class DataItemStore {

    /*_______________TYPES________________*/
    public interface DataItemStoreListener {
        /**
         * Runs on the main thread; localChange is true when notifyStoreUpdated triggered the call
         * and false after remote items were merged.
         */
        void onDataItemStoreUpdated(boolean localChange);
    }

    /**
     * Type codes written under the type_ entry beside each value by the matching put method, e.g.
     * putFloat stores FLOAT (8); a merge keeps or drops them together with their value.
     */
    public class DataType
    {
        public static final int NOT_SET = -1;
        public static final int ASSET = 1;
        public static final int BOOLEAN = 2;
        public static final int BYTE = 3;
        public static final int BYTE_ARRAY = 4;
        public static final int DATA_MAP = 5;
        public static final int DATA_MAP_ARRAY_LIST = 6;
        public static final int DOUBLE = 7;
        public static final int FLOAT = 8;
        public static final int FLOAT_ARRAY = 9;
        public static final int INT = 10;
        public static final int INTEGER_ARRAY_LIST = 11;
        public static final int LONG = 12;
        public static final int LONG_ARRAY = 13;
        public static final int STRING = 14;
        public static final int STRING_ARRAY = 15;
        public static final int STRING_ARRAY_LIST = 16;
    }

    /*________________CONSTANTS_______________*/
    private static final String PREFIX_VALUE = "value_";
    /**
     * Every logical key K is held as three map entries: value_K holds the value, date_K the
     * wall-clock milliseconds of its last put or remove, and type_K the DataType code. For K =
     * "color" these are value_color, date_color and type_color.
     */
    private static final String PREFIX_DATE_CHANGED = "date_";
    private static final String PREFIX_DATA_TYPE = "type_";

    static final String TAG = DataItemStore.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Lets removeForAllPrefixes drop all three entries of one logical key together, so a merge
     * never pairs a value with another copy's date or type.
     */
    private final static String[] ALL_PREFIXES = new String[]{
            PREFIX_VALUE, PREFIX_DATE_CHANGED, PREFIX_DATA_TYPE
    };

    /*_______________FIELDS______________*/
    private final DataMap mDataMap;
    /**
     * Copy-on-write, so listeners may register or unregister from any thread, even while
     * notifyListeners is iterating; adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<DataItemStoreListener> mListeners;
    /**
     * Bound to the main looper so notifications run on the main thread, whichever thread did the
     * merge.
     */
    private final Handler mMainThreadHandler;

    private Context mContext;
    /**
     * Set to true by the public constructor; when false, loadMapLocally reads nothing and
     * saveMapLocallySynchronously writes nothing.
     */
    private boolean mSaveMapLocally;

    /*___________________CONSTRUCTORS_______________*/
    public DataItemStore(final Context context) {
        this(context, true);
    }

    private DataItemStore(final Context context, final boolean saveMapLocally) {
        mDataMap = new DataMap();
        mListeners = new CopyOnWriteArraySet<>();
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mContext = context;
        mSaveMapLocally = saveMapLocally;
    }

    /*__________________PRIVATE METHODS_____________*/
    private Collection<String> filterKeys(final Collection<String> keys, final String prefix) {
        // Changes the given collection in place and returns that same object, so callers must pass
        // a collection they can spare.
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            // Remove keys that do not match prefix
            String key = iterator.next();
            if (!key.startsWith(prefix)) {
                iterator.remove();
            }
        }
        return keys;
    }

    /**
     * Drops the first character of the path, e.g. "/settings" gives "store_settings"; getPath must
     * return at least one character or substring throws.
     */
    private String getFileName() {
        String path = getPath();
        return "store_" + path.substring(1, path.length());
    }

    /**
     * Reads the saved file on a new thread and merges it into the map; an empty file is skipped
     * without merging. Then it runs receiver on that same thread.
     */
    private void loadMapLocally(final Runnable receiver) {
        new Thread(receiver) {
            @Override public void run() {
                if (mSaveMapLocally) {
                    try (FileInputStream input = mContext.openFileInput(getFileName())) {
                        byte[] byteArray = IOUtils.toByteArray(input);
                        if (byteArray != null && byteArray.length > 0) {
                            DataMap dataMap = DataMap.fromByteArray(byteArray);
                            mergeNewMap(dataMap);
                        }
                    } catch (FileNotFoundException e) {
                        Log.w(TAG, e);
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    } finally {
                        // In finally, so reload still queries the Data API when no file exists yet
                        // or the read failed.
                        receiver.run();
                    }
                }
            }
        }.start();
    }

    /**
     * For each logical key, the copy with the later date_ entry wins. With local date_color=100
     * and incoming 200, the three local entries are removed and the incoming ones are copied in.
     * With local 300 against incoming 200, the incoming entries are dropped and the local ones
     * kept. Equal dates keep the local copy. A key missing locally counts as date 0, so an
     * incoming key with a positive date is taken.
     */
    private synchronized void mergeNewMap(final DataMap newMap) {
        if (newMap != null) {
            // Copied because filterKeys removes entries from the collection it is given.
            Set<String> allKeys = new HashSet<>(newMap.keySet());
            Collection<String> dateKeys = filterKeys(allKeys, PREFIX_DATE_CHANGED);

            for (String dateKey : dateKeys) {
                String valueKey = removePrefixFromKey(dateKey, PREFIX_DATE_CHANGED);
                long oldDate = mDataMap.getLong(dateKey, 0);
                long newDate = newMap.getLong(dateKey, 0);

                if (oldDate < newDate) {
                    removeForAllPrefixes(valueKey, mDataMap);
                } else {
                    removeForAllPrefixes(valueKey, newMap);
                }
            }
            // Incoming entries without a date_ key are not compared and overwrite local entries of
            // the same name.
            mDataMap.putAll(newMap);
        }
    }

    /**
     * Returns the key unchanged when either argument is null or the prefix does not match;
     * "date_color" with "date_" gives "color".
     */
    private String removePrefixFromKey(final String key, final String prefix) {
        if (key != null && prefix != null && key.startsWith(prefix)) {
            return key.substring(prefix.length());
        }
        return key;
    }

    private DataMap removeForAllPrefixes(final String key, final DataMap map) {
        if (map != null) {
            for (int i = 0; i < ALL_PREFIXES.length; i++) {
                final String prefix = ALL_PREFIXES[i];
                map.remove(prefix + key);
            }
        }
        return map;
    }

    /**
     * Posts rather than calls, so the caller returns before listeners run, and listeners see the
     * map as it is when the post executes.
     */
    private void notifyListeners(final boolean localChange) {
        mMainThreadHandler.post(new Runnable() {
            @Override public void run() {
                for (DataItemStoreListener listener : mListeners) {
                    listener.onDataItemStoreUpdated(localChange);
                }
            }
        });
    }

    /**
     * This stamp is what mergeNewMap compares: a put stamped 1000 ms beats a remote copy stamped
     * 900.
     */
    private void saveChangeDate(final String key) {
        mDataMap.putLong(PREFIX_DATE_CHANGED + key, System.currentTimeMillis());
    }

    private void saveDataType(final String key, final int dataType) {
        mDataMap.putInt(PREFIX_DATA_TYPE + key, dataType);
    }

    /**
     * Returns at once. The file gets the map as it is when the new thread takes the lock, which
     * may include puts made after this call, and write errors are only logged.
     */
    private void saveMapLocally(final DataMap map) {
        new Thread() {
            @Override public void run() {
                try {
                    // Locks the store, so the map is read while no put or merge runs and the
                    // file writes are serialized.
                    synchronized (DataItemStore.this) {
                        final byte[] byteArray = map.toByteArray();
                        // MODE_PRIVATE replaces the previous file rather than appending, so the
                        // file holds exactly one serialized map.
                        try (FileOutputStream output = mContext.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
                            IOUtils.write(byteArray, output);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.w(TAG, e);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }.start();
    }

    /**
     * Same write as saveMapLocally but on the calling thread, so the file is complete on return;
     * it waits while another thread holds the store's lock.
     */
    private void saveMapLocallySynchronously(final DataMap map) {
        if (mSaveMapLocally) {
            synchronized (this) {
                try {
                    final byte[] byteArray = map.toByteArray();
                    try (FileOutputStream output = mContext.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
                        IOUtils.write(byteArray, output);
                    }
                } catch (FileNotFoundException e) {
                    Log.w(TAG, e);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /*_______________PUBLIC METHODS________________*/
    public void commit(final GoogleApiClient client) {
        // Sends the whole map, date_ and type_ entries included, so the receiving side can merge
        // by change time; the Data API result is only logged.
        Log.d(TAG, "Committing store: " + getPath());
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(getPath());
        dataMapRequest.getDataMap().putAll(mDataMap);
        Wearable.DataApi.putDataItem(client, dataMapRequest.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override public void onResult(final DataApi.DataItemResult result) {
                        if (!result.getStatus().isSuccess()) {
                            Log.w(TAG, "Error while saving store (" + getPath() + "): " + result.getStatus().getStatusMessage());
                        } else {
                            Log.d(TAG, "Commit successful: " +  getPath());
                        }
                    }
                });

        // Saved at once, before the Data API result arrives, so the file holds the local edits
        // even if the put later fails.
        saveMapLocally(mDataMap);
    }

    /**
     * Blocks the calling thread for up to 10 seconds; the Play services PendingResult does not
     * allow await on the main thread, so call this from a worker. A timeout comes back as a
     * non-success status and is logged like any failure, and the file is still saved.
     */
    public void commitSynchronously(final GoogleApiClient client) {
        Log.d(TAG, "Committing store: " + getPath());
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(getPath());
        dataMapRequest.getDataMap().putAll(mDataMap);
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, dataMapRequest.asPutDataRequest())
                .await(10, TimeUnit.SECONDS);
        if (!result.getStatus().isSuccess()) {
            Log.w(TAG, "Error while saving store (" + getPath() + "): " + result.getStatus().getStatusMessage());
        } else {
            Log.d(TAG, "Commit successful: " +  getPath());
        }
        saveMapLocally(mDataMap);
    }

    /**
     * Looks only at the value_ entry, so a removed key reads as absent even though its date_ and
     * type_ entries remain.
     */
    protected synchronized boolean containsKey(final String key) {
        return mDataMap.containsKey(PREFIX_VALUE + key);
    }

    protected synchronized Object get(final String key) {
        return mDataMap.get(PREFIX_VALUE + key);
    }

    protected Asset getAsset(final String key) {
        return mDataMap.getAsset(PREFIX_VALUE + key);
    }

    protected synchronized boolean getBoolean(final String key) {
        return mDataMap.getBoolean(PREFIX_VALUE + key);
    }

    /**
     * Getters with a default return it when no value_ entry exists for the key.
     */
    protected synchronized boolean getBoolean(final String key, final boolean defaultValue) {
        return mDataMap.getBoolean(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized byte getByte(final String key) {
        return mDataMap.getByte(PREFIX_VALUE + key);
    }

    protected synchronized byte getByte(final String key, final byte defaultValue) {
        return mDataMap.getByte(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized byte[] getByteArray(final String key) {
        return mDataMap.getByteArray(PREFIX_VALUE + key);
    }

    protected synchronized DataMap getDataMap(final String key) {
        return mDataMap.getDataMap(PREFIX_VALUE + key);
    }

    protected synchronized ArrayList<DataMap> getDataMapArrayList(final String key) {
        return mDataMap.getDataMapArrayList(PREFIX_VALUE + key);
    }

    protected synchronized double getDouble(final String key) {
        return mDataMap.getDouble(PREFIX_VALUE + key);
    }

    protected synchronized double getDouble(final String key, final double defaultValue) {
        return mDataMap.getDouble(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized float getFloat(final String key) {
        return mDataMap.getFloat(PREFIX_VALUE + key);
    }

    protected synchronized float getFloat(final String key, final float defaultValue) {
        return mDataMap.getFloat(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized float[] getFloatArray(final String key) {
        return mDataMap.getFloatArray(PREFIX_VALUE + key);
    }

    protected synchronized int getInt(final String key) {
        return mDataMap.getInt(PREFIX_VALUE + key);
    }

    protected synchronized int getInt(final String key, final int defaultValue) {
        return mDataMap.getInt(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized ArrayList<Integer> getIntegerArrayList(final String key) {
        return mDataMap.getIntegerArrayList(PREFIX_VALUE + key);
    }

    protected synchronized long getLong(final String key) {
        return mDataMap.getLong(PREFIX_VALUE + key);
    }

    protected synchronized long getLong(final String key, final long defaultValue) {
        return mDataMap.getLong(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized long[] getLongArray(final String key) {
        return mDataMap.getLongArray(PREFIX_VALUE + key);
    }

    protected synchronized String getString(final String key) {
        return mDataMap.getString(PREFIX_VALUE + key);
    }

    protected synchronized String getString(final String key, final String defaultValue) {
        return mDataMap.getString(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized String[] getStringArray(final String key) {
        return mDataMap.getStringArray(PREFIX_VALUE + key);
    }

    protected synchronized ArrayList<String> getStringArrayList(final String key) {
        return mDataMap.getStringArrayList(PREFIX_VALUE + key);
    }

    /**
     * Puts and removes never notify on their own; this call tells listeners about local edits,
     * with localChange true.
     */
    public void notifyStoreUpdated() {
        notifyListeners(true);
    }

    /**
     * Saves and notifies even for a null map, in which case nothing is merged.
     */
    void onNewDataMap(final DataMap newMap) {
        if (newMap != null) {
            mergeNewMap(newMap);
        }
        saveMapLocally(mDataMap);
        notifyListeners(false);
    }

    /**
     * Merges every item first, then saves once and notifies once with localChange false, so
     * listeners see the whole batch at once. Closing the buffer the items come from is left to the
     * caller.
     */
    void onNewDataMaps(final Iterable<DataItem> dataItems) {
        for (DataItem dataItem : dataItems) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
            if (dataMapItem != null) {
                mergeNewMap(dataMapItem.getDataMap());
            }
        }
        saveMapLocally(mDataMap);
        notifyListeners(false);
    }

    /**
     * Each put writes the value, then stamps date_ with the current time and type_ with the code,
     * all under the store lock, so a merge or save never sees a value without its date. Puts
     * change memory only; commit sends and saves them.
     */
    protected synchronized void putAsset(final String key, final Asset value) {
        mDataMap.putAsset(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.ASSET);
    }

    protected synchronized void putBoolean(final String key, final boolean value) {
        mDataMap.putBoolean(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.BOOLEAN);
    }

    protected synchronized void putByte(final String key, final byte value) {
        mDataMap.putByte(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.BYTE);
    }

    protected synchronized void putByteArray(final String key, final byte[] value) {
        mDataMap.putByteArray(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.BYTE_ARRAY);
    }

    protected synchronized void putDataMap(final String key, final DataMap value) {
        mDataMap.putDataMap(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.DATA_MAP);
    }

    protected synchronized void putDataMapArrayList(final String key, final ArrayList<DataMap> value) {
        mDataMap.putDataMapArrayList(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.DATA_MAP_ARRAY_LIST);
    }

    protected synchronized void putDouble(final String key, final double value) {
        mDataMap.putDouble(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.DOUBLE);
    }

    protected synchronized void putFloat(final String key, final float value) {
        mDataMap.putFloat(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.FLOAT);
    }

    protected synchronized void putFloatArray(final String key, final float[] value) {
        mDataMap.putFloatArray(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.FLOAT_ARRAY);
    }

    protected synchronized void putInt(final String key, final int value) {
        mDataMap.putInt(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.INT);
    }

    protected synchronized void putIntegerArrayList(final String key, final ArrayList<Integer> value) {
        mDataMap.putIntegerArrayList(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.INTEGER_ARRAY_LIST);
    }

    protected synchronized void putLong(final String key, final long value) {
        mDataMap.putLong(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.LONG);
    }

    protected synchronized void putLongArray(final String key, final long[] value) {
        mDataMap.putLongArray(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.LONG_ARRAY);
    }

    protected synchronized void putString(final String key, final String value) {
        mDataMap.putString(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.STRING);
    }

    protected synchronized void putStringArray(final String key, final String[] value) {
        mDataMap.putStringArray(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.STRING_ARRAY);
    }

    protected synchronized void putStringArrayList(final String key, final ArrayList<String> value) {
        mDataMap.putStringArrayList(PREFIX_VALUE + key, value);
        saveChangeDate(key);
        saveDataType(key, DataType.STRING_ARRAY_LIST);
    }

    /**
     * Must stay the same for the store's lifetime: it names the Data API item, the URI reload
     * queries and the local file. DataItemStoreContainer keys stores by it and rejects a second
     * store with the same path.
     */
    public abstract String getPath();

    public void registerListener(final DataItemStoreListener l) {
        mListeners.add(l);
    }

    /**
     * Loads the local file first and only then queries the Data API, so a remote item with a later
     * change time overrides the file while older remote copies are dropped by the merge. The URI
     * has scheme wear and no host, which asks for items at this path from any node.
     */
    public void reload(final GoogleApiClient client) {
        loadMapLocally(new Runnable() {
            @Override public void run() {
                final Uri uri = new Uri.Builder()
                        .scheme("wear")
                        .path(getPath())
                        .build();
                Wearable.DataApi.getDataItems(client, uri)
                        .setResultCallback(new ResultCallback<DataItemBuffer>() {
                            @Override
                            public void onResult(final DataItemBuffer result) {
                                if (result.getStatus().isSuccess()) {
                                    onNewDataMaps(result);
                                    Log.d(TAG, "Reload successful: " + getPath());
                                } else {
                                    Log.w(TAG, "Error while reloading store (" + getPath() + "): " + result.getStatus().getStatusMessage());
                                }
                                // Closed on success and failure alike.
                                result.close();
                            }
                        });
            }
        });
    }

    /**
     * Removes only the value_ entry but restamps date_, so the removal is newer than older remote
     * copies and the merge drops them instead of restoring the value.
     */
    protected synchronized Object remove(final String key) {
        Object object = mDataMap.remove(PREFIX_VALUE + key);
        saveChangeDate(key);
        return object;
    }

    public void unregisterListener(final DataItemStoreListener l) {
        mListeners.remove(l);
    }
}
