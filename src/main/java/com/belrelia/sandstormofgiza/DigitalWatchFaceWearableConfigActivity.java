/*
 * Watch-side settings screen for the watch face. Each toggle or radio button writes its value to a
 * static field of AnalogWatchFaceService and sends the same value as a one-key DataMap through
 * DigitalWatchFaceUtil.overwriteKeysInConfigDataMap. The GoogleApiClient connects in onStart;
 * onConnected fetches the stored config, fills missing keys with defaults, hands the completed map
 * back, and sets the widgets from it. Tapping a complication slot opens the provider chooser
 * through ComplicationHelperActivity; the chosen provider and the initial provider info are only
 * logged. The ProviderInfoRetriever and its thread pool live from onCreate to onDestroy, while the
 * client lives from onStart to onStop.
 */
package com.belrelia.sandstormofgiza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The watch-side config activity for {@link AnalogWatchFaceService}, which allows for choosing
 * complications of the watch face and toggling its settings.
 */

public class DigitalWatchFaceWearableConfigActivity extends Activity {

    /**
     * Id of the complication currently being configured, or -1 if none is selected.
     */
    private int mSelectedComplicationId;

    /**
     * ComponentName used to identify a specific service that renders the watch face.
     */
    private ComponentName mWatchFaceComponentName;

    /**
     * Request code for launching the complication picker activity.
     */
    public static final int COMPLICATION_CONFIG_REQUEST_CODE = 1002;

    /**
     * Complication locations that can be configured from this activity.
     */
    public enum ComplicationLocation {
        /**
         * Passed to AnalogWatchFaceService.getComplicationId and getSupportedComplicationTypes to
         * pick a slot's id and the complication types it accepts.
         */
        LEFT,
        CENTER,
        RIGHT
    };

    /**
     * Created and initialised in onCreate and released in onDestroy; queries which provider fills
     * each complication of mWatchFaceComponentName.
     */
    private ProviderInfoRetriever mProviderInfoRetriever;

    /**
     * Thread pool that the retriever runs its queries on; it is shut down in onDestroy after the
     * retriever is released.
     */
    private ExecutorService mProviderInfoExecutor;

    private Drawable mDefaultAddComplicationDrawable;

    private static final String TAG = "DigitalWatchFaceConfig";

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; every update*Config
     * method sends through it.
     */
    private GoogleApiClient mGoogleApiClient;

    private int mLeftComplicationId;

    private int mRightComplicationId;

    int counter = 0;

    /**
     * Layout click handlers: each one maps its slot to a ComplicationLocation and opens the
     * provider chooser for that slot.
     */
    public void leftComplicationClick(View view) {

        launchComplicationHelperActivity(ComplicationLocation.LEFT);

    }

    public void centerComplicationClick(View view) {

        launchComplicationHelperActivity(ComplicationLocation.CENTER);

    }

    public void rightComplicationClick(View view) {

        launchComplicationHelperActivity(ComplicationLocation.RIGHT);

    }

    /**
     * Opens the given store page through an ACTION_VIEW intent, handled by whichever app resolves
     * the link.
     */
    public void buttonPremium(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
        startActivity(intent);


    }

    public void buttonRate(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrelia.sandstormofgiza"));
        startActivity(intent);
    }

    /**
     * Writes the new state in two places: the static AnalogWatchFaceService.hourToggle and the
     * HOUR_TOGGLE config key. On each connection, updateUiForConfigDataMap sets this button back
     * from HOUR_TOGGLE.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        ToggleButton toggle = (ToggleButton) view;

        AnalogWatchFaceService.hourToggle = toggle.isChecked();
        updateHourToggleConfig(toggle.isChecked());

                Log.d(TAG, "TOGGLE UPDATED " + toggle);
    }

    /**
     * Same pattern as the hour toggle, using BAT_TOGGLE; that key defaults to true when it is
     * absent from the stored config.
     */
    public void onToggleClicked2(View view) {
        // Is the toggle on?
        ToggleButton toggle = (ToggleButton) view;

        AnalogWatchFaceService.batteryToggle = toggle.isChecked();
        updateBatteryToggleConfig(toggle.isChecked());

        Log.d(TAG, "TOGGLE BAT UPDATED " + toggle);
    }

    /**
     * Stored under the boolean key DATE_TOGGLE_SWITCH. This is separate from DATE_TOGGLE, which
     * holds the chosen date format text.
     */
    public void onToggleClicked3(View view) {
        // Is the toggle on?
        ToggleButton toggle = (ToggleButton) view;

        AnalogWatchFaceService.dateToggle = toggle.isChecked();
        updateDateToggleConfig(toggle.isChecked());

        Log.d(TAG, "TOGGLE DATE UPDATED " + toggle);
    }

    public void onToggleClickedStormOne(View view) {
        RadioButton radio = (RadioButton) view;

        // STORM_MODE 0 is the first storm option and 1 the second. checkStormRadio maps
        // these numbers back to the radio buttons.
        AnalogWatchFaceService.stormMode = 0;
        updateStormModeConfig(0);

        Log.d(TAG, "TOGGLE ONE UPDATED " + radio);
    }

    /**
     * Second storm option, stored as 1. checkStormRadio checks radiotwostorm only for this exact
     * value.
     */
    public void onToggleClickedStormTwo(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.stormMode = 1;
        updateStormModeConfig(1);

        Log.d(TAG, "TOGGLE ONE UPDATED " + radio);
    }

    public void onToggleClickedOne(View view) {
        RadioButton radio = (RadioButton) view;

        // The format is stored as the button's own label. checkDateRadio matches
        // it against the list_date strings, so each label must equal one of them. A stored value
        // that no longer matches, such as one saved under another locale, shows as the seventh
        // option.
        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE ONE UPDATED " + radio);
    }

    /**
     * Same as onToggleClickedOne, for the second date format button; the five handlers after it
     * differ only in which button calls them.
     */
    public void onToggleClickedTwo(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE TWO UPDATED " + radio);
    }

    public void onToggleClickedThree(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE THREE UPDATED " + radio);
    }

    public void onToggleClickedFour(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE FOUR UPDATED " + radio);
    }

    public void onToggleClickedFive(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE FIVE UPDATED " + radio);
    }

    public void onToggleClickedSix(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE SIX UPDATED " + radio);
    }

    /**
     * The seventh label is also the default DATE_TOGGLE value in
     * setDefaultValuesForMissingConfigKeys.
     */
    public void onToggleClickedSeven(View view) {
        RadioButton radio = (RadioButton) view;

        AnalogWatchFaceService.dateFormat = radio.getText().toString();
        updateConfigDataItem(radio.getText().toString());

        Log.d(TAG, "TOGGLE SIX UPDATED " + radio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_config);

        final BoxInsetLayout content = (BoxInsetLayout) findViewById(R.id.content);
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only square screens get content_padding_start as start padding; round screens
                // keep the layout's own padding. Top, end and bottom padding are left unchanged in
                // both cases.
                if (!insets.isRound()) {
                    v.setPaddingRelative(
                            getResources().getDimensionPixelSize(R.dimen.content_padding_start),
                            v.getPaddingTop(),
                            v.getPaddingEnd(),
                            v.getPaddingBottom());
                }
                // Hands the insets on so the view still applies its default inset handling after
                // the padding change.
                return v.onApplyWindowInsets(insets);
            }
        });

        // Only built here. The connection starts in onStart, and onConnected then loads the stored
        // config and sets the widgets.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(final Bundle bundle) {
                        updateConfigDataItemAndUiOnStartup();
                        Log.d(TAG, "onConnected: " + bundle);
                    }
                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.d(TAG, "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build();


        // Initialization of code to retrieve active complication data for the watch face.
        mDefaultAddComplicationDrawable = getDrawable(R.drawable.add_complication);

        mSelectedComplicationId = -1;

        mLeftComplicationId = AnalogWatchFaceService.getComplicationId(ComplicationLocation.LEFT);
        mRightComplicationId = AnalogWatchFaceService.getComplicationId(ComplicationLocation.RIGHT);

        // Initializes watch face component name.
        mWatchFaceComponentName =
                new ComponentName(
                        getApplicationContext(),
                        AnalogWatchFaceService.class);


        mProviderInfoExecutor = Executors.newCachedThreadPool();
        mProviderInfoRetriever =
                new ProviderInfoRetriever(getApplicationContext(), mProviderInfoExecutor);
        // init must run before retrieveProviderInfo is called in retrieveInitialComplicationsData,
        // which is why it comes first here.
        mProviderInfoRetriever.init();

        retrieveInitialComplicationsData();
    }

    /**
     * Because onStart connects every time the activity starts, this runs again on each return to
     * the screen. It adds defaults only for missing keys, hands the full map to putConfigDataItem,
     * and then sets the widgets. On a first run with an empty config, all five defaults are
     * therefore sent at once.
     */
    private void updateConfigDataItemAndUiOnStartup() {

        DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap startupConfig) {
                        setDefaultValuesForMissingConfigKeys(startupConfig);
                        DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);
                        updateUiForConfigDataMap(startupConfig);
                    }
                }
        );
    }

    /**
     * Only the provider chooser's result is handled, and data is read only when the result is
     * RESULT_OK. The chosen provider is logged and not stored by this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE) {

            // Retrieves information for selected Complication provider.
            if (resultCode == RESULT_OK) {

            ComplicationProviderInfo complicationProviderInfo =
                    data.getParcelableExtra(ComplicationHelperActivity.EXTRA_PROVIDER_INFO);

            Log.d(TAG, "Provider: " + complicationProviderInfo);
            }
        }
    }

    /**
     * Asks for the provider of every id returned by AnalogWatchFaceService.getComplicationIds. The
     * callback receives one id with its provider info and only logs it.
     */
    public void retrieveInitialComplicationsData() {

        final int[] complicationIds = AnalogWatchFaceService.getComplicationIds();
        mProviderInfoRetriever.retrieveProviderInfo(
                new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                    @Override
                    public void onProviderInfoReceived(
                            int watchFaceComplicationId,
                            @Nullable ComplicationProviderInfo complicationProviderInfo) {

                        // complicationProviderInfo is annotated @Nullable; string concatenation
                        // prints null for it instead of throwing.
                        Log.d(TAG, "\n\nonProviderInfoReceived: "
                                + complicationProviderInfo);
                    }
                },
                mWatchFaceComponentName,
                complicationIds);

    }

    /**
     * A negative id from getComplicationId means there is no slot at that location, so no chooser
     * opens; mSelectedComplicationId still keeps that negative id. Otherwise the chooser is
     * limited to the slot's supported types, and its result returns to onActivityResult under
     * COMPLICATION_CONFIG_REQUEST_CODE.
     */
    private void launchComplicationHelperActivity(ComplicationLocation complicationLocation) {
        mSelectedComplicationId = AnalogWatchFaceService.getComplicationId(complicationLocation);

        if (mSelectedComplicationId >= 0) {

            int[] supportedTypes = AnalogWatchFaceService.getSupportedComplicationTypes(complicationLocation);

            startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(
                            getApplicationContext(),
                            mWatchFaceComponentName,
                            mSelectedComplicationId,
                            supportedTypes),
                    COMPLICATION_CONFIG_REQUEST_CODE);
        } else {
            Log.d(TAG, "Complication not supported by watch face.");
        }
    }

    /**
     * Defaults for absent keys are: hour off, battery on, date format equal to the list_dateseven
     * string, date switch on, and storm mode 0. Present values are never replaced; for example, a
     * stored BAT_TOGGLE of false stays false.
     */
    private void setDefaultValuesForMissingConfigKeys(DataMap config) {
        addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
        addBooleanKeyIfMissing(config, "BAT_TOGGLE", true);
        addStringKeyIfMissing(config, "DATE_TOGGLE", getResources().getString(R.string.list_dateseven));
        addBooleanKeyIfMissing(config, "DATE_TOGGLE_SWITCH", true);
        addIntKeyIfMissing(config, "STORM_MODE", 0);
    }

    /**
     * Only the absence of the key triggers the put, so a key that is already present keeps its
     * value, whatever that value is. The two helpers below follow the same rule for strings and
     * ints.
     */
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

    private void updateUiForConfigDataMap(final DataMap config) {

        // Any key other than DATE_TOGGLE and STORM_MODE is read as a boolean. A new key of another
        // type needs its own branch here. DATE_TOGGLE_SWITCH has no widget branch in
        // updateUiForBooleanKey and ends in its ignore case.
        for (String key : config.keySet()) {
            Log.d(null, "KEYLIST: " + key);
            if (!config.containsKey(key)) {
                    continue;
            }

            if (key != null) {
                if (key.equals("DATE_TOGGLE")) {
                    updateUiForStringKey(key, config.getString(key));
                } else if (key.equals("STORM_MODE")) {
                    updateUiForIntKey(key, config.getInt(key));
                } else {
                    // Example: BAT_TOGGLE=false reaches this branch, and updateUiForBooleanKey
                    // unchecks togglebutton2.
                    updateUiForBooleanKey(key, config.getBoolean(key));
                }
            }
        }
    }

    /**
     * Returns whether the key matched a widget; the caller ignores the result.
     */
    private boolean updateUiForBooleanKey(String key, final boolean value) {
        if (key.equals("HOUR_TOGGLE")) {
            checkHourToggle(value);
            Log.w(null, "setting HOUR_TOGGLE: " + value);
            return true;
        } else if (key.equals("BAT_TOGGLE")) {
            checkBatteryToggle(value);
            Log.w(null, "setting HOUR_TOGGLE: " + value);
            return true;
        } else {
            Log.w(null, "Ignoring unknown config key: " + key);
            return false;
        }
    }

    /**
     * DATE_TOGGLE is the only string key; it is matched against the date format labels in
     * checkDateRadio.
     */
    private boolean updateUiForStringKey(String key, final String value) {
        if (key.equals("DATE_TOGGLE")) {
            checkDateRadio(value);
            Log.w(null, "setting LEFT_TOGGLE: " + value);
            return true;
        } else {
            Log.w(null, "Ignoring unknown config key: " + key);
            return false;
        }
    }

    /**
     * STORM_MODE is the only int key; its value selects one of the two storm radio buttons.
     */
    private boolean updateUiForIntKey(String key, final int value) {
        if (key.equals("STORM_MODE")) {
            checkStormRadio(value);
            Log.w(null, "setting LEFT_TOGGLE: " + value);
            return true;
        } else {
            Log.w(null, "Ignoring unknown config key: " + key);
            return false;
        }
    }

    private void checkHourToggle(boolean value) {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.togglebutton);
        toggle.setChecked(value);
    }

    private void checkBatteryToggle(boolean value) {
        ToggleButton toggle = (ToggleButton) findViewById(R.id.togglebutton2);
        toggle.setChecked(value);
    }

    /**
     * Clears all seven buttons first, so at most one is checked afterwards. The stored value is
     * then compared with each list_date string in order, and the first exact, case-sensitive match
     * checks its button.
     */
    private void checkDateRadio(String value) {
        RadioButton radioone = (RadioButton) findViewById(R.id.radioone);
        RadioButton radiotwo = (RadioButton) findViewById(R.id.radiotwo);
        RadioButton radiothree = (RadioButton) findViewById(R.id.radiothree);
        RadioButton radiofour = (RadioButton) findViewById(R.id.radiofour);
        RadioButton radiofive = (RadioButton) findViewById(R.id.radiofive);
        RadioButton radiosix = (RadioButton) findViewById(R.id.radiosix);
        RadioButton radioseven = (RadioButton) findViewById(R.id.radioseven);
        radioone.setChecked(false);
        radiotwo.setChecked(false);
        radiothree.setChecked(false);
        radiofour.setChecked(false);
        radiofive.setChecked(false);
        radiosix.setChecked(false);
        radioseven.setChecked(false);

        if (value.equals(getResources().getString(R.string.list_dateone))) {
            radioone.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_datetwo))) {
            radiotwo.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_datethree))) {
            radiothree.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_datefour))) {
            radiofour.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_datefive))) {
            radiofive.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_datesix))) {
            radiosix.setChecked(true);
        } else if (value.equals(getResources().getString(R.string.list_dateseven))) {
            radioseven.setChecked(true);
        } else {
            radioseven.setChecked(true);
        }
    }

    /**
     * Value 0 checks the first button and 1 the second. Any other number, such as 2 or -1, also
     * checks the first, matching the STORM_MODE default of 0.
     */
    private void checkStormRadio(int value) {
        RadioButton radioonestorm = (RadioButton) findViewById(R.id.radioonestorm);
        RadioButton radiotwostorm = (RadioButton) findViewById(R.id.radiotwostorm);
        radioonestorm.setChecked(false);
        radiotwostorm.setChecked(false);

        if (value == 0) {
            radioonestorm.setChecked(true);
        } else if (value == 1) {
            radiotwostorm.setChecked(true);
        } else {
            radioonestorm.setChecked(true);
        }
    }


    /**
     * Each start reconnects, and each connection runs updateConfigDataItemAndUiOnStartup again
     * through onConnected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Pairs with the connect in onStart; the isConnected check skips the disconnect when the
     * connection never completed.
     */
    @Override
    protected void onStop() {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The retriever and its thread pool are made in onCreate, so each instance releases its own.
        mProviderInfoRetriever.release();
        mProviderInfoExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Each update*Config method builds a DataMap holding only its own key and passes it to
     * overwriteKeysInConfigDataMap, so no other keys are included in the call.
     */
    private void updateHourToggleConfig(final boolean value) {
        DataMap configToPut = new DataMap();
        configToPut.putBoolean("HOUR_TOGGLE", value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }

    private void updateBatteryToggleConfig(final boolean value) {
        DataMap configToPut = new DataMap();
        configToPut.putBoolean("BAT_TOGGLE", value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }

    /**
     * Sends the format label text under DATE_TOGGLE as a String; checkDateRadio later maps this
     * text back to a button.
     */
    private void updateConfigDataItem(final String value) {
        Log.d(null, "updateConfigDataItem: " + value);
        DataMap configToPut = new DataMap();
        configToPut.putString("DATE_TOGGLE", value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }

    private void updateConfigDataItem(final int value, final String key) {
        Log.d(null, "updateConfigDataItem: " + value);
        DataMap configToPut = new DataMap();
        configToPut.putInt(key, value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }

    private void updateDateToggleConfig(final boolean value) {
        DataMap configToPut = new DataMap();
        configToPut.putBoolean("DATE_TOGGLE_SWITCH", value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }

    /**
     * Sends STORM_MODE as an int, matching the getInt read in updateUiForConfigDataMap and the int
     * default added at startup.
     */
    private void updateStormModeConfig(final int value) {
        Log.d(null, "updateConfigDataItem3: " + value);
        DataMap configToPut = new DataMap();
        configToPut.putInt("STORM_MODE", value);
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configToPut);
    }
}
