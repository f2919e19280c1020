/*
 * Robolectric tests that hand DigitalWatchFaceConfigListenerService messages built by hand, as the
 * data layer would, and then read the stored config back through FaceHost. Messages on the config
 * path are expected to merge their keys into the stored DataMap; messages on other paths are
 * expected to leave it untouched.
 */
package com.belrelia.sandstormofgiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigListenerServiceTest {

    /** Hands the listener service a message, as the data layer does. */
    private static void receive(DigitalWatchFaceConfigListenerService service, final String path, final byte[] data) {
        service.onMessageReceived(new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        });
    }

    /**
     * Three keys are stored first, then two messages arrive. The first sets HOUR_TOGGLE and adds
     * STORM_MODE; the second changes only BAT_TOGGLE and must not undo the first.
     */
    @Test
    public void phoneMessageChangesOnlyTheKeysItCarries() {
        DataMap stored = new DataMap();
        stored.putBoolean("HOUR_TOGGLE", false);
        stored.putBoolean("BAT_TOGGLE", true);
        stored.putString("DATE_TOGGLE", "MM/DD/YYYY");
        DigitalWatchFaceUtil.putConfigDataItem(FaceHost.client(), stored);
        DigitalWatchFaceConfigListenerService service =
                Robolectric.setupService(DigitalWatchFaceConfigListenerService.class);

        DataMap fromPhone = new DataMap();
        fromPhone.putBoolean("HOUR_TOGGLE", true);
        fromPhone.putInt("STORM_MODE", 1);
        receive(service, "/watch_face_config/Digital", fromPhone.toByteArray());
        fromPhone = new DataMap();
        fromPhone.putBoolean("BAT_TOGGLE", false);
        receive(service, "/watch_face_config/Digital", fromPhone.toByteArray());

        DataMap now = FaceHost.storedConfig();
        assertTrue(now.getBoolean("HOUR_TOGGLE"));
        assertFalse(now.getBoolean("BAT_TOGGLE"));
        assertEquals(1, now.getInt("STORM_MODE"));
        assertEquals("MM/DD/YYYY", now.getString("DATE_TOGGLE"));
        // Four keys is the three stored plus STORM_MODE, so DATE_TOGGLE survives and no extra key
        // appears.
        assertEquals(4, now.keySet().size());
    }

    /**
     * The lowercase path differs from PATH_WITH_FEATURE only in case, so the path must match
     * exactly. An empty key set is what fetchConfigDataMap hands back when no item is stored.
     */
    @Test
    public void messageOnAnotherPathIsDroppedUnread() {
        DigitalWatchFaceConfigListenerService service =
                Robolectric.setupService(DigitalWatchFaceConfigListenerService.class);
        receive(service, "/watch_face_config/digital", new byte[]{1, 2});
        receive(service, "/WEATHER-CONCATENATION", new byte[]{3});

        assertTrue(FaceHost.storedConfig().keySet().isEmpty());
    }
}
