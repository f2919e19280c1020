/*
 * Robolectric tests that open the config activity, optionally after writing a config through
 * DigitalWatchFaceUtil, and check it against the stored data item and the static fields of
 * AnalogWatchFaceService. Each test sets up the activity, idles the main looper so that posted
 * work such as the fetch result reaches the screen, then reads views, clicks them or inspects the
 * intents the activity started. Stored values are read back through FaceHost.storedConfig, which
 * fetches the same data item path that the activity and the util use, so a test sees exactly what
 * the activity wrote.
 */
package com.belrelia.sandstormofgiza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * DATE_RADIOS and DATE_LABELS are parallel arrays of seven: radio i is expected to show label
     * i, so adding a date style means adding to both at the same index.
     */
    private static final int[] DATE_RADIOS = {R.id.radioone, R.id.radiotwo, R.id.radiothree,
            R.id.radiofour, R.id.radiofive, R.id.radiosix, R.id.radioseven};
    private static final int[] DATE_LABELS = {R.string.list_dateone, R.string.list_datetwo,
            R.string.list_datethree, R.string.list_datefour, R.string.list_datefive,
            R.string.list_datesix, R.string.list_dateseven};

    /**
     * A null map skips the write, so the activity starts on whatever the data layer already holds.
     * The idle after setup delivers posted callbacks before the caller looks at any view.
     */
    private static Activity open(DataMap stored) {
        if (stored != null) {
            DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), stored);
        }
        Activity activity = Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup().get();
        FaceHost.idle();
        return activity;
    }

    /**
     * Casting to CompoundButton covers both the ToggleButton and the radio buttons that the tests
     * read.
     */
    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Each toggle must show a different word when on and when off, each date radio its own label
     * string, and each storm radio some text.
     */
    @Test
    public void everyControlCarriesItsWord() {
        Activity activity = open(null);
        for (int id : new int[]{R.id.togglebutton, R.id.togglebutton2, R.id.togglebutton3}) {
            ToggleButton toggle = activity.findViewById(id);
            assertNotEquals(toggle.getTextOn().toString(), toggle.getTextOff().toString());
        }
        for (int i = 0; i < DATE_RADIOS.length; i++) {
            assertEquals(activity.getString(DATE_LABELS[i]),
                    ((Button) activity.findViewById(DATE_RADIOS[i])).getText().toString());
        }
        assertFalse(((Button) activity.findViewById(R.id.radioonestorm)).getText().toString().isEmpty());
        assertFalse(((Button) activity.findViewById(R.id.radiotwostorm)).getText().toString().isEmpty());
    }

    /**
     * Only three keys are stored here, so BAT_TOGGLE and DATE_TOGGLE_SWITCH are absent; the last
     * assertions expect the screen to fill them in as true while keeping the stored DATE_TOGGLE.
     */
    @Test
    public void opensWithTheStoredConfigAndStoresMissingDefaults() {
        DataMap stored = new DataMap();
        stored.putBoolean("HOUR_TOGGLE", true);
        stored.putString("DATE_TOGGLE", "DD/MM/YYYY");
        stored.putInt("STORM_MODE", 1);
        Activity activity = open(stored);

        assertTrue(checked(activity, R.id.togglebutton));
        assertTrue(checked(activity, R.id.togglebutton2));
        // Exactly one date radio may be checked: "DD/MM/YYYY" is expected to select radiothree and
        // clear the other six.
        for (int id : DATE_RADIOS) {
            assertEquals(id == R.id.radiothree, checked(activity, id));
        }
        // A STORM_MODE of 1 is expected to select the second storm option and clear the first.
        assertTrue(checked(activity, R.id.radiotwostorm));
        assertFalse(checked(activity, R.id.radioonestorm));
        DataMap now = FaceHost.storedConfig();
        assertTrue(now.getBoolean("BAT_TOGGLE"));
        assertTrue(now.getBoolean("DATE_TOGGLE_SWITCH"));
        assertEquals("DD/MM/YYYY", now.getString("DATE_TOGGLE"));
    }

    /**
     * A DATE_TOGGLE matching no label falls back to radioseven, and a STORM_MODE of 7, outside 0
     * and 1, falls back to the first storm option.
     */
    @Test
    public void unknownStoredChoicesShowTheDefaultOptions() {
        DataMap stored = new DataMap();
        stored.putString("DATE_TOGGLE", "a label of another locale");
        stored.putInt("STORM_MODE", 7);
        Activity activity = open(stored);

        for (int id : DATE_RADIOS) {
            assertEquals(id == R.id.radioseven, checked(activity, id));
        }
        assertTrue(checked(activity, R.id.radioonestorm));
        assertFalse(checked(activity, R.id.radiotwostorm));
    }

    /**
     * With nothing stored, one click on each control is expected to give hour on, battery off and
     * date off, so the toggles must open as hour off, battery on and date on. Each click is
     * checked twice, in the service's static fields and in the data item.
     */
    @Test
    public void eachControlSetsTheFaceAndStoresItsOneKey() {
        Activity activity = open(null);

        activity.findViewById(R.id.togglebutton).performClick();
        activity.findViewById(R.id.togglebutton2).performClick();
        activity.findViewById(R.id.togglebutton3).performClick();
        activity.findViewById(R.id.radiofour).performClick();
        activity.findViewById(R.id.radiotwostorm).performClick();

        assertTrue(AnalogWatchFaceService.hourToggle);
        assertFalse(AnalogWatchFaceService.batteryToggle);
        assertFalse(AnalogWatchFaceService.dateToggle);
        assertEquals("DD - MM - YYYY", AnalogWatchFaceService.dateFormat);
        assertEquals(1, AnalogWatchFaceService.stormMode);
        DataMap stored = FaceHost.storedConfig();
        assertTrue(stored.getBoolean("HOUR_TOGGLE"));
        assertFalse(stored.getBoolean("BAT_TOGGLE"));
        assertFalse(stored.getBoolean("DATE_TOGGLE_SWITCH"));
        assertEquals("DD - MM - YYYY", stored.getString("DATE_TOGGLE"));
        assertEquals(1, stored.getInt("STORM_MODE"));
        // Five keys means the clicks write HOUR_TOGGLE, BAT_TOGGLE, DATE_TOGGLE_SWITCH,
        // DATE_TOGGLE and STORM_MODE and nothing else.
        assertEquals(5, stored.keySet().size());

        // Going back to the first storm option must store 0, so the key follows the choice both
        // ways.
        activity.findViewById(R.id.radioonestorm).performClick();
        assertEquals(0, FaceHost.storedConfig().getInt("STORM_MODE"));
    }

    /**
     * Slots are matched by button text: Left is expected to open the picker for complication id 0,
     * Centre for 1 and Right for 2. Each picker intent carries the shared request code and the
     * four supported types in this order.
     */
    @Test
    public void complicationButtonsOpenThePickerForTheirSlot() {
        Activity activity = open(null);
        ShadowActivity shadow = shadowOf(activity);
        String[] buttons = {"Left complication", "Centre complication", "Right complication"};
        for (int slot = 0; slot < buttons.length; slot++) {
            clickButton(activity, buttons[slot]);
            // getNextStartedActivityForResult removes the intent it returns, so each pass sees the
            // intent from its own click.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(DigitalWatchFaceWearableConfigActivity.COMPLICATION_CONFIG_REQUEST_CODE, started.requestCode);
            assertEquals(ComplicationHelperActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(slot, started.intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
            assertArrayEquals(new int[]{ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON,
                            ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},
                    started.intent.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
        }
    }

    /**
     * More watch faces must open a VIEW intent whose path is /store/apps/dev. Rate this face must
     * open one whose query names the app's package.
     */
    @Test
    public void storeButtonsOpenTheStore() {
        Activity activity = open(null);
        clickButton(activity, "More watch faces");
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, premium.getAction());
        assertEquals("/store/apps/dev", premium.getData().getPath());
        clickButton(activity, "Rate this face");
        assertEquals("id=com.belrelia.sandstormofgiza", shadowOf(activity).getNextStartedActivity().getData().getQuery());
    }

    /**
     * After the full teardown the provider lookup is expected to throw IllegalStateException when
     * used again, and its executor is expected to be shut down.
     */
    @Test
    public void closingTheScreenReleasesTheProviderLookupAndItsThreads() throws Exception {
        ActivityController<DigitalWatchFaceWearableConfigActivity> screen =
                Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class).setup();
        screen.pause().stop().destroy();

        // Both members are read by reflection, so renaming either field in the activity breaks
        // this test at run time rather than at compile time.
        ProviderInfoRetriever retriever = (ProviderInfoRetriever) field(screen.get(), "mProviderInfoRetriever");
        assertThrows(IllegalStateException.class, () -> retriever.retrieveProviderInfo(
                new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                    @Override
                    public void onProviderInfoReceived(int id, ComplicationProviderInfo info) {
                    }
                }, null, 0));
        assertTrue(((ExecutorService) field(screen.get(), "mProviderInfoExecutor")).isShutdown());
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and throws
     * NoSuchFieldException for a name it lacks; setAccessible lets the read work whatever the
     * field's access.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void clickButton(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the count check below
        // makes the test fail when the word is missing or appears on more than one view.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(word, 1, found.size());
        found.get(0).performClick();
    }
}
