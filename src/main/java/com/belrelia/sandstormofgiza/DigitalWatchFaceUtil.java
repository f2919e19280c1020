package com.belrelia.sandstormofgiza;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the watch face config, a DataMap kept as one data item of the Wearable data
 * layer.
 */
public final class DigitalWatchFaceUtil {

    /** The config's data item path, the same as the path of the phone's config messages. */
    public static final String PATH_WITH_FEATURE = "/watch_face_config/Digital";

    public interface FetchConfigDataMapCallback {
        /** Receives the stored config, or an empty DataMap while none is stored. */
        void onConfigDataMapFetched(DataMap config);
    }

    private DigitalWatchFaceUtil() {
    }

    public static void fetchConfigDataMap(GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        Uri uri = new Uri.Builder().scheme("wear").path(PATH_WITH_FEATURE).build();
        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        DataItem item = result.getDataItem();
                        callback.onConfigDataMapFetched(
                                item == null ? new DataMap() : DataMap.fromByteArray(item.getData()));
                    }
                });
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig) {
        PutDataRequest request = PutDataRequest.create(PATH_WITH_FEATURE).setData(newConfig.toByteArray());
        Wearable.DataApi.putDataItem(client, request);
    }

    /** Stores the config with the given keys overwritten and every other stored key kept. */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client,
            final DataMap configKeysToOverwrite) {
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                currentConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(client, currentConfig);
            }
        });
    }
}
