/*
 * Receives Wearable data-layer changes and passes each successful DataEventBuffer to the shared
 * DataItemStoreContainer, which routes the changed items to the store registered for their path.
 * Failed buffers and incoming messages are only logged.
 */
package com.lorlatec.watchface.library.model.datastores;

import android.util.Log;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataItemListenerService extends WearableListenerService {

    /*_________________________CONSTANTS______________________________*/
    private static final String TAG = DataItemStore.TAG + "." + DataItemListenerService.class.getSimpleName();

    /*___________________________OVERRIDDEN METHODS________________*/
    @Override public void onDataChanged(final DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Log.d(TAG, "Received new DataEventBuffer...");

        // On a failed status nothing is merged, so every store keeps its current values until a
        // later change or reload.
        if (dataEvents.getStatus().isSuccess()) {
            Log.d(TAG, "    ...success.");
            DataItemStoreContainer.getInstance().updateStores(dataEvents);
        } else {
            Log.w(TAG, "    ...error while receiving store: " + dataEvents.getStatus().getStatusMessage());
        }
    }

    @Override public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        if (messageEvent != null) {
            Log.d(TAG, "Received message with path: " + messageEvent.getPath());
        }
    }
}
