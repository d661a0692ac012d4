package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' Wearable MessageApi: a message sent to the one node (this
 * device) reaches the app's listener services as a MessageEvent.
 */
public final class MessageApi {

    /*_______________TYPES________________*/
    public interface SendMessageResult extends Result {
    }

    /*___________________CONSTRUCTORS_______________*/
    MessageApi() {
    }

    /*_______________PUBLIC METHODS________________*/
    public PendingResult<SendMessageResult> sendMessage(final GoogleApiClient client, final String nodeId,
                                                        final String path, final byte[] data) {
        // Ignores nodeId and data, which the real API delivers to that node.
        WearableListenerService.dispatch(client.getContext(), new WearableListenerService.Event() {
            @Override public void deliverTo(final WearableListenerService service) {
                service.onMessageReceived(new MessageEvent(path));
            }
        });
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }
}
