package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play services' Wearable DataApi. The phone side and the watch side are one
 * app in one process, so the data layer is one store of data items per application, shared by all
 * its GoogleApiClients. putDataItem keeps the item under its path and hands a TYPE_CHANGED event to
 * the app's listener services, as Play services does on both ends of a connection.
 */
public final class DataApi {

    /*_______________TYPES________________*/
    public interface DataItemResult extends Result {
    }

    /*_______________FIELDS______________*/
    /**
     * Data items by path, per application context.
     */
    private final WeakHashMap<Context, HashMap<String, DataItem>> mItems = new WeakHashMap<>();

    /*___________________CONSTRUCTORS_______________*/
    DataApi() {
    }

    /*__________________PRIVATE METHODS_____________*/
    private HashMap<String, DataItem> getItems(final Context context) {
        HashMap<String, DataItem> items = mItems.get(context);
        if (items == null) {
            items = new HashMap<>();
            mItems.put(context, items);
        }
        return items;
    }

    /*_______________PUBLIC METHODS________________*/
    public PendingResult<DataItemBuffer> getDataItems(final GoogleApiClient client, final Uri uri) {
        DataItem item;
        synchronized (mItems) {
            // Only the uri's path is matched; Play services also matches its node.
            item = getItems(client.getContext()).get(uri.getPath());
        }
        return new PendingResult<>(new DataItemBuffer(
                item != null ? Collections.singletonList(item) : Collections.<DataItem>emptyList()));
    }

    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client, final PutDataRequest request) {
        final Uri uri = new Uri.Builder()
                .scheme("wear")
                .authority(NodeApi.LOCAL_NODE_ID)
                .path(request.getPath())
                .build();
        final DataItem item = new DataItem(uri, request.getData());
        synchronized (mItems) {
            getItems(client.getContext()).put(request.getPath(), item);
        }
        // An event goes out even when the data is unchanged; Play services sends none then.
        WearableListenerService.dispatch(client.getContext(), new WearableListenerService.Event() {
            @Override public void deliverTo(final WearableListenerService service) {
                ArrayList<DataEvent> events = new ArrayList<>();
                events.add(new DataEvent(DataEvent.TYPE_CHANGED, item));
                service.onDataChanged(new DataEventBuffer(events));
            }
        });
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }
}
