// Stand-in for Google Play Services' MessageEvent: a message that the data layer hands to a
// WearableListenerService.
package com.google.android.gms.wearable;

public interface MessageEvent {

    String getPath();

    byte[] getData();
}
