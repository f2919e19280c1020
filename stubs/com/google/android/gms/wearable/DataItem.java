// Stand-in for Google Play Services' DataItem: the bytes stored under a data layer path.
package com.google.android.gms.wearable;

public final class DataItem {

    private final byte[] data;

    DataItem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
