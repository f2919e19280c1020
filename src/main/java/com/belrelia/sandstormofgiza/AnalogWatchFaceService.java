/*
 * Draws a Wear OS watch face on a canvas: a scaled background image, a scrolling sandstorm strip,
 * the time drawn from a bitmap font through Glyphs, a date line, the watch's battery percentage,
 * three complications and drifting dust particles. The nested Engine holds all drawing state.
 * While the face is visible and interactive, its handler invalidates about every 17 ms; in ambient
 * mode only the system time ticks redraw it. Settings live in public static fields, and onDraw
 * copies them into Engine fields at the start of each frame. On the first Data Layer connection,
 * the stored config DataMap is fetched, missing keys are filled with defaults, and the result is
 * written back and applied.
 */
package com.belrelia.sandstormofgiza;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.appbrain.AppBrain;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Creates a new Engine for each onCreateEngine call. The static settings and complication tables
 * are shared by all engines and by the static helpers that take
 * DigitalWatchFaceWearableConfigActivity.ComplicationLocation.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {

    /**
     * 0 shows the sandstorm and 1 hides it; onDraw treats any other value like 0.
     */
    public static int stormMode = 0;
    /**
     * Holds the chosen date style as its display string. Each frame, onDraw compares it with the
     * engine's dateSelection and remaps it through setDateSelection when they differ. It must be
     * non-null before the first frame, which onCreate ensures.
     */
    public static String dateFormat;
    /**
     * true selects 24-hour time; onDraw copies it into is24H on every frame.
     */
    public static boolean hourToggle = false;
    /**
     * Copied into batToggle each frame; it controls both re-reading and drawing the battery text.
     */
    public static boolean batteryToggle = true;
    /**
     * When false, onDraw uses date style 5, which has no format, so no date text is produced.
     */
    public static boolean dateToggle = true;
    /**
     * Service context that the Engine uses for battery lookups, image lookups and AppBrain.init.
     */
    Context context = this;
    /**
     * Lets onConnected load the stored config only once per service instance, even though the
     * client reconnects each time the face becomes visible.
     */
    boolean startTrigger = true;

    /*
     * Array of complication ids and supported complication types.
     */
    private static final int COMPLICATION_ID_0 = 0;
    private static final int COMPLICATION_ID_1 = 1;
    private static final int COMPLICATION_ID_2 = 2;

    /**
     * The position in this array is the slot: 0 left, 1 center, 2 right. The ids equal their
     * positions, so getComplicationRect and updateComplicationColor can use an index as an id.
     */
    private static final int[] COMPLICATION_IDS = {COMPLICATION_ID_0, COMPLICATION_ID_1, COMPLICATION_ID_2};
    /**
     * One row per slot, in the same order as COMPLICATION_IDS; every slot accepts the same four
     * data types.
     */
    private static final int[][] COMPLICATION_SUPPORTED_TYPES =
            {{ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE}, {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE}, {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE}};

    //Complication Management Code
    private List<ComplicationDrawable> complicationDrawables;
    /**
     * One Paint per complication, filled in initializeComplications; setComplicationColors needs
     * at least COMPLICATION_IDS.length entries.
     */
    List<Paint> complicationPaintList;

    /*
     * Returns the complication id for the given complication location.
     */
    static int getComplicationId(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation complicationLocation) {
        // Any location other than the three known ones yields -1, the same value
        // getTappedComplicationId uses for no hit.
        switch (complicationLocation) {
            case LEFT:
                return COMPLICATION_IDS[0];
            case CENTER:
                return COMPLICATION_IDS[1];
            case RIGHT:
                return COMPLICATION_IDS[2];
            default:
                return -1;
        }
    }

    /*
     * Returns all complication ids.
     */
    static int[] getComplicationIds() {
        return COMPLICATION_IDS;
    }

    /*
     * Returns the supported complication types for the given complication location.
     */
    static int[] getSupportedComplicationTypes(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation complicationLocation) {
        // Unknown locations get an empty array rather than null.
        switch (complicationLocation) {
            case LEFT:
                return COMPLICATION_SUPPORTED_TYPES[0];
            case CENTER:
                return COMPLICATION_SUPPORTED_TYPES[1];
            case RIGHT:
                return COMPLICATION_SUPPORTED_TYPES[2];
            default:
                return new int[]{};
        }
    }

    private void setComplicationColors(int drawColor) {
        // Needs initializeComplications to have run; before that the list holds no paints.
        for (int i = 0; i < COMPLICATION_IDS.length; i++) {
            complicationPaintList.get(i).setColor(drawColor);
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public static Drawable getImage(Context context, String drawable) {
        // Resolves the drawable by its resource name at runtime, so the named image must exist
        // among the app's drawable resources.
        return context.getResources().getDrawable(context.getResources().getIdentifier(drawable, "drawable", context.getPackageName()));
    }

    public class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * The only message code the update handler acts on.
         */
        static final int MSG_UPDATE_TIME = 0;
        static final int BG_MOVER_FPS = 18;
        static final int ANIM_FPS = 2;
        private Paint textPaint;
        private Paint mSecondPaint;
        Paint mHourPaint;
        Paint mMinutePaint;
        Paint timePaint;
        PaintFlagsDrawFilter setfil;
        PaintFlagsDrawFilter remfil;
        /**
         * Milliseconds within the current second, set at the start of each frame.
         */
        int millis;
        Glyphs timeGlyph;
        Glyphs timeGlyphAmbient;
        private int mChinSize;
        private boolean mIsRound;
        long time;
        Time mTime;
        boolean is24H = false;
        boolean stormActive = true;
        boolean batToggle = true;
        Paint dustPaint;
        Matrix secondMatrix;
        Matrix minuteMatrix;
        Matrix hourMatrix;
        Calendar calendar;
        boolean graphicToggle = false;
        boolean dataTrigger = false;
        List<Bitmap> bgList;

        int bgCounter = 0;
        int framePauseCount = 0;
        int mover = 0;
        int moverCounter = 0;
        boolean right = false;
        float angle = 0;
        int[] alphaRotation;

        /**
         * Built together with the engine, with this engine as its callbacks. onVisibilityChanged
         * connects it when the face becomes visible and disconnects it when the face is hidden.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        Node mNode; // the connected device to send the message to
        /**
         * Battery text drawn under the date; getBatteryPercentage overwrites it.
         */
        String wearBat = "0%";

        /**
         * Surface size in pixels. It stays 300 until onSurfaceChanged reports the real size, and
         * all layout is computed from it as fractions of 1000 or 320.
         */
        private int width = 300;
        private int height = 300;

        /**
         * Guards registerReceiver and unregisterReceiver so the time zone receiver is never
         * registered or removed twice.
         */
        private boolean mRegisteredTimeZoneReceiver;
        //Timing Variables
        int timeX;
        int timeY;
        //Create the Sandstorm particle variables
        List<Integer> particleX;
        /**
         * Parallel lists: index k in particleX, particleY and particleAngle describes one
         * particle, so every add and remove must touch all three lists at the same index.
         */
        List<Integer> particleY;
        List<Integer> particleAngle;

        /**
         * Source images. The scaled copies are made from them on the first frame and reused
         * afterwards.
         */
        Bitmap face;
        Bitmap faceScaled;
        Bitmap sandstorm;
        Bitmap sandstormScaled;
        Bitmap font;
        Bitmap fontAmbient;

        /**
         * heightRand picks spawn heights and angleRand picks spawn angles for the dust particles.
         */
        Random heightRand;
        Random angleRand;

        boolean ambient = false;
        boolean mLowBitAmbient;

        String allocatedString;

        Date today;
        /**
         * The date style last applied. It starts at the same string onCreate puts in dateFormat,
         * and 6 is the matching style index, so the first frame does not remap it.
         */
        String dateSelection = getResources().getString(R.string.list_dateseven);
        int dateSelectionInt = 6;
        /**
         * Vertical gap unit for the date and battery lines; the first frame rescales it to the
         * screen height.
         */
        int spacing = 10;
        /**
         * Scales how far the dust wave phase moves each frame.
         */
        int motionRate = 1;
        int tempC = 0;
        int tempF = 0;

        /**
         * stormPosX is the left edge of the sandstorm strip in pixels; each interactive frame adds
         * stormSpeed pixels to it.
         */
        int stormPosX = 0;
        int stormSpeed = 1;

        /**
         * Drives the interactive frame loop: each message redraws the face and, while the face is
         * visible and not ambient, schedules the next message.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_UPDATE_TIME) {
                    invalidate();
                    if (shouldTimerBeRunning()) {
                        // Waits until the next multiple of 17 ms on the wall clock, about 59
                        // frames per second. For example, if the time mod 17 is 5, the delay is 12
                        // ms. No new message is posted once the face is hidden or ambient, and
                        // that ends the loop.
                        long delay = 17 - (System.currentTimeMillis() % 17);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delay);
                    }
                }
            }
        };

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Switches mTime to the zone named in the broadcast before reading the clock, so
                // the hour and minute shown follow the new zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();
            }
        };

        private void getBatteryPercentage() {
            // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Fraction of full charge, cut down to a whole percent: level 57 with scale 100 gives
            // "57%", and level 45 with scale 50 gives "90%".
            float batteryPct = level / (float) scale;
            wearBat = String.valueOf((int) (batteryPct * 100)) + "%";
        }

        /**
         * Runs while the face is visible, adding 1000 to t after each 1 ms sleep; an interruption
         * is printed and the loop goes on.
         */
        public class Timer extends Thread {
            @Override
            public void run() {
                while (isVisible()) {
                    t = t + 1000;
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long t = System.currentTimeMillis();

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        private void updateTimer() {
            // Clears any pending update first, so repeated calls never leave two frame loops
            // running. It then restarts the loop only when the face is visible and interactive.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // Ambient mode is excluded because redraws there come from onTimeTick.
            return isVisible() && !isInAmbientMode();
        }

        @Override
        public void onConnectionSuspended(int arg0) {
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Adds the Data Layer listener on every connection; onVisibilityChanged removes it
            // before disconnecting.
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            if (startTrigger) {
                startTrigger = false;
                updateConfigDataItemAndUiOnStartup();
            }
            Log.d(null, "CONNECTION ACTIVATED");
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
        }

        boolean starting = true;
        private void sendMessage() {
            // Sends nothing unless a target node is known and the client is connected. The message
            // has the path /WEATHER-STATUS and no payload, and only a failed result is logged.
            if ((mNode != null) && (mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
                Log.d(null, "SENDING MESSAGE TO HANDHELD");
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), "/WEATHER-STATUS", null).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e("TAG", "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                                }
                            }
                        }
                );
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // today feeds dateSeven and is refreshed only here, on ambient changes and when the
            // face becomes visible. The long date follows those events, not each frame.
            today = new Date(System.currentTimeMillis());
            // Sets the shared date style to the same string as dateSelection's starting value, so
            // the first onDraw does not need setDateSelection.
            dateFormat = getResources().getString(R.string.list_dateseven);

            //ASSET INITIALIZATON CODE
            particleX = new ArrayList<>();
            particleY = new ArrayList<>();
            particleAngle = new ArrayList<>();

            // Builds a 718-entry ramp of degrees. The first loop fills indexes 0 to 360. The
            // second loop writes to index 718 - j, which runs from 359 (j = 359) to 717 (j = 1),
            // so it rewrites indexes 359 and 360. The table reads 0 to 359 rising, then 358 down
            // to 1.
            alphaRotation = new int[718];
            for (int i = 0; i <= 360; i++) {
                alphaRotation[i] = i;
            }
            for (int j = 359; j >= 1; j--) {
                alphaRotation[360 - j + 358] = j; //descending half: 359 down to 1
            }

            heightRand = new Random(System.currentTimeMillis());
            angleRand = new Random(System.currentTimeMillis());

            Resources r = getResources();

            // The drawables are cast to BitmapDrawable, so these resources must be bitmap images.
            face = ((BitmapDrawable) r.getDrawable(R.drawable.face)).getBitmap();
            sandstorm = ((BitmapDrawable) r.getDrawable(R.drawable.sandstorm)).getBitmap();

            font = ((BitmapDrawable) getImage(context, "stonefontstone")).getBitmap();
            // A fixed 2080x280 size that does not depend on the screen; the Glyphs objects receive
            // this scaled sheet.
            font = Bitmap.createScaledBitmap(font, 2080, 280, true); //Scale Font bitmap

            fontAmbient = ((BitmapDrawable) getImage(context, "stonefontambient")).getBitmap();
            fontAmbient = Bitmap.createScaledBitmap(fontAmbient, 2080, 280, true); //Scale Font bitmap

            // Fills wearBat once so the first frame has a value.
            getBatteryPercentage();

            // Tap events are accepted so that onTapCommand can send taps to complications. The
            // system time is hidden because the face draws its own.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            // When applied to a canvas, setfil adds bitmap filtering and remfil clears it.
            setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

            // mHourPaint draws the face and sandstorm bitmaps; low-bit ambient mode turns off its
            // anti-aliasing.
            mHourPaint = new Paint();
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            textPaint = new Paint();
            // The same cream color as the complication text and icons in updateComplicationColor.
            // The size 19 is replaced on the first frame by a size scaled to the width.
            textPaint.setARGB(255, 230, 222, 204);
            textPaint.setTextSize(19);
            textPaint.setAntiAlias(true);

            timePaint = new Paint();
            timePaint.setARGB(255, 255, 255, 255);
            timePaint.setTextSize(70);
            timePaint.setAntiAlias(true);

            dustPaint = new Paint();
            dustPaint.setStyle(Paint.Style.FILL);
            dustPaint.setColor(Color.rgb(220, 190, 140));

            // Each date helper replaces calendar with a fresh instance, so this is only a starting
            // value.
            calendar = Calendar.getInstance();
            mTime = new Time();

            // Must exist before initializeComplications, which adds one Paint per slot to it.
            complicationPaintList = new ArrayList<>();
            initializeComplications();
        }

        private SparseArray<ComplicationData> mActiveComplicationDataSparseArray;
        private SparseArray<ComplicationDrawable> mComplicationDrawableSparseArray;

        /**
         * Creates one ComplicationDrawable and one Paint per id, maps each id to its drawable,
         * then tells the system which ids the face shows. Data then arrives through
         * onComplicationDataUpdate. onSurfaceChanged and onAmbientModeChanged depend on all three
         * map entries.
         */
        private void initializeComplications() {

            Log.d("COMPLICATIONS", "initializeComplications()");
            mActiveComplicationDataSparseArray = new SparseArray<>(COMPLICATION_IDS.length);

            complicationDrawables = new ArrayList<>();

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                ComplicationDrawable complicationDrawable = new ComplicationDrawable(AnalogWatchFaceService.this);
                complicationDrawable.setContext(getApplicationContext());

                complicationDrawables.add(complicationDrawable);

                Paint paint = new Paint();
                complicationPaintList.add(paint);
            }

            mComplicationDrawableSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            // These separate puts cover exactly three ids; adding an id needs another put here.
            mComplicationDrawableSparseArray.put(COMPLICATION_IDS[0], complicationDrawables.get(0));
            mComplicationDrawableSparseArray.put(COMPLICATION_IDS[1], complicationDrawables.get(1));
            mComplicationDrawableSparseArray.put(COMPLICATION_IDS[2], complicationDrawables.get(2));

            setActiveComplications(COMPLICATION_IDS);
        }

        /**
         * Applies the same style to each drawable: transparent background and border, cream text
         * and icons when interactive, and white in ambient. Border widths are 4 px per 400 px of
         * width, so a 360 px screen gives round(3.6) = 4. Bounds are reset from
         * getComplicationRect using the width and height stored at that moment.
         */
        private void updateComplicationColor() {
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                // Index i serves as both the list position and the id, which holds because the ids
                // are 0 to 2.
                if ((complicationDrawables != null) && (complicationDrawables.size() > 0) && (complicationDrawables.get(i) != null)) {
                    complicationDrawables.get(i).setBackgroundColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBackgroundColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderDashGapActive(0);
                    complicationDrawables.get(i).setBorderDashGapAmbient(0);
                    complicationDrawables.get(i).setBorderDashWidthActive(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderDashWidthAmbient(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderStyleActive(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderStyleAmbient(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderWidthActive(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBorderWidthAmbient(Math.round(width * 4 / 400f));
                    complicationDrawables.get(i).setBurnInProtection(false);
                    complicationDrawables.get(i).setIconColorActive(Color.rgb(230, 222, 204));
                    complicationDrawables.get(i).setIconColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValuePrimaryColorActive(Color.rgb(230, 222, 204));
                    complicationDrawables.get(i).setRangedValuePrimaryColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValueSecondaryColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setRangedValueSecondaryColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setTextColorActive(Color.rgb(230, 222, 204));
                    complicationDrawables.get(i).setTextColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setTitleColorActive(Color.rgb(230, 222, 204));
                    complicationDrawables.get(i).setTitleColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setBounds(getComplicationRect(i));
                }
            }
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
            Log.d("COMPLICATIONS", "onComplicationDataUpdate() id: " + complicationId);
            // Keeps the raw data for tap handling and hands it to the drawable for drawing.
            // complicationId must be one of the ids registered in initializeComplications, or the
            // map lookup returns null.
            mActiveComplicationDataSparseArray.put(complicationId, complicationData);
            mComplicationDrawableSparseArray.get(complicationId).setComplicationData(complicationData);
            invalidate();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Missing properties default to false; mLowBitAmbient decides whether anti-aliasing is
            // turned off in ambient mode.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onTimeTick() {
            // In ambient mode the frame loop is stopped, so these per-minute ticks are what redraw
            // the time.
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            AppBrain.init(context);
            // Refreshes the date that dateSeven formats.
            today = new Date(System.currentTimeMillis());
            ambient = inAmbientMode;

            // Each drawable switches to the ambient or active colors and styles that
            // updateComplicationColor sets.
            if (inAmbientMode) {
                for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                    mComplicationDrawableSparseArray.get(COMPLICATION_IDS[i]).setInAmbientMode(true);
                }
            } else {
                for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                    mComplicationDrawableSparseArray.get(COMPLICATION_IDS[i]).setInAmbientMode(false);
                }
            }

            updateComplicationColor();

            // Only low-bit ambient screens turn off anti-aliasing for the bitmap paint; leaving
            // ambient turns it back on.
            if (mLowBitAmbient) {
                mHourPaint.setAntiAlias(!inAmbientMode);
            }
            invalidate();
            // Stops the 17 ms loop on entering ambient mode and restarts it on leaving.
            updateTimer();
        }

        // Handles taps on complications; other tap types go to the default handler.
        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // TAP_TYPE_TOUCH falls through to TAP_TYPE_TOUCH_CANCEL, so both are ignored. Only a
            // completed tap is tested against the complication bounds.
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    break;
                case TAP_TYPE_TAP:
                    // The user has completed the tap gesture.
                    int tappedComplicationId = getTappedComplicationId(x, y);
                    if (tappedComplicationId != -1) {
                        onComplicationTap(tappedComplicationId);
                    }
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }

        /*
         * Determines if tap inside a complication area or returns -1.
         */
        private int getTappedComplicationId(int x, int y) {

            int complicationId;
            ComplicationData complicationData;
            ComplicationDrawable complicationDrawable;

            long currentTimeMillis = System.currentTimeMillis();

            // Only slots whose data is present, active at this moment, configured and not empty
            // are hit-tested. The first rect that contains the point, in id order, wins.
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationData = mActiveComplicationDataSparseArray.get(complicationId);

                if ((complicationData != null)
                        && (complicationData.isActive(currentTimeMillis))
                        && (complicationData.getType() != ComplicationData.TYPE_NOT_CONFIGURED)
                        && (complicationData.getType() != ComplicationData.TYPE_EMPTY)) {

                    complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);
                    Rect complicationBoundingRect = complicationDrawable.getBounds();

                    // A zero-width rect means the bounds were never set, so that slot cannot be
                    // hit.
                    if (complicationBoundingRect.width() > 0) {
                        if (complicationBoundingRect.contains(x, y)) {
                            return complicationId;
                        }
                    } else {
                        Log.e("COMPLICATION", "Not a recognized complication id.");
                    }
                }
            }
            return -1;
        }

        // Fires PendingIntent associated with complication (if it has one).
        private void onComplicationTap(int complicationId) {
            Log.d("COMPLICATION", "onComplicationTap()");

            // A tap action comes first. Without one, a NO_PERMISSION slot opens the system
            // permission request for this service, and any other slot does nothing.
            ComplicationData complicationData = mActiveComplicationDataSparseArray.get(complicationId);

            if (complicationData != null) {
                if (complicationData.getTapAction() != null) {
                    try {
                        // A cancelled PendingIntent is logged, not thrown again.
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("COMPLICATION", "onComplicationTap() tap action error: " + e);
                    }
                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                    //Watch Face does not have permission to receive complication data, so launch permission request.
                    ComponentName componentName = new ComponentName(getApplicationContext(), AnalogWatchFaceService.class);
                    Intent permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(getApplicationContext(), componentName);
                    startActivity(permissionRequestIntent);
                }
            } else {
                Log.d("COMPLICATION", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        private boolean mBurnInProtection;

        //End Complication Control Code

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int localWidth, int localHeight) {
            super.onSurfaceChanged(holder, format, localWidth, localHeight);

            /*
             * Calculates location bounds for the left, center and right complications.
             */
            width = localWidth;
            height = localHeight;

            // All three slots share a band from 50% to 70% of the height, each 20% of the width
            // wide with 1% gaps. On a 400x400 screen: left 76 to 156, center 160 to 240, right 244
            // to 324, top 200, bottom 280.
            int topY = Math.round(localHeight * 500 / 1000f);
            int bottomY = Math.round(localHeight * 700 / 1000f);

            Rect leftBounds =
                    // Left comp:
                    new Rect(
                            Math.round(localWidth * 190 / 1000f),
                            topY,
                            Math.round(localWidth * 390 / 1000f),
                            bottomY);

            // These rects match what getComplicationRect returns for the stored width and height;
            // the two must be changed together.
            ComplicationDrawable leftComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_IDS[0]);
            leftComplicationDrawable.setBounds(leftBounds);

            Rect centerBounds =
                    // Center comp:
                    new Rect(
                            Math.round(localWidth * 400 / 1000f),
                            topY,
                            Math.round(localWidth * 600 / 1000f),
                            bottomY);

            ComplicationDrawable centerComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_IDS[1]);
            centerComplicationDrawable.setBounds(centerBounds);

            Rect rightBounds =
                    // right comp:
                    new Rect(
                            Math.round(localWidth * 610 / 1000f),
                            topY,
                            Math.round(localWidth * 810 / 1000f),
                            bottomY);

            ComplicationDrawable rightComplicationDrawable = mComplicationDrawableSparseArray.get(COMPLICATION_IDS[2]);
            rightComplicationDrawable.setBounds(rightBounds);
        }

        private Rect getComplicationRect(int complicationId) {
            // An id outside 0 to 2 leaves every edge at 1, giving the empty rect 1,1,1,1.
            int left = 1;
            int right = 1;
            int top = 1;
            int bot = 1;

            switch (complicationId) {
                case COMPLICATION_ID_0:
                    left = Math.round(width * 190 / 1000f);
                    top = Math.round(height * 500 / 1000f);
                    right = Math.round(width * 390 / 1000f);
                    bot = Math.round(height * 700 / 1000f);
                    break;
                case COMPLICATION_ID_1:
                    left = Math.round(width * 400 / 1000f);
                    top = Math.round(height * 500 / 1000f);
                    right = Math.round(width * 600 / 1000f);
                    bot = Math.round(height * 700 / 1000f);
                    break;
                case COMPLICATION_ID_2:
                    left = Math.round(width * 610 / 1000f);
                    top = Math.round(height * 500 / 1000f);
                    right = Math.round(width * 810 / 1000f);
                    bot = Math.round(height * 700 / 1000f);
                    break;
                default:
                    break;
            }

            return new Rect(left, top, right, bot);
        }

        //Date text methods
        private String fullDate() {
            // Builds the weekday, the month, a two-digit day with an English ordinal suffix, and
            // the year. Day 3 gives "03rd, ", day 11 gives "11th, " and day 22 gives "22nd, ".
            // Only 1, 21, 31, 2, 22, 3 and 23 get a suffix other than "th".
            String date = "";
            date += weekdayName();
            date += monthName();
            calendar = Calendar.getInstance();

            int day = calendar.get(Calendar.DATE);
            if (day < 10) {
                date += "0";
            }
            date += day;
            if (day == 1 || day == 21 || day == 31) {
                date += "st, ";
            } else if (day == 2 || day == 22) {
                date += "nd, ";
            } else if (day == 3 || day == 23) {
                date += "rd, ";
            } else {
                date += "th, ";
            }

            date += calendar.get(Calendar.YEAR);
            return date;
        }

        private String weekdayName() {
            String week = "";
            calendar = Calendar.getInstance();
            // Weekday names are English whatever the locale. Each ends in ", " so fullDate can add
            // the month directly after it.
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);

            if (weekday == Calendar.SUNDAY) {
                week = "Sunday, ";
            } else if (weekday == Calendar.MONDAY) {
                week = "Monday, ";
            } else if (weekday == Calendar.TUESDAY) {
                week = "Tuesday, ";
            } else if (weekday == Calendar.WEDNESDAY) {
                week = "Wednesday, ";
            } else if (weekday == Calendar.THURSDAY) {
                week = "Thursday, ";
            } else if (weekday == Calendar.FRIDAY) {
                week = "Friday, ";
            } else if (weekday == Calendar.SATURDAY) {
                week = "Saturday, ";
            }
            return week;
        }

        private String monthName() {
            String month = "";
            calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, as are the JANUARY to DECEMBER constants. Each name
            // ends with a space before the day.
            int mon = calendar.get(Calendar.MONTH);
            if (mon == Calendar.JANUARY) {
                month = "January ";
            } else if (mon == Calendar.FEBRUARY) {
                month = "February ";
            } else if (mon == Calendar.MARCH) {
                month = "March ";
            } else if (mon == Calendar.APRIL) {
                month = "April ";
            } else if (mon == Calendar.MAY) {
                month = "May ";
            } else if (mon == Calendar.JUNE) {
                month = "June ";
            } else if (mon == Calendar.JULY) {
                month = "July ";
            } else if (mon == Calendar.AUGUST) {
                month = "August ";
            } else if (mon == Calendar.SEPTEMBER) {
                month = "September ";
            } else if (mon == Calendar.OCTOBER) {
                month = "October ";
            } else if (mon == Calendar.NOVEMBER) {
                month = "November ";
            } else if (mon == Calendar.DECEMBER) {
                month = "December ";
            }
            return month;
        }

        private String dateTwo() {
            //MM/DD/YYYY
            String date = "";
            calendar = Calendar.getInstance();
            // Adding 1 turns the zero-based month into 1 to 12. Nothing is zero-padded, so the
            // fifth day of the third month gives "3/5/" and then the year.
            int month = calendar.get(Calendar.MONTH) + 1;
            date += month;
            date += "/";

            int day = calendar.get(Calendar.DATE);
            date += day;

            date += "/";
            date += calendar.get(Calendar.YEAR);
            return date;
        }

        private String dateThree() {
            //DD/MM/YYYY
            String date = "";
            calendar = Calendar.getInstance();
            // The same parts as dateTwo, with the day first.
            int day = calendar.get(Calendar.DATE);
            date += day;
            date += "/";

            int month = calendar.get(Calendar.MONTH) + 1;
            date += month;
            date += "/";

            date += calendar.get(Calendar.YEAR);
            return date;
        }

        private String dateFour() {
            //DD - MM - YYYY
            String date = "";
            calendar = Calendar.getInstance();
            // Day, month and year joined by " - ", with no padding.
            int day = calendar.get(Calendar.DATE);
            date += day;
            date += " - ";

            int month = calendar.get(Calendar.MONTH) + 1;
            date += month;
            date += " - ";

            date += calendar.get(Calendar.YEAR);
            return date;
        }

        private String dateSix() {
            //MM - DD - YYYY
            String date = "";
            calendar = Calendar.getInstance();
            // Month, day and year joined by " - ", with no padding.
            int month = calendar.get(Calendar.MONTH) + 1;
            date += month;
            date += " - ";

            int day = calendar.get(Calendar.DATE);
            date += day;

            date += " - ";
            date += calendar.get(Calendar.YEAR);
            return date;
        }

        private String dateSeven() {

            // A locale-dependent long date of today, not of the current clock, so it changes only
            // when today is refreshed.
            DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            return df.format(today);
        }


        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Reads the clock once per frame, then copies the static settings into the engine
            // fields that the rest of the frame reads.
            time = System.currentTimeMillis();
            mTime.setToNow();
            millis = (int) (time % 1000);

            //Settings Screen Code
            if (hourToggle != is24H) {
                is24H = hourToggle;
            }

            if (batteryToggle != batToggle) {
                batToggle = batteryToggle;
            }

            // setDateSelection writes both fields, so this remap runs only after other code has
            // changed dateFormat directly.
            if (!dateFormat.equals(dateSelection)) {
                dateSelection = dateFormat;
                setDateSelection(dateSelection);
            }
            switch (stormMode) {
                case 0:
                    stormActive = true;
                    break;
                case 1:
                    stormActive = false;
                    break;
                default:
                    stormActive = true;
            }

            //create Scaled Bitmap images
            if (starting) {
                // Runs once, with the size known on the first frame. On a 400 px square, spacing =
                // round(12.5) = 13 and the text size = round(23.75) = 24.
                starting = false;
                spacing = Math.round(height * 10 / 320f);
                textPaint.setTextSize(Math.round(width * 19 / 320f));
            }
            // Scaled images are made once and kept; a later change of surface size does not
            // rebuild them.
            if (faceScaled == null) {
                faceScaled = Bitmap.createScaledBitmap(face, width, height, true);
            }

            if (sandstormScaled == null) {
                // The strip is 1.517 screen widths wide, so a 400 px screen gets a strip of (int)
                // 606.8 = 606 px.
                sandstormScaled = Bitmap.createScaledBitmap(sandstorm, (int) (width * 1517 / 1000f), height, true);
            }

            // Each digit cell is a fifth of the width, and the glyph height is 70/60 of that. A
            // 400 px screen gives width 80, height round(93.33) = 93 and a letter gap of 80 / 3 =
            // 26.
            int tempFontWidth = Math.round(width / 5f);

            //Create Timetext Glyphs
            if(timeGlyph == null){
                // Built once with the first frame's sizes; the ambient set uses the same sizes
                // with the ambient font sheet.
                timeGlyph = new Glyphs(font, width, height, tempFontWidth, Math.round(70 * tempFontWidth / 60f));
            }

            if(timeGlyphAmbient == null){
                timeGlyphAmbient = new Glyphs(fontAmbient, width, height, tempFontWidth, Math.round(70 * tempFontWidth / 60f));
            }

            //Draw Code
            canvas.drawARGB(255, 0, 0, 0);
            // The frame starts black. In ambient mode only the time and the complications are
            // drawn on it.
            if (!isInAmbientMode()) {
                canvas.drawBitmap(faceScaled, 0, 0, mHourPaint);

                if (stormActive) {
                    canvas.drawBitmap(sandstormScaled, stormPosX, 0, mHourPaint);

                    // Once the strip has moved right, a second copy is drawn one image width to the
                    // left, so the scrolling band wraps without a gap. The strip is about 1.5
                    // screens wide, so the two copies always cover the screen.
                    if (stormPosX > 0) {
                        canvas.drawBitmap(sandstormScaled, stormPosX - sandstormScaled.getWidth(), 0, mHourPaint);
                    }
                    // Moves one step per interactive frame and wraps to 0 after a full strip
                    // width, where the first copy again covers the left edge.
                    stormPosX = stormPosX + stormSpeed;
                    if (stormPosX >= sandstormScaled.getWidth()) {
                        stormPosX = 0;
                    }
                }
                if(batToggle) {
                    // The battery is read again on every interactive frame while it is shown.
                    getBatteryPercentage();
                }
            }

            String time;
            // Hours 13 to 23 become 1 to 11, hour 0 shows as 12 and hour 12 stays 12. The hour is
            // not padded but the minutes are, so 9 and 5 give "9:05".
            if (!is24H) {
                int h = mTime.hour;
                if (h > 12) {
                    h = h - 12;
                }

                if (h == 0) {
                    time = "12:";
                } else {
                    time = "" + h + ":";
                }


                //Time Code 12H
                if (mTime.minute < 10) {
                    time += "0";
                }
                time += mTime.minute;
            } else {
                //Time Code 24H
                time = "";

                // Both parts are padded: hour 7 and minute 5 give "07:05".
                int h = mTime.hour;
                if (h < 10) {
                    time += "0";
                }
                time += h + ":";
                if (mTime.minute < 10) {
                    time+= "0";
                }
                time += mTime.minute;
            }

            // Centres the string: half the width, minus a fifth of the digit width, minus half its
            // measured width. With width 400, digit width 80 and a measured width of 300, x = 200
            // - 16 - 150 = 34. timeY is mid-height minus one glyph height.
            timeX = (int) (width * 500 / 1000.0 - Math.round(tempFontWidth / 5f) - timeGlyph.getTrueWidth(time, tempFontWidth / 3)/2f);
            timeY = (int) (height * 500 / 1000.0 - timeGlyph.getHeight());

            if(!isInAmbientMode()) {
                timeGlyph.drawString(canvas, time, timeX, timeY, tempFontWidth / 3);
            } else {
                timeGlyphAmbient.drawString(canvas, time, timeX, timeY, tempFontWidth / 3);
            }

            if (!isInAmbientMode()) {

                String dateText = "";
                // With dateToggle off the date style counts as 5. dateSelectionInt 5 has no case,
                // so dateText stays empty and the date line is blank. An empty string measures as
                // a zero-height rect.
                switch (dateToggle ? dateSelectionInt : 5) {
                    case 0:
                        dateText = fullDate();
                        break;
                    case 1:
                        dateText = dateTwo();
                        break;
                    case 2:
                        dateText = dateThree();
                        break;
                    case 3:
                        dateText = dateFour();
                        break;
                    case 4:
                        dateText = dateSix();
                        break;
                    case 6:
                        dateText = dateSeven();
                        break;
                }
                Rect dateSize = new Rect();
                textPaint.getTextBounds(dateText, 0, dateText.length(), dateSize);
                // Centred horizontally from the measured text width.
                int tempX = (int) ((width / 2f) - (dateSize.width() / 2f));
                // The date baseline sits two spacing units below the bottom of the complications
                // at 70% height.
                int tempY = (int) (height * 700 / 1000.0 + spacing * 2);
                if(dateSelectionInt != 5) {
                    canvas.drawText(dateText, tempX, tempY, textPaint);
                }

                Rect wearRect = new Rect();
                textPaint.getTextBounds(wearBat, 0, wearBat.length(), wearRect);
                tempX = (int) ((width / 2f) - (wearRect.width() / 2f));
                // The battery line goes one spacing below the date's measured height. When the
                // date is hidden, that height is 0, so the battery line moves up.
                tempY = (int) (height * 700 / 1000.0 + spacing * 2 + dateSize.height() + spacing);
                if(batToggle) {
                    canvas.drawText(wearBat, tempX, tempY, textPaint);
                }
            }


            //Complications drawing code
            long now = System.currentTimeMillis();
            // Complications are drawn in every mode, after the text, so they sit on top of it.
            drawComplications(canvas, now);

            //Code to run sandstorm particles, only in interactive mode
            if(!isInAmbientMode()){
                if (stormActive) {
                    drawDustParticles(canvas, width, height, angle);
                    // The phase moves 4 * motionRate degrees per drawn frame, converted to radians
                    // (about 0.07 for rate 1), so the dust wave keeps moving.
                    angle += Math.toRadians(4 * motionRate) % (2 * Math.PI);
                }
            }
        }

        //Spawns, moves and draws the sandstorm dust particles, dropping those that left the screen.
        private void drawDustParticles(Canvas canvas, int width, int height, float a) {
            // Each call adds 13 particles: x from -20 to -2 (nextInt(19) gives 0 to 18), y from
            // -20 to height - 1, and an angle from 0 to 359 degrees.
            Random random = new Random();
            int spawnCount = 13;

            for (int i = 0; i < spawnCount; i++) {
                particleX.add(random.nextInt(19) - 20);
                particleY.add(heightRand.nextInt(height + 20) - 20);
                particleAngle.add(angleRand.nextInt(360));
            }

            for (int k = 0; k < particleX.size(); k++) {
                // Moves each particle right by round((angle + 2) / 360 * 10) px per frame, but at
                // least 1 px so that every particle leaves the screen. That gives 1 to 10 px
                // depending on its random angle. For example, angle 178 gives 5 px.
                particleX.set(k, particleX.get(k) + Math.max(1, Math.round(((particleAngle.get(k) + 2) / 360f) * 10)));
                canvas.drawPoint(particleX.get(k), waveHeight(particleAngle.get(k), particleY.get(k), height, particleX.get(k)), dustPaint);
            }
            // Removes from all three lists at the same index. x is not moved on after a removal
            // because the next particle shifts into that slot.
            int particleCount = particleX.size();
            for (int x = 0; x < particleCount; ) {
                if (particleX.get(x) > width) {
                    particleX.remove(x);
                    particleY.remove(x);
                    particleAngle.remove(x);
                    particleCount = particleX.size();
                } else {
                    x++;
                }
            }
        }

        //Offsets a particle's height along a sine wave.
        private int waveHeight(int degree, int y, int height, int x) {
            // height / 5 is integer division before widening, so a 400 px screen gives an
            // amplitude of 80 px. The sine mixes the particle's own angle, its x and the
            // engine-wide phase angle, so y moves by at most 80 px either way. With degree 0, x 0
            // and phase 0, the offset is 0.
            double h = height / 5;

            double rads = Math.toRadians(degree);
            return (int) Math.round(y + h * Math.sin(rads + x * 2 + Math.sin(rads + angle)));
        }

        private void drawComplications(Canvas canvas, long currentTimeMillis) {
            int complicationId;
            ComplicationDrawable complicationDrawable;

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);

                // All three slots are drawn every frame in id order with one shared timestamp.
                complicationDrawable.draw(canvas, currentTimeMillis);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // On becoming visible: the time zone receiver is registered, the client connects
                // (which later triggers onConnected), and the date and complication styles are
                // refreshed.
                registerReceiver();
                mGoogleApiClient.connect();
                AppBrain.init(context);
                today = new Date(System.currentTimeMillis());
                updateComplicationColor();
                // Resets mTime to the current default zone, which catches zone changes made while
                // the receiver was off.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                // Removing the listener needs a connected client, so it happens before disconnect.
                if ((mGoogleApiClient != null) && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
                unregisterReceiver();
            }
            // Starts or stops the frame loop to match the new visibility.
            updateTimer();
        }

        // Registers the time zone receiver if it has not been registered yet.
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver)
                return;

            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        // Unregisters the time zone receiver if it is registered.
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver)
                return;

            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Records whether the screen is round and the height of the bottom inset.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }

        private void setHourToggle(boolean toggle) {
            // Writes the shared static; onDraw copies it into is24H on the next frame.
            hourToggle = toggle;
        }

        private void setBatteryToggle(boolean toggle) {
            // Writes the shared static; onDraw copies it into batToggle on the next frame.
            batteryToggle = toggle;
        }

        /**
         * Maps the chosen display string to a style index: list_dateone 0 (fullDate), list_datetwo
         * 1, list_datethree 2, list_datefour 3, list_datefive 4 (dateSix), list_dateseven 6
         * (locale long date). Any other string gives 5, which draws no date. Both dateSelection
         * and dateFormat are updated, so onDraw sees no pending change.
         */
        private void setDateSelection(String selection) {
            dateSelection = selection;
            dateFormat = dateSelection;

            if (dateFormat.equals(getResources().getString(R.string.list_dateone))) {
                dateSelectionInt = 0;
            } else if (dateSelection.equals(getResources().getString(R.string.list_datetwo))) {
                dateSelectionInt = 1;
            } else if (dateSelection.equals(getResources().getString(R.string.list_datethree))) {
                dateSelectionInt = 2;
            } else if (dateSelection.equals(getResources().getString(R.string.list_datefour))) {
                dateSelectionInt = 3;
            } else if (dateSelection.equals(getResources().getString(R.string.list_datefive))) {
                dateSelectionInt = 4;
            }else if (dateSelection.equals(getResources().getString(R.string.list_dateseven))) {
                dateSelectionInt = 6;
            } else {
                dateSelectionInt = 5;
            }
        }

        private void setStormMode(int num) {
            // Writes the shared static; onDraw turns it into stormActive on the next frame.
            stormMode = num;
        }

        /**
         * Called only from the first onConnected. Fetches the stored config, fills in missing keys
         * with defaults, writes the completed map back and applies it.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * Defaults are 12-hour time, battery shown, locale long date, date switch on and sandstorm
         * shown. Keys already present keep their values.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
            addBooleanKeyIfMissing(config, "BAT_TOGGLE", true);
            addStringKeyIfMissing(config, "DATE_TOGGLE", getResources().getString(R.string.list_dateseven));
            addBooleanKeyIfMissing(config, "DATE_TOGGLE_SWITCH", true);
            addIntKeyIfMissing(config, "STORM_MODE", 0);
        }


        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        private void addStringKeyIfMissing(DataMap config, String key, String value) {
            if (!config.containsKey(key)) {
                config.putString(key, value);
            }
        }

        private void addIntKeyIfMissing(DataMap config, String key, int value) {
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        /**
         * Dispatches by key: DATE_TOGGLE as a string, STORM_MODE as an int, and every other key as
         * a boolean. On the startup path all five default keys are present, because the defaults
         * were added first.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            for (String key : config.keySet()) {
                Log.d(null, "KEYLIST: " + key);
                // The keys come from the map's own keySet, so containsKey is true for each of
                // them.
                if (!config.containsKey(key) || key == null) {
                    continue;
                }
                if(key.equals("DATE_TOGGLE")){
                    updateUiForStringKey(key, config.getString(key));
                } else if(key.equals("STORM_MODE")){
                    updateUiForIntKey(key, config.getInt(key));
                } else {
                    updateUiForBooleanKey(key, config.getBoolean(key));
                }
            }
        }

        /**
         * Applies only HOUR_TOGGLE and BAT_TOGGLE. Any other boolean key, DATE_TOGGLE_SWITCH
         * included, is logged and returns false.
         */
        private boolean updateUiForBooleanKey(String configKey, boolean value) {
            switch (configKey) {
                case "HOUR_TOGGLE":
                    setHourToggle(value);
                    Log.w(null, "setting HOUR_TOGGLE: " + value);
                    break;
                case "BAT_TOGGLE":
                    setBatteryToggle(value);
                    Log.w(null, "setting HOUR_TOGGLE: " + value);
                    break;
                default:
                    Log.w(null, "Ignoring unknown config key: " + configKey);
                    return false;
            }
            return true;
        }

        /**
         * Only DATE_TOGGLE is applied, through setDateSelection; any other string key returns
         * false.
         */
        private boolean updateUiForStringKey(String configKey, String value) {
            switch (configKey) {
                case "DATE_TOGGLE":
                    setDateSelection(value);
                    Log.w(null, "setting LEFT_TOGGLE: " + value);
                    break;
                default:
                    Log.w(null, "Ignoring unknown config key: " + configKey);
                    return false;
            }
            return true;
        }
        /**
         * Only STORM_MODE is applied, through setStormMode; any other int key returns false.
         */
        private boolean updateUiForIntKey(String configKey, int value) {
            switch (configKey) {
                case "STORM_MODE":
                    setStormMode(value);
                    Log.w(null, "setting LEFT_TOGGLE: " + value);
                    break;
                default:
                    Log.w(null, "Ignoring unknown config key: " + configKey);
                    return false;
            }
            return true;
        }
    }
}
