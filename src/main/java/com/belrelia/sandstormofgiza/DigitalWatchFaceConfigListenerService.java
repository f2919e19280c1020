/*
 * Handles wearable messages sent on the path /watch_face_config/Digital. The payload is decoded as
 * a DataMap and handed, together with a connected GoogleApiClient, to
 * DigitalWatchFaceUtil.overwriteKeysInConfigDataMap. The client is built on the first matching
 * message, kept in a field for later messages, and connected with a blocking call of up to 30
 * seconds whenever it is not already connected. onDestroy disconnects it. The connection callbacks
 * only log at debug level.
 */
package com.belrelia.sandstormofgiza;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class DigitalWatchFaceConfigListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DigitalListenerService";

    private GoogleApiClient mGoogleApiClient;



    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The comparison is exact and case-sensitive, so messages on any other path return before
        // their payload is decoded.
        if (!messageEvent.getPath().equals("/watch_face_config/Digital")) {
            return;
        }

        DataMap configKeysToOverwrite = DataMap.fromByteArray(messageEvent.getData());
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Received watch face config message: " + configKeysToOverwrite);
        }

        // Built once per service instance; the same client serves every later message.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
        }

        // blockingConnect waits on the current thread until it connects or 30 seconds pass; on
        // failure the message is dropped and is not retried.
        if (!mGoogleApiClient.isConnected()) {
            ConnectionResult connectionResult =
                    mGoogleApiClient.blockingConnect(30L, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Failed to connect to GoogleApiClient.");
                return;
            }
        }

        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }

    @Override
    public void onDestroy() {
        // The client stays connected between messages, so it is released with the service.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }
}
