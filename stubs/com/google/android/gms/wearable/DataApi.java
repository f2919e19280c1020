// Stand-in for Google Play Services' DataApi. Data items are kept within this process, one store
// per application, so every client of the app reads what another stored; listeners of that store
// hear each change.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult {

        private final DataItem dataItem;

        DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        /** The stored item, or null when none is stored under the path. */
        public DataItem getDataItem() {
            return dataItem;
        }
    }

    private static final class Store {
        final Map<String, DataItem> items = new HashMap<>();
        final Set<DataListener> listeners = new LinkedHashSet<>();
    }

    private final Map<Context, Store> stores = new WeakHashMap<>();

    DataApi() {
    }

    private synchronized Store store(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        Store store = stores.get(app);
        if (store == null) {
            store = new Store();
            stores.put(app, store);
        }
        return store;
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        Store store = store(client);
        synchronized (store) {
            // Only the path is looked up, so the URI's host, which in Play Services names the node
            // that wrote the item, is ignored.
            return new PendingResult<>(new DataItemResult(store.items.get(uri.getPath())));
        }
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Store store = store(client);
        DataItem item = new DataItem(request.getData());
        List<DataListener> listeners;
        synchronized (store) {
            store.items.put(request.getPath(), item);
            listeners = new ArrayList<>(store.listeners);
        }
        // Listeners run on the putting thread before this returns, unlike Play Services, which
        // delivers data events on the main thread.
        for (DataListener listener : listeners) {
            listener.onDataChanged(new DataEventBuffer());
        }
        return new PendingResult<>(new DataItemResult(item));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        Store store = store(client);
        synchronized (store) {
            store.listeners.add(listener);
        }
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        Store store = store(client);
        synchronized (store) {
            store.listeners.remove(listener);
        }
    }
}
