/*
 * Runs the watch side once on the Robolectric host with native graphics. It creates the face
 * engine, gives it a 320 x 320 surface and three short-text slots, and saves the frame; then it
 * opens the config screen and saves a snapshot of its column. Finally it hands the config listener
 * a phone message and prints the stored config read back through the data layer. PNGs go to
 * target/start, and their paths are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.BitmapSurfaceHolder;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.ViewGroup;

import com.belrelia.sandstormofgiza.AnalogWatchFaceService;
import com.belrelia.sandstormofgiza.DigitalWatchFaceConfigListenerService;
import com.belrelia.sandstormofgiza.DigitalWatchFaceUtil;
import com.belrelia.sandstormofgiza.DigitalWatchFaceWearableConfigActivity;
import com.belrelia.sandstormofgiza.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the watch's part on the Robolectric host. It shows the face and draws it, opens
 * the config screen, and hands the config listener a message from the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps its own simulated clock, so this aligns it with real wall time and the
        // saved face shows the current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The sticky broadcast gives the face a battery level of 73 out of 100 to show.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // The face: Wear OS creates the service, gives the engine its surface, shows it and
        // hands each slot the data that a complication provider would send.
        AnalogWatchFaceService face = Robolectric.setupService(AnalogWatchFaceService.class);
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        BitmapSurfaceHolder surface = new BitmapSurfaceHolder(320, 320);
        // The engine gets its surface, then its size, then visibility, in the order the platform
        // uses.
        engine.onCreate(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 320, 320);
        engine.onVisibilityChanged(true);
        // Index i of this array is sent to complication id i, so ids 0, 1 and 2 each get one text.
        String[] slotTexts = {"17", "8.2k", "5°C"};
        for (int id = 0; id < slotTexts.length; id++) {
            engine.onComplicationDataUpdate(id, new ComplicationData.Builder(
                    ComplicationData.TYPE_SHORT_TEXT).setShortText(slotTexts[id]).build());
        }
        // Runs main-looper work due within the next second, so the frame is drawn before it is
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Face: " + save(surface.getBitmap(), "face.png"));

        // The config screen: the user opens the face's settings.
        Activity config = Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class)
                .setup().get();
        // The idle lets the screen's config fetch reach its controls before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first child of the first child of the view with id content, so the snapshot
        // holds that column alone.
        View column = ((ViewGroup) ((ViewGroup) config.findViewById(R.id.content)).getChildAt(0))
                .getChildAt(0);
        // The bitmap takes the column's laid-out size; createBitmap throws
        // IllegalArgumentException if either side is 0.
        Bitmap screen = Bitmap.createBitmap(column.getWidth(), column.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Drawing a single view paints no window background, so black is filled first.
        canvas.drawColor(Color.BLACK);
        // Settles any running drawable state animations so the snapshot shows each control's final
        // look.
        column.jumpDrawablesToCurrentState();
        column.draw(canvas);
        System.out.println("Config screen: " + save(screen, "config.png"));

        // A phone message: the data layer hands it to the config listener service.
        DataMap fromPhone = new DataMap();
        fromPhone.putBoolean("HOUR_TOGGLE", true);
        fromPhone.putInt("STORM_MODE", 1);
        // The message carries two keys: the hour setting turned on and storm mode 1.
        final byte[] data = fromPhone.toByteArray();
        Robolectric.setupService(DigitalWatchFaceConfigListenerService.class)
                .onMessageReceived(new MessageEvent() {
                    @Override
                    public String getPath() {
                        return "/watch_face_config/Digital";
                    }

                    @Override
                    public byte[] getData() {
                        return data;
                    }
                });
        // A separate client reads the config back, waiting up to 30 s to connect.
        GoogleApiClient reader = new GoogleApiClient.Builder(app).build();
        reader.blockingConnect(30, TimeUnit.SECONDS);
        DigitalWatchFaceUtil.fetchConfigDataMap(reader, stored ->
                System.out.println("Stored config after the phone's message: " + stored));
    }

    /**
     * Writes a PNG under target/start, relative to the working directory, and returns its absolute
     * path. mkdirs creates the folder on first use. PNG is lossless, so the quality of 100 has no
     * effect. The try-with-resources closes the file even if compress throws.
     */
    private static String save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
