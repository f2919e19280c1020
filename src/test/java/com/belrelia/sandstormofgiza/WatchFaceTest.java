/*
 * Robolectric tests with native graphics that run AnalogWatchFaceService through FaceHost on a 320
 * x 320 surface and check the pixels of the drawn frame and the texts drawn in order. Settings are
 * changed either through the service's static fields, which FaceHost resets on construction, or
 * through the stored config and the config screen. The pixel helpers find time glyphs by colour
 * within the band from GLYPH_TOP to CENTRE_LINE and encode each hit as y * 320 + x. Two captures
 * are therefore equal only when the same pixels are lit.
 */
package com.belrelia.sandstormofgiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {

    /**
     * The face background colour. countFace compares pixels to it exactly, so blended or
     * antialiased pixels never count.
     */
    private static final int FACE = Color.rgb(31, 42, 68);
    /** The time glyphs lie between their top, 75 px above the centre line, and the centre line. */
    private static final int GLYPH_TOP = 85;
    /**
     * Half of the 320 px surface.
     */
    private static final int CENTRE_LINE = 160;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Colour windows rather than exact values, because the glyphs are bitmaps scaled with
     * filtering and their edge pixels blend with the background.
     */
    private static boolean amber(int c) {
        return Color.red(c) > 200 && Color.green(c) > 130 && Color.green(c) < 190 && Color.blue(c) < 100;
    }

    private static boolean white(int c) {
        return Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240;
    }

    /** The x and y of each time glyph pixel in the interactive (amber) or ambient (white) strip colour. */
    private static List<Integer> glyphPixels(Bitmap frame, boolean ambient) {
        // Each pixel is stored as y * SIZE + x, so p % SIZE recovers x. For example, 100 * 320 +
        // 150 = 32150, and 32150 % 320 = 150.
        List<Integer> pixels = new ArrayList<>();
        for (int y = GLYPH_TOP; y < CENTRE_LINE; y++) {
            for (int x = 0; x < FaceHost.SIZE; x++) {
                int c = frame.getPixel(x, y);
                if (ambient ? white(c) : amber(c)) {
                    pixels.add(y * FaceHost.SIZE + x);
                }
            }
        }
        return pixels;
    }

    /** The time is centred on 160 less a fifth of a glyph cell (13 px). */
    private static void assertCentred(List<Integer> pixels) {
        // Left starts at SIZE and right at 0, so an empty list gives a midpoint of (320 + 0) / 2 =
        // 160 and fails against 147.
        int left = FaceHost.SIZE;
        int right = 0;
        for (int p : pixels) {
            left = Math.min(left, p % FaceHost.SIZE);
            right = Math.max(right, p % FaceHost.SIZE);
        }
        // The allowed error is 2 px around 147. For example, glyphs spanning x 100 to 194 give
        // (100 + 194) / 2 = 147.
        assertEquals(147, (left + right) / 2f, 2);
    }

    /**
     * Rows from top up to but not including bottom, across the full width.
     */
    private static int countFace(Bitmap frame, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < FaceHost.SIZE; x++) {
                count += frame.getPixel(x, y) == FACE ? 1 : 0;
            }
        }
        return count;
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void drawsTheFaceWithStormTimeDateBatteryAndComplications() {
        FaceHost host = new FaceHost();
        host.engine.onComplicationDataUpdate(1, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("12k").build());
        Bitmap frame = host.frame();

        // More than 90% of the top 20 rows must be plain face colour: 320 * 20 * 9 / 10 = 5760 of
        // 6400 pixels.
        assertTrue(countFace(frame, 0, 20) > FaceHost.SIZE * 20 * 9 / 10);
        // The storm band is detected on row 310 by a colour window, and one matching pixel is
        // enough.
        boolean storm = false;
        for (int x = 0; x < FaceHost.SIZE; x++) {
            int c = frame.getPixel(x, 310);
            storm |= Color.red(c) > 90 && Color.red(c) < 120 && Color.blue(c) > 70;
        }
        assertTrue("the storm band shows over the face", storm);
        List<Integer> time = glyphPixels(frame, false);
        assertFalse(time.isEmpty());
        assertTrue(glyphPixels(frame, true).isEmpty());
        assertCentred(time);
        String longDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(new Date());
        // Texts come in draw order: the long date, then the battery as 73% from the sticky
        // broadcast FaceHost sends (level 73 of 100), then the one slot given data.
        assertEquals(Arrays.asList(longDate, "73%", "12k"), host.texts);

        // Nothing was stored before FaceHost started, so these are the defaults the face is
        // expected to store at startup.
        DataMap defaults = FaceHost.storedConfig();
        assertFalse(defaults.getBoolean("HOUR_TOGGLE"));
        assertTrue(defaults.getBoolean("BAT_TOGGLE"));
        assertEquals(string(R.string.list_dateseven), defaults.getString("DATE_TOGGLE"));
        assertTrue(defaults.getBoolean("DATE_TOGGLE_SWITCH"));
        assertEquals(0, defaults.getInt("STORM_MODE"));
    }

    @Test
    public void ambientModeDrawsTheTimeFromTheAmbientStripAlone() {
        FaceHost host = new FaceHost();
        host.engine.onComplicationDataUpdate(0, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("5°").build());

        // frame() is not called after the switch; the test reads the surface directly, so the mode
        // change itself is expected to redraw.
        host.engine.onAmbientModeChanged(true);
        Bitmap frame = host.surface.getBitmap();
        assertFalse(glyphPixels(frame, true).isEmpty());
        assertTrue(glyphPixels(frame, false).isEmpty());
        // In ambient mode only the complication text is drawn, with no date and no battery.
        assertEquals(Arrays.asList("5°"), host.texts);

        host.engine.onAmbientModeChanged(false);
        assertTrue(glyphPixels(host.surface.getBitmap(), true).isEmpty());
        // Back in interactive mode, the three texts are the date, the battery and 5°.
        assertEquals(3, host.texts.size());
    }

    @Test
    public void anotherTimeShowsOtherCells() {
        FaceHost host = new FaceHost();
        AnalogWatchFaceService.stormMode = 1;
        // 07:05 UTC. The Kolkata broadcast below moves this to 12:35 local time (UTC+5:30), so
        // different digit cells are drawn.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-17T07:05:00Z").toEpochMilli());
        List<Integer> twelveHour = glyphPixels(host.frame(), false);
        assertCentred(twelveHour);

        AnalogWatchFaceService.hourToggle = true;
        List<Integer> twentyFourHour = glyphPixels(host.frame(), false);
        assertCentred(twentyFourHour);
        // The 12-hour and 24-hour frames must light different pixels, yet both must stay centred.
        assertNotEquals(twelveHour, twentyFourHour);

        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"));
        // The idle delivers the time zone broadcast before the next frame is drawn.
        FaceHost.idle();
        List<Integer> kolkata = glyphPixels(host.frame(), false);
        assertNotEquals(twentyFourHour, kolkata);
        assertCentred(kolkata);
    }

    @Test
    public void dateLineFollowsTheChosenStyle() {
        FaceHost host = new FaceHost();
        Calendar now = Calendar.getInstance();
        int d = now.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the + 1. The expected dates are unpadded, for
        // example 3/7/2026.
        int m = now.get(Calendar.MONTH) + 1;
        int y = now.get(Calendar.YEAR);
        String[][] styles = {
                {string(R.string.list_datetwo), m + "/" + d + "/" + y},
                {string(R.string.list_datethree), d + "/" + m + "/" + y},
                {string(R.string.list_datefour), d + " - " + m + " - " + y},
                {string(R.string.list_datefive), m + " - " + d + " - " + y},
        };
        for (String[] style : styles) {
            AnalogWatchFaceService.dateFormat = style[0];
            host.frame();
            // Each numeric style gives exactly the date line and the battery, with no complication
            // texts because no slot has data.
            assertEquals(style[0], Arrays.asList(style[1], "73%"), host.texts);
        }

        AnalogWatchFaceService.dateFormat = string(R.string.list_dateone);
        host.frame();
        // The long style pads the day to two digits before the English suffix. For example, day 3
        // gives "03rd", and days 11 to 13 fall to "th" because they are in none of the lists.
        String prefix = new SimpleDateFormat("EEEE, MMMM dd", Locale.US).format(now.getTime());
        String suffix = d == 1 || d == 21 || d == 31 ? "st" : d == 2 || d == 22 ? "nd" : d == 3 || d == 23 ? "rd" : "th";
        assertEquals(prefix + suffix + ", " + y, host.texts.get(0));

        // list_datesix and any unknown label both hide the date line, leaving only the battery.
        for (String hidden : new String[]{string(R.string.list_datesix), "a label of another locale"}) {
            AnalogWatchFaceService.dateFormat = hidden;
            host.frame();
            assertEquals(Arrays.asList("73%"), host.texts);
        }
    }

    @Test
    public void configScreenDateSwitchHidesAndShowsTheDateLine() {
        FaceHost host = new FaceHost();
        DigitalWatchFaceWearableConfigActivity config =
                Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        // The idle lets the screen's config fetch finish before the switch is clicked.
        FaceHost.idle();

        // The config screen's date switch is expected to reach the running face, dropping the date
        // line from its next frame and bringing it back on the second click.
        config.findViewById(R.id.togglebutton3).performClick();
        host.frame();
        assertEquals(Arrays.asList("73%"), host.texts);

        config.findViewById(R.id.togglebutton3).performClick();
        host.frame();
        assertEquals(2, host.texts.size());
    }

    @Test
    public void batteryAndStormSettingsChangeTheNextFrame() {
        FaceHost host = new FaceHost();
        AnalogWatchFaceService.batteryToggle = false;
        AnalogWatchFaceService.stormMode = 1;
        Bitmap frame = host.frame();

        assertEquals(1, host.texts.size());
        // Both 20-row strips are expected to be entirely face colour, 320 * 20 = 6400 pixels, so
        // storm mode 1 draws neither the band nor dust.
        assertEquals("no storm band and no dust", FaceHost.SIZE * 20, countFace(frame, 300, 320));
        assertEquals(FaceHost.SIZE * 20, countFace(frame, 0, 20));
    }

    @Test
    public void stormDustCrossesTheScreenInsteadOfPilingUp() {
        FaceHost host = new FaceHost();
        for (int i = 0; i < 600; i++) {
            host.frame();
        }
        // Dust starts at x -20..-2, 13 grains a frame, and moves right each frame, so at most 18
        // frames' worth is still left of the screen.
        int waiting = 0;
        // particleX belongs to the service's own Engine, hence the cast.
        for (int x : ((AnalogWatchFaceService.Engine) host.engine).particleX) {
            waiting += x <= -2 ? 1 : 0;
        }
        // The bound is 13 * 18 = 234 grains.
        assertTrue(waiting + " grains left of the screen", waiting <= 13 * 18);
    }

    @Test
    public void startupAppliesTheStoredConfigAndAddsMissingDefaults() {
        DataMap stored = new DataMap();
        stored.putBoolean("HOUR_TOGGLE", true);
        stored.putBoolean("BAT_TOGGLE", false);
        stored.putString("DATE_TOGGLE", string(R.string.list_datetwo));
        stored.putInt("STORM_MODE", 1);
        // The config is stored before FaceHost runs. Its constructor first resets the static
        // fields to hour off, battery on and storm 0, so the asserted opposites can only come from
        // the stored config.
        DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), stored);

        FaceHost host = new FaceHost();
        assertTrue(AnalogWatchFaceService.hourToggle);
        assertFalse(AnalogWatchFaceService.batteryToggle);
        assertEquals(1, AnalogWatchFaceService.stormMode);
        assertEquals(string(R.string.list_datetwo), AnalogWatchFaceService.dateFormat);
        host.frame();
        assertEquals(1, host.texts.size());
        // With the battery off, the single text is the date in the list_datetwo style, numbers
        // separated by slashes with a four-digit year.
        assertTrue(host.texts.get(0).matches("\\d+/\\d+/\\d{4}"));
        assertTrue(FaceHost.storedConfig().getBoolean("DATE_TOGGLE_SWITCH"));
        assertFalse(FaceHost.storedConfig().getBoolean("BAT_TOGGLE"));
    }

    @Test
    public void tapOnASlotFiresItsTapAction() {
        FaceHost host = new FaceHost();
        Intent steps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/steps"));
        host.engine.onComplicationDataUpdate(2, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("12k")
                .setTapAction(PendingIntent.getActivity(app, 0, steps, PendingIntent.FLAG_IMMUTABLE)).build());
        // Slot 0's data ended a second ago, so a tap on it is expected to do nothing. Distinct
        // request codes keep the two PendingIntents apart.
        host.engine.onComplicationDataUpdate(0, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("old")
                .setTapAction(PendingIntent.getActivity(app, 1, steps, PendingIntent.FLAG_IMMUTABLE))
                .setEndDateTimeMillis(System.currentTimeMillis() - 1000).build());

        // None of these four taps may start anything: a touch rather than a tap on slot 2, a tap
        // on the empty centre slot, a tap on the expired slot 0, and a tap above the slots. The
        // slots sit at x 93, 160 and 227 on y 192, 67 px apart.
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TOUCH, 227, 192, 0);
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 160, 192, 0);
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 93, 192, 0);
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 227, 100, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only a TAP_TYPE_TAP inside slot 2 fires its tap action, which opens the steps URI.
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 227, 192, 0);
        assertEquals(steps.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void tapOnASlotWithoutPermissionAsksForIt() {
        FaceHost host = new FaceHost();
        host.engine.onComplicationDataUpdate(0, new ComplicationData.Builder(
                ComplicationData.TYPE_NO_PERMISSION).build());

        // A slot without permission is expected to start ComplicationHelperActivity with the
        // permission request action instead of any tap action.
        host.engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 93, 192, 0);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ComplicationHelperActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(ComplicationHelperActivity.ACTION_REQUEST_PERMISSION, request.getAction());
    }
}
