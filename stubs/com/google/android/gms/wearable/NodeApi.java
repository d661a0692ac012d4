package com.google.android.gms.wearable;

import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' Wearable NodeApi. Phone and watch are this one device, so it
 * is the one connected node.
 */
public final class NodeApi {

    /*_______________TYPES________________*/
    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    /*________________CONSTANTS_______________*/
    /**
     * The id of this device's node, taken from its device name.
     */
    static final String LOCAL_NODE_ID = Integer.toHexString(String.valueOf(Build.DEVICE).hashCode());

    /*___________________CONSTRUCTORS_______________*/
    NodeApi() {
    }

    /*_______________PUBLIC METHODS________________*/
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(final GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override public List<Node> getNodes() {
                // Lists this device as the one node; Play services lists only other devices.
                return Collections.singletonList(new Node(LOCAL_NODE_ID));
            }

            @Override public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }
}
