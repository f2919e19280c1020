// Stand-in for Google Play Services' DataEventBuffer: what a DataListener hears when a data item
// changes. Its listener here only learns that the data changed.
package com.google.android.gms.wearable;

public final class DataEventBuffer {

    DataEventBuffer() {
    }
}
