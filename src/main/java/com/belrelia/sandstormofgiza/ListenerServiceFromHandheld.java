/*
 * Wearable listener that passes each received message to the base WearableListenerService handler,
 * except messages whose path equals /WEATHER-CONCATENATION ignoring case, which it drops.
 */
package com.belrelia.sandstormofgiza;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerServiceFromHandheld extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Weather messages from the handheld are ignored here.
        if (!messageEvent.getPath().equalsIgnoreCase("/WEATHER-CONCATENATION")) {
            super.onMessageReceived(messageEvent);
        }

    }
}
