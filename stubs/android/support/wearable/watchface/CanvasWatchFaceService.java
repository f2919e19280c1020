// Stand-in for the Wearable Support Library's CanvasWatchFaceService: the host side of Wear OS's
// watch face system. Whoever plays the host creates the engine through onCreateEngine, hands it a
// surface (onCreate, onSurfaceChanged) and reports visibility, ambient mode, properties, ticks,
// taps and complication data; invalidate() draws one frame onto the surface.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {

    public abstract Engine onCreateEngine();

    /** The system binds a watch face as a wallpaper; there is no wallpaper manager here. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class Engine {

        public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
        public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
        public static final int TAP_TYPE_TOUCH = 0;
        public static final int TAP_TYPE_TOUCH_CANCEL = 1;
        public static final int TAP_TYPE_TAP = 2;

        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean inAmbientMode;

        public void onCreate(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
        }

        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        /** This host has no complication providers, so no slot is bound to one. */
        public void setActiveComplications(int... complicationIds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame now: locks the surface's canvas, calls onDraw, unlocks and posts it. */
        public void invalidate() {
            if (surfaceHolder == null) {
                return;
            }
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, surfaceHolder.getSurfaceFrame());
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
