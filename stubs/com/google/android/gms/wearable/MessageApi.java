// Stand-in for Google Play Services' MessageApi. There is no paired phone here, so no node ever
// receives a message and every send answers with the "target node not connected" status.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface SendMessageResult {
        Status getStatus();
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(
            GoogleApiClient client, String nodeId, String path, byte[] data) {
        final Status status = new Status(TARGET_NODE_NOT_CONNECTED);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
