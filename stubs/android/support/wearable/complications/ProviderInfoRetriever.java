// Stand-in for the Wearable Support Library's ProviderInfoRetriever: tells which provider fills
// each complication slot of a watch face. This host has no complication providers, so each id is
// answered, on the main thread, with null.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(
                int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
        initialized = true;
    }

    /** Ends the retriever: answers not yet delivered are dropped, and it takes no more lookups. */
    public void release() {
        initialized = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void retrieveProviderInfo(final OnProviderInfoReceivedCallback callback,
            ComponentName watchFace, final int... watchFaceComplicationIds) {
        if (!initialized) {
            throw new IllegalStateException("init must be called before retrieveProviderInfo");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int id : watchFaceComplicationIds) {
                    callback.onProviderInfoReceived(id, null);
                }
            }
        });
    }
}
