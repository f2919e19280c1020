package com.belrelia.sandstormofgiza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.wearable.watchface.BitmapSurfaceHolder;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays Wear OS's part for the tests: Robolectric creates the face, and its engine gets a 320 x 320
 * surface whose frames are kept as a Bitmap, with the texts drawn on the last one.
 */
class FaceHost {

    static final int SIZE = 320;

    final CanvasWatchFaceService.Engine engine;
    final List<String> texts = new ArrayList<>();
    final BitmapSurfaceHolder surface = new BitmapSurfaceHolder(SIZE, SIZE) {
        @Override
        public Canvas lockCanvas() {
            texts.clear();
            return new Canvas(getBitmap()) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (!text.isEmpty()) {
                        texts.add(text);
                    }
                    super.drawText(text, x, y, paint);
                }
            };
        }
    };

    /** Resets the settings that the config screen writes, then shows the face. */
    FaceHost() {
        AnalogWatchFaceService.hourToggle = false;
        AnalogWatchFaceService.batteryToggle = true;
        AnalogWatchFaceService.dateToggle = true;
        AnalogWatchFaceService.stormMode = 0;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100));
        engine = Robolectric.setupService(AnalogWatchFaceService.class).onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onVisibilityChanged(true);
        idle();
    }

    Bitmap frame() {
        engine.invalidate();
        return surface.getBitmap();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client of the in-process data layer, as another part of the app holds one. */
    static GoogleApiClient client() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleApiClient client = new GoogleApiClient.Builder(app).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        return client;
    }

    static DataMap storedConfig() {
        final DataMap[] stored = new DataMap[1];
        DigitalWatchFaceUtil.fetchConfigDataMap(client(), config -> stored[0] = config);
        return stored[0];
    }
}
