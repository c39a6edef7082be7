/*
 * Bridges a React Native JavaScript layer to OCast devices on Android: it discovers devices over
 * SSDP, pairs them through their private settings, joins their Wi-Fi access point and drives a
 * remote media player. JavaScript calls the @ReactMethod entry points, which look up a device id
 * in the list filled by discovery callbacks, build a DeviceManager for that device and then work
 * through asynchronous success and failure callbacks. Results never come back as return values;
 * each outcome is sent as a device event whose names getConstants exports. Pairing runs
 * pairDevice, then scanAPs with the PIN, then setAP, each step using the deviceManager left by the
 * previous one. Casting needs connectToDevice first, so that the media controller is attached to a
 * started application.
 */
package tv.dalbenia.ocast;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.orange.innopiadriver.InnopiaDriver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.ApplicationController;
import org.ocast.core.CallbackThreadHandler;
import org.ocast.core.Device;
import org.ocast.core.DeviceManager;
import org.ocast.core.SimpleWrapper;
import org.ocast.core.media.MediaController;
import org.ocast.core.media.MediaType;
import org.ocast.core.media.Metadata;
import org.ocast.core.media.PlaybackState;
import org.ocast.core.media.PlaybackStatus;
import org.ocast.core.media.PrepareCommand;
import org.ocast.core.media.Track;
import org.ocast.core.media.TransferMode;
import org.ocast.core.setting.APInfo;
import org.ocast.discovery.DiscoveredDevice;
import org.ocast.discovery.Discovery;
import org.ocast.discovery.SSDPDiscovery;

/**
 * Acts as its own discovery and media listener, so device add and remove callbacks, player status
 * and metadata updates all arrive here and are turned into events for JavaScript.
 */
public class OCast extends ReactContextBaseJavaModule implements Discovery.DiscoveryListener, MediaController.MediaControllerListener {
    /**
     * Searches for one fixed OCast service type; startScan and stopScan start and stop it.
     */
    private final Discovery discovery;
    /**
     * Created once and reused across connections: connectWithCert attaches it to the started
     * application, disconnect detaches it, and every playback command goes through it.
     */
    private final MediaController mediaController;

    /**
     * Devices reported by discovery, in arrival order; ids passed from JavaScript are looked up
     * here, and startScan empties it.
     */
    private ArrayList<DiscoveredDevice> devices;
    /**
     * Device chosen by the last pairDevice or connectToDevice call. It is null after a failed
     * lookup or a failed application controller request, and payloads built from it are then empty
     * maps.
     */
    private DiscoveredDevice activeDevice;
    /**
     * Replaced each time a pairing or connection attempt starts, including the retry with the old
     * certificate; scanAPs, setAP and reset refuse to run while it is null, and disconnect clears
     * it.
     */
    private DeviceManager deviceManager;
    private ApplicationController app;
    /**
     * Stored by connectToDevice so that a retry in connectWithCert asks for the same application.
     */
    private String appId;
    /**
     * Metadata from the last onMetadataChanged call; the track setters look up track ids in it, so
     * they need at least one metadata update first.
     */
    private Metadata lastMetadata;
    /**
     * Last position requested, in seconds, kept so onPlaybackStatus can repeat a failed seek.
     */
    private int positionSeconds;
    /**
     * Counts failures that armed a retry; once it reaches MAX_SEEK_RETRIES, a further failure no
     * longer sets seekFailed.
     */
    private int seekRetryCounter;
    private int MAX_SEEK_RETRIES = 5;
    /**
     * Set by doSeek for one specific failure message; onPlaybackStatus consumes it by seeking
     * again and clearing it.
     */
    private boolean seekFailed;

    private WifiManager mWifiManager;

    /**
     * Filled by getEventEmitter on first use and reused afterwards.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    /**
     * One-shot switch: while set, the next discovered device is paired at once instead of being
     * announced with DEVICE_AVAILABLE, and the flag is cleared.
     */
    private boolean skipDeviceAvailableEvent = false;

    private final ReactApplicationContext context;

    private WifiReceiver mWifiReceiver;

    private static final String TAG = "OCast";

    // Contains the last known state to determine if player was paused on SEEK command
    private int lastStateCode;

    /**
     * Order matters here: the callback thread handler is set up and the driver factory registered
     * before the discovery and media controller objects are created.
     */
    OCast(ReactApplicationContext context) {
        super(context);
        this.context = context;
        // The Wi-Fi service is shared with the receiver below, which handles the scan-result and
        // connectivity broadcasts registered later.
        mWifiManager = (WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiReceiver = new WifiReceiver(mWifiManager, this, context);
        CallbackThreadHandler.init(new SimpleWrapper());
        // Registers a driver factory under a fixed name so the DeviceManager instances built later
        // can use it.
        DeviceManager.registerDriver("Innopia", new InnopiaDriver.InnopiaFactory());
        discovery = new SSDPDiscovery("urn:cast-ocast-org:service:cast:1", this);
        devices = new ArrayList<>();
        mediaController = new MediaController(this);
    }

    @Override
    public Map<String, Object> getConstants() {
        // JavaScript reads these values when the module loads, so each one must match what the
        // events and commands below send or accept.
        final Map<String, Object> constants = new HashMap<>();

        // Events
        constants.put("AP_LIST_OBTAINED", "AP_LIST_OBTAINED");
        // Event names map to themselves, so JavaScript can subscribe with the constant instead of
        // a string literal.
        constants.put("DEVICE_AVAILABLE", "DEVICE_AVAILABLE");
        constants.put("DEVICE_CONNECTED", "DEVICE_CONNECTED");
        constants.put("DEVICE_DISCONNECTED", "DEVICE_DISCONNECTED");
        constants.put("DEVICE_LOST", "DEVICE_LOST");
        constants.put("DEVICE_PAIRED", "DEVICE_PAIRED");
        constants.put("ERROR_EVENT", "ERROR_EVENT");
        constants.put("METADATA_CHANGED", "METADATA_CHANGED");
        constants.put("PIN_NEEDED", "PIN_NEEDED");
        constants.put("PLAYBACK_STATUS_CHANGED", "PLAYBACK_STATUS_CHANGED");
        constants.put("UNPAIRED_AP_DEVICES_FOUND", "UNPAIRED_AP_DEVICES_FOUND");
        constants.put("WIFI_CONNECT_FAILED", "WIFI_CONNECT_FAILED");

        // Media types
        constants.put("MEDIA_TYPE_AUDIO", MediaType.AUDIO.ordinal());
        // Media types are exported as enum ordinals; castMedia turns them back into enum values by
        // indexing MediaType.values().
        constants.put("MEDIA_TYPE_IMAGE", MediaType.IMAGE.ordinal());
        constants.put("MEDIA_TYPE_VIDEO", MediaType.VIDEO.ordinal());

        // Playback states
        constants.put("PLAYBACK_STATE_KEY_BUFFERING", PlaybackState.BUFFERING.ordinal());
        // The failed key carries the ordinal of UNKNOWN.
        constants.put("PLAYBACK_STATE_KEY_FAILED", PlaybackState.UNKNOWN.ordinal());
        constants.put("PLAYBACK_STATE_KEY_IDLE", PlaybackState.IDLE.ordinal());
        constants.put("PLAYBACK_STATE_KEY_PAUSED", PlaybackState.PAUSED.ordinal());
        constants.put("PLAYBACK_STATE_KEY_PLAYING", PlaybackState.PLAYING.ordinal());

        // Tracks
        constants.put("AUDIO_TRACK", Track.Type.AUDIO.ordinal());
        // Subtitle tracks are the TEXT track type.
        constants.put("SUBTITLE_TRACK", Track.Type.TEXT.ordinal());

        // Transfer modes
        constants.put("TRANSFER_MODE_BUFFERED", TransferMode.BUFFERED.ordinal());
        // Transfer modes use the same ordinal scheme and are turned back into enum values by
        // castMedia.
        constants.put("TRANSFER_MODE_STREAMED", TransferMode.STREAMED.ordinal());

        return constants;
    }

    /**
     * Arms the one-shot auto-pair in onDeviceAdded; passing a null Boolean fails when it is
     * unboxed into the primitive field.
     */
    public void setSkipDeviceAvailableEvent(Boolean skip) {
        this.skipDeviceAvailableEvent = skip;
    }

    @ReactMethod
    public void startScan() {
        Log.i(TAG, "Starting discovery ...");
        // Clearing first means ids from an earlier scan no longer resolve until discovery reports
        // the device again.
        devices.clear();
        discovery.start();
    }

    @ReactMethod
    public void stopScan() {
        discovery.stop();
        Log.i(TAG, "Discovery stopped.");
    }

    /**
     * Starts pairing with a discovered device; emits PIN_NEEDED once the device answers.
     * @param deviceId device uuid
     */
    @ReactMethod
    public void pairDevice(String deviceId) {
        // Nothing is emitted when the id is unknown, unlike connectToDevice, which reports
        // CONNECT_FAILED.
        if (setActiveDeviceById(deviceId)) {
            Log.i(TAG, "Trying to pair " + activeDevice.getFriendlyName());
            initWithCert(false);
        }
    }

    /**
     * Builds a DeviceManager in pairing mode and reads the device's version info; once that reply
     * arrives, the code emits PIN_NEEDED. If the device manager fails with the new certificate,
     * its failure callback calls this method again with useOldCert true; a failure on that second
     * try emits DEVICE_ERROR instead, so there is at most one retry.
     */
    private void initWithCert(boolean useOldCert) {
        if(useOldCert) {
            Log.i(TAG, "Failed to initialize device manager with new cert. Trying failover to old cert...");
        } else {
            Log.i(TAG, "Trying to initialize device manager with new cert...");
        }
        deviceManager = createDeviceManagerForActiveDevice(false, useOldCert);
        // Both nested requests share onPairingError, so a failure at either level becomes
        // PAIRING_ERROR.
        deviceManager.getPrivateSettings(privateSettings -> {
            Log.i(TAG, "Got private settings.");
            privateSettings.getInfo(versionInfo -> {
                Log.i(TAG, "Version info: \nHW version: " + versionInfo.gethWVersion() + "\n"
                        + "SW version: " + versionInfo.getsWVersion() + "\n"
                        + "Name: " + versionInfo.getName() +"\n"
                );

                // activeDevice is read when the reply arrives, not when pairing started.
                sendEvent("PIN_NEEDED", convertDeviceToWritableMap(activeDevice));

            }, this::onPairingError);
        }, this::onPairingError);
    }

    /**
     * Connect to applications with deviceId on AP.
     * @param deviceId device uuid
     * @param appId application
     */
    @ReactMethod
    public void connectToDevice(String deviceId, String appId) {
        // The lookup also overwrites activeDevice, so after a failed lookup it is null.
        if (setActiveDeviceById(deviceId)) {
            this.appId = appId;
            Log.i(TAG, "Trying to connect to " + activeDevice.getFriendlyName());
            connectWithCert(false);
        }else{
            Log.e(TAG, "There is no device with ID " + deviceId);
            sendEvent("ERROR_EVENT", "CONNECT_FAILED");
        }
    }

    /**
     * Connection counterpart of initWithCert with the same single retry: it asks the device
     * manager for the stored application, starts it, and then attaches the media controller.
     */
    private void connectWithCert(boolean useOldCert) {
        if(useOldCert) {
            Log.i(TAG, "Failed to connect to device with new cert. Trying failover to old cert...");
        } else {
            Log.i(TAG, "Trying to connect to device with new cert...");
        }
        deviceManager = createDeviceManagerForActiveDevice(true, useOldCert);
        deviceManager.getApplicationController(appId, applicationController -> {
            Log.i(TAG, "Got the app controller");
            // Kept for disconnect, which uses it to detach the media controller.
            app = applicationController;
            applicationController.start(() -> {
                Log.i(TAG, "The app has been started");
                // The controller is attached only after the application has started, and from then
                // on media commands and status callbacks go through it.
                applicationController.manageStream(mediaController);
                sendEvent("DEVICE_CONNECTED", convertDeviceToWritableMap(activeDevice));
            }, th -> {
                Log.e(TAG, "Failed to start the app: " + th.getMessage());
                sendEvent("ERROR_EVENT", "CONNECT_FAILED");
            });
        }, th -> {
            Log.e(TAG, "Application controller error: " + th.getMessage());
            // The device is cleared only on this failure; a failed application start keeps it.
            activeDevice = null;
            sendEvent("ERROR_EVENT", "CONNECT_FAILED");
        });
    }

    /**
     * JS Function that connects to the Wi-Fi AP with the given SSID.
     * @param ssid TV wifi network
     */
    @ReactMethod
    public void connectAndPair(String ssid) {
        if (ssid == null) {
            Log.i(TAG, "Unable to connect. SSID is null");
            return ;
        }

        boolean connected = false;
        // Uses the results of the last Wi-Fi scan (see wifiScan), so an SSID missing from that
        // scan cannot be joined.
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        // The receiver gets the target SSID before any connection attempt; the failure branch
        // below clears it again.
        mWifiReceiver.setWifiId(ssid);
        for (ScanResult result: scanResults ) {
            // Appending an empty string turns a null SSID into the text null instead of throwing.
            // Every matching result starts a connection attempt, and the outcome of the last one
            // decides.
            if (ssid.equals(result.SSID + "")){
                connected = connectToDeviceWifi(result);
            }
        }

        if (connected) {
            Log.i(TAG, "Successfully connected to Wi-Fi AP: " + ssid);
            // The connectivity receiver is registered only after a connection attempt has been
            // accepted, so broadcasts are followed only for an attempt in progress.
            IntentFilter configureDevice = new IntentFilter();
            configureDevice.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mWifiReceiver, configureDevice);
        }else{
            Log.w(TAG, "Unable to connect to Wi-Fi AP: " + ssid);
            // The cast selects the WritableMap overload of sendEvent, since a bare null would fit
            // both overloads; JavaScript receives a null payload.
            sendEvent("WIFI_CONNECT_FAILED", (WritableMap) null);
            mWifiReceiver.setWifiId(null);
        }
    }

    /**
     * Connect to AccessPoint argument
     * @param result wifi network
     * @return success wifi connection
     */
    public Boolean connectToDeviceWifi(ScanResult result) {
        // Builds an open network configuration, or reuses a saved one with the same quoted SSID,
        // then drops the current network and enables the chosen one. It returns false when adding
        // the network, disconnecting or enabling fails.
        WifiConfiguration conf = new WifiConfiguration();
        // Only the SSID is configured, everything else is cleared.
        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();
        // Android wants the SSID's enclosed in quotes
        conf.SSID = String.format("\"%s\"", result.SSID);
        // Key management NONE describes an open network with no passphrase.
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = -1;
        // Saved networks also store the SSID in quotes, so this compares like with like; a match
        // replaces the new configuration and supplies its network id.
        for (WifiConfiguration prevWifiConfig : mWifiManager.getConfiguredNetworks()) {
            if (prevWifiConfig.SSID.equals(conf.SSID)) {
                conf = prevWifiConfig;
                networkId = prevWifiConfig.networkId;
                break;
            }
        }

        // Save the configuration if we don't have it already.
        if (networkId == -1) {
            // addNetwork returns -1 when the network cannot be added, which the next check turns
            // into false.
            networkId = mWifiManager.addNetwork(conf);
            mWifiManager.saveConfiguration();
        }
        if (networkId == -1) {
            return false;
        }
        // Disconnect from the current network.
        if (!mWifiManager.disconnect()) {
            return false;
        }
        // The true argument disables the other configured networks so the device joins this one.
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Search among configured networks.
     * @param SSID network name without quotes
     * @return the matching configuration or null
     */
    private WifiConfiguration getExistingWifiConfig(String SSID) {
        // Returns the first saved configuration whose stored SSID equals the quoted argument; for
        // example Hall matches a stored value of "Hall" including the quotes.
        for (WifiConfiguration prevWifiConfig : mWifiManager.getConfiguredNetworks()) {
            if (prevWifiConfig.SSID.equals("\"" + SSID + "\"")) { // configured SSIDs are stored with quotes
                return prevWifiConfig;
            }
        }
        return null;
    }

    /**
     * Requests the list of APs seen by the device and emits it as AP_LIST_OBTAINED.
     * @param pinCode pin code
     */
    @ReactMethod
    public void scanAPs(int pinCode) {
        // Needs the device manager left by pairDevice; without one the call fails at once with
        // PAIRING_ERROR.
        if (deviceManager == null) {
            Log.e(TAG, "No device manager to perform the scanAPs operation");
            sendEvent("ERROR_EVENT", "PAIRING_ERROR");
            return;
        }
        deviceManager.getPrivateSettings(privateSettings -> {
            Log.i(TAG, "Got private settings.");
            // The user's PIN goes to the device with the request. An empty list counts as failure,
            // because the code cannot tell a wrong PIN from no AP in range.
            privateSettings.scanAPs(pinCode, apListReply -> {

                List <APInfo> apInfoList =  apListReply.getAPList();
                if (apInfoList.size() == 0) {
                    Log.e(TAG, "No AP in the list - might be wrong PIN or no AP nearby");
                    sendEvent("ERROR_EVENT", "PAIRING_ERROR");
                } else {
                    WritableMap wapListReply = new WritableNativeMap();
                    WritableArray wapInfoList = new WritableNativeArray();
                    for (APInfo apInfo : apInfoList) {
                        String ssid = apInfo.getSsid();
                        int rssi = apInfo.getRssi();
                        int security = apInfo.getSecurity();

                        Log.i(TAG, "Found an AP: \n" + "SSID: " + ssid + "\n"
                                + "Security: " + security + "\n"
                                + "RSSI: " + rssi);
                        WritableMap wapInfo = new WritableNativeMap();
                        wapInfo.putString("ssid", ssid);
                        wapInfo.putInt("security", security);
                        wapInfo.putInt("rssi", rssi);
                        wapInfoList.pushMap(wapInfo);
                    }
                    // The PIN is sent back so JavaScript can pass it on to setAP.
                    wapListReply.putInt("pinCode", pinCode);
                    wapListReply.putArray("aps", wapInfoList);
                    sendEvent("AP_LIST_OBTAINED", wapListReply);
                }
            }, this::onPairingError);
        }, this::onPairingError);
    }

    /**
     * Configures the device to use the given AP.
     * @param apInfo ssid, password, security and pinCode
     */
    @ReactMethod
    public void setAP(ReadableMap apInfo) {
        // Same precondition as scanAPs: pairing must have created a device manager.
        if (deviceManager == null) {
            Log.e(TAG, "No device manager to perform the AP setup");
            sendEvent("ERROR_EVENT", "PAIRING_ERROR");
            return;
        }
        deviceManager.getPrivateSettings(privateSettings -> {
            Log.i(TAG, "Settings obtained");
            // The map must hold the keys ssid, password, security and pinCode; the null argument
            // is passed on unchanged.
            privateSettings.setAP(
                apInfo.getString("ssid"),
                apInfo.getString("password"),
                null,
                apInfo.getInt("security"),
                apInfo.getInt("pinCode"),
                transCode -> {
                    // Only transaction code 0 counts as success; any other code is logged and
                    // reported as PAIRING_ERROR.
                    if (transCode == 0) {
                        Log.i(TAG, "AP set up");
                        // The payload describes activeDevice, which is still the device chosen by
                        // pairDevice.
                        sendEvent("DEVICE_PAIRED", convertDeviceToWritableMap(activeDevice));
                    } else {
                        Log.e(TAG, "Failed to set the AP: " + transCode);
                        sendEvent("ERROR_EVENT", "PAIRING_ERROR");
                    }
                }, this::onPairingError);
        }, this::onPairingError);
    }

    /**
     * JS Function that disconnect from the remote device and unmanage the stream.
     */
    @ReactMethod
    public void disconnect() {
        // Does nothing when no application is connected, so a second call has no effect.
        if(app != null){
            try {
                Log.i(TAG, "Trying to disconnect ...");
                // If detaching throws, app and deviceManager keep their values and no event is
                // sent.
                app.unmanageStream(mediaController);
                app = null;
                // Once the device manager is cleared, scanAPs, setAP and reset refuse to run until
                // the next pair or connect. activeDevice is kept, so the event still names the
                // device.
                deviceManager = null;
                Log.i(TAG, "Disconnect successful");
                sendEvent("DEVICE_DISCONNECTED", convertDeviceToWritableMap(activeDevice));
            } catch ( Exception e ) {
                Log.e(TAG, "Disconnect failed: " + e.getMessage());
            }
        }
    }

    /**
     * JS Function that allows a start scan of wifi networks.
     */
    @ReactMethod
    public void wifiScan() {
        // The shared receiver is registered for scan-result broadcasts before the scan starts, so
        // it receives this scan; connectAndPair later reads the same results from the Wi-Fi
        // manager.
        IntentFilter wifiScanFilter = new IntentFilter();
        wifiScanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(mWifiReceiver, wifiScanFilter);
        mWifiManager.startScan();
    }

    /**
     * Reset the remote device.
     */
    @ReactMethod
    public void reset() {
        // Only logged: unlike scanAPs and setAP, no event reports the missing device manager, and
        // the outcome of the reset is logged without an event either.
        if (deviceManager == null) {
            Log.e(TAG, "No device manager to perform the reset");
            return;
        }
        deviceManager.getPrivateSettings(privateSettings -> {
            Log.i(TAG, "Got private settings.");
            privateSettings.reset(transactionCode ->
                Log.i(TAG, "Reset successful: " + transactionCode)
                ,throwable ->
                    Log.e(TAG, "Failed to reset: " + throwable.getMessage())
            );
        }, throwable ->
            Log.e(TAG, "Failed to get private settings: " + throwable.getMessage()));
    }

    @ReactMethod
    public void castMedia(ReadableMap itemMetadata){
        // Reads the required keys url, frequency, title, subtitle, mediaType, transferMode and
        // autoplay; options is optional and is converted to JSON.
        PrepareCommand.Builder builder = new PrepareCommand.Builder();

        try {
            // A malformed url is the only failure caught here, and it becomes CAST_FAILED.
            URL url = new URL(itemMetadata.getString("url"));
            builder.setUrl(url);
            builder.setUpdateFreq(itemMetadata.getInt("frequency"));
            builder.setTitle(itemMetadata.getString("title"));
            builder.setSubtitle(itemMetadata.getString("subtitle"));
            builder.setLogo(new URL("https://placeholder.com"));
            // mediaType and transferMode are indexes into values(), matching the ordinals that
            // getConstants exports.
            builder.setMediaType(MediaType.values()[itemMetadata.getInt("mediaType")]);
            builder.setTransferMode(TransferMode.values()[itemMetadata.getInt("transferMode")]);
            builder.setAutoplay(itemMetadata.getBoolean("autoplay"));
            if(itemMetadata.hasKey("options")) {
                builder.setOptions(convertReadableMapToJson(itemMetadata.getMap("options")));
            }
            Log.i(TAG, "Trying to cast: " + url.toString());
            mediaController.prepare(builder.build(), () -> {
                onMediaCommandSuccess();
                // The subtitle carries a JSON object with the start position to seek to
                try {
                    // The subtitle must be a JSON object with an integer position; for example
                    // {"position": 90} seeks to 90 seconds after a successful prepare. A subtitle
                    // that is not such JSON only prints a stack trace, and no seek is made.
                    int contentPosition = new JSONObject(itemMetadata.getString("subtitle")).getInt("position");
                    // A position of zero or less skips the seek.
                    if (contentPosition > 0) {
                        Log.e(TAG, "Seeking after successful prepare from position " + contentPosition);
                        seek(contentPosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, th -> {
                Log.e(TAG, "Failed to cast a media: " + th.getMessage());
                sendEvent("ERROR_EVENT", "CAST_FAILED");
            });
        } catch (MalformedURLException e) {
            Log.e(TAG, "Invalid URL:  " + e.getMessage());
            sendEvent("ERROR_EVENT", "CAST_FAILED");
        }
    }

    @ReactMethod
    public void pause(){
        Log.i(TAG, "Trying to pause the playback ...");
        mediaController.pause(this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Pause failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "PAUSE_FAILED");
        });
    }

    @ReactMethod
    public void resume(){
        Log.i(TAG, "Trying to resume the playback ...");
        mediaController.resume(this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Resume failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "RESUME_FAILED");
        });
    }

    /**
     * Setup player to position indicated by input parameter.
     * @param position position to setup
     */
    @ReactMethod
    public void seek(int position) {
        // Compares with the state code stored by onPlaybackStatus. When paused, the player is
        // resumed first and the seek runs only after resume succeeds; a failed resume reports
        // SEEK_FAILED without seeking.
        if (lastStateCode == PlaybackState.PAUSED.getCode()) {
            Log.i(TAG, "Player paused, need to resume first ...");
            mediaController.resume(() -> doSeek(position), th -> {
                Log.e(TAG, "Seek failed (resuming): " + th.getMessage());
                sendEvent("ERROR_EVENT", "SEEK_FAILED");
            });
        } else {
            doSeek(position);
        }
    }

    private void doSeek(int position) {
        // Math.round of an int only widens it to long, so for example 90 stays 90.
        long progress = Math.round(position);
        // Saved before the command so a retry from onPlaybackStatus reuses this exact position.
        positionSeconds = (int) progress;

        Log.i(TAG, "Trying to seek to position " + progress + " ...");
        Log.i(TAG, "lastStateCode " + lastStateCode + " ...");
        mediaController.seek(progress, this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Seek failed: " + th.getMessage());
            // Only a failure whose message is exactly the string 2412 arms a retry, and only while
            // fewer than MAX_SEEK_RETRIES have been armed; SEEK_FAILED is sent on every failure.
            if ("2412".equals(th.getMessage())) {
                if ( seekRetryCounter < MAX_SEEK_RETRIES ) {
                    seekFailed = true;
                    seekRetryCounter ++;
                }
            }
            sendEvent("ERROR_EVENT", "SEEK_FAILED");
        });
    }

    @ReactMethod
    public void stop(){
        Log.i(TAG, "Trying to stop ...");
        mediaController.stop(this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Stop failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "STOP_FAILED");
        });
    }

    /**
     * JS Function to change the volume in the remote device
     * @param level value
     */
    @ReactMethod
    public void volume(int level){
        // JavaScript passes a percentage and the controller takes a fraction, so 57 becomes 0.57;
        // onPlaybackStatus converts it back.
        double actualLevel = level / 100.0;
        Log.i(TAG, "Trying to change volume to " + actualLevel + " ...");
        mediaController.volume(actualLevel, this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Setting volume failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "VOLUME_FAILED");
        });
    }

    /**
     * Set the device mute as indicated by parameter.
     * @param muted   setter mute
     */
    @ReactMethod
    public void mute(boolean muted){
        Log.i(TAG, "Trying to " + (muted ? "mute" : "unmute") + " ...");
        mediaController.mute(muted, this::onMediaCommandSuccess, th -> {
            Log.e(TAG, "Failed to set mute state: " + th.getMessage());
            sendEvent("ERROR_EVENT", "MUTE_FAILED");
        });
    }

    @ReactMethod
    public void hideSubtitles(String trackId){
        // Loops over every subtitle track in the last metadata and sends a disable command for
        // each one with a matching id; no error event is sent when nothing matches.
        for (Track track : lastMetadata.getSubtitleTracks()){
            if (track.getTrackId().equals(trackId)){
                // The new track copies language and label from the known track and sets enabled to
                // false.
                Track trackToDisable = new Track(Track.Type.TEXT, track.getLanguage(), track.getLabel(), false, trackId);
                mediaController.track(trackToDisable, this::onMediaCommandSuccess, th -> {
                    Log.e(TAG, "Hiding subtitle tracks failed: " + th.getMessage());
                    sendEvent("ERROR_EVENT", "SETTING_TRACK_FAILED");
                });
            }
        }
    }

    @ReactMethod
    public void setAudioTrack(String trackId){
        // Sends one enable command for the first audio track with the id, then returns; an unknown
        // id reports SETTING_TRACK_FAILED.
        for (Track track : lastMetadata.getAudioTracks()){
            if (track.getTrackId().equals(trackId)){
                Track trackToEnable = new Track(Track.Type.AUDIO, track.getLanguage(), track.getLabel(), true, trackId);
                mediaController.track(trackToEnable, this::onMediaCommandSuccess, th -> {
                    Log.e(TAG, "Setting an audio track failed: " + th.getMessage());
                    sendEvent("ERROR_EVENT", "SETTING_TRACK_FAILED");
                });
                return;
            }
        }
        Log.e(TAG, "Couldn't find an audio track with ID " + trackId);
        sendEvent("ERROR_EVENT", "SETTING_TRACK_FAILED");
    }

    @ReactMethod
    public void setSubtitleTrack(String trackId) {
        // Same lookup as setAudioTrack, but over subtitle tracks and with the TEXT type.
        for (Track track : lastMetadata.getSubtitleTracks()){
            if (track.getTrackId().equals(trackId)){
                Track trackToEnable = new Track(Track.Type.TEXT, track.getLanguage(), track.getLabel(), true, trackId);
                mediaController.track(trackToEnable, this::onMediaCommandSuccess, th -> {
                    Log.e(TAG, "Setting a subtitle track failed: " + th.getMessage());
                    sendEvent("ERROR_EVENT", "SETTING_TRACK_FAILED");
                });
                return;
            }
        }
        Log.e(TAG, "Couldn't find a subtitle track with ID " + trackId);
        sendEvent("ERROR_EVENT", "SETTING_TRACK_FAILED");
    }

    /**
     * Force the manual update of the player metadata.
     */
    @ReactMethod
    public void updateMetadata(){
        Log.i(TAG, "Forcing metadata update ...");
        // The reply goes through onMetadataChanged, so a forced update stores lastMetadata and
        // emits METADATA_CHANGED just like a pushed one.
        mediaController.getMetadata(this::onMetadataChanged, th -> {
            Log.e(TAG, "Metadata updated failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "METADATA_UPDATE_FAILED");
        });
    }

    /**
     * Force the manual update of the player status.
     */
    @ReactMethod
    public void updatePlaybackStatus(){
        Log.i(TAG, "Forcing playback status update ...");
        // The reply goes through onPlaybackStatus, so it can also start a pending seek retry
        // instead of emitting a status event.
        mediaController.getPlaybackStatus(this::onPlaybackStatus, th -> {
            Log.e(TAG, "Playback status update failed: " + th.getMessage());
            sendEvent("ERROR_EVENT", "PLAYBACK_STATUS_UPDATE_FAILED");
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module's methods under this name.
        return "OCast";
    }

    /**
     * A null device gives an empty map instead of a null payload; otherwise the map holds id, name
     * and only the host part of the device's DIAL URI as ipAddress.
     */
    private WritableMap convertDeviceToWritableMap(DiscoveredDevice device) {
        WritableMap deviceToSend = new WritableNativeMap();
        if (device != null) {
            deviceToSend.putString("id", device.getUuid());
            deviceToSend.putString("name", device.getFriendlyName());
            deviceToSend.putString("ipAddress", device.getDialURI().getHost());
        }
        return deviceToSend;
    }

    /**
     * Null elements are dropped, so the JSON array can be shorter than the source, while maps keep
     * null values as JSONObject.NULL. Numbers always become doubles, so 3 becomes 3.0. Nested maps
     * and arrays are converted recursively.
     */
    private JSONArray convertReadableArrayToJson(ReadableArray readableArray) {
        JSONArray array = new JSONArray();

        try {
            for (int i = 0; i < readableArray.size(); i++) {
                switch (readableArray.getType(i)) {
                    case Null:
                        break;
                    case Boolean:
                        array.put(readableArray.getBoolean(i));
                        break;
                    case Number:
                        array.put(readableArray.getDouble(i));
                        break;
                    case String:
                        array.put(readableArray.getString(i));
                        break;
                    case Map:
                        array.put(convertReadableMapToJson(readableArray.getMap(i)));
                        break;
                    case Array:
                        array.put(convertReadableArrayToJson(readableArray.getArray(i)));
                        break;
                }
            }
        } catch (JSONException e) {
            // On a JSONException, the elements converted so far are returned.
            Log.e(TAG, "Failed to create a JSON array from ReadableArray: " + e.getMessage());
        }

        return array;
    }

    /**
     * Walks each key and recurses into nested maps and arrays; numbers become doubles, so an
     * integer 3 is stored as 3.0.
     */
    private JSONObject convertReadableMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        try {
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                switch (readableMap.getType(key)) {
                    case Null:
                        object.put(key, JSONObject.NULL);
                        break;
                    case Boolean:
                        object.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        object.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        object.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        object.put(key, convertReadableMapToJson(readableMap.getMap(key)));
                        break;
                    case Array:
                        object.put(key, convertReadableArrayToJson(readableMap.getArray(key)));
                        break;
                }
            }
        } catch (JSONException e) {
            // The partly built object is returned instead of failing the cast.
            Log.e(TAG, "Failed to create a JSON object from ReadableMap: " + e.getMessage());
        }

        return object;
    }

    /**
     * Keeps the list order, so JavaScript sees tracks in the order the metadata lists them.
     */
    private WritableArray convertTracksToWritableArray(List<Track> tracks) {
        WritableArray convertedTracks = new WritableNativeArray();

        for (Track track : tracks) {
            convertedTracks.pushMap(convertTrackToWritableMap(track));
        }

        return convertedTracks;
    }

    private WritableMap convertTrackToWritableMap(Track track) {
        WritableMap convertedTrack = new WritableNativeMap();
        convertedTrack.putString("language", track.getLanguage());
        convertedTrack.putString("label", track.getLabel());
        convertedTrack.putBoolean("enabled", track.isEnable());
        // The id here is what JavaScript passes back to setAudioTrack, setSubtitleTrack or
        // hideSubtitles.
        convertedTrack.putString("id", track.getTrackId());

        return convertedTrack;
    }

    /**
     * Builds a DeviceManager for activeDevice, which must be non-null, with an SSL configuration
     * chosen by useOldCert. The failure callback does the single retry: with the new certificate
     * it repeats the same flow with the old one, connect or pair depending on connectMode; with
     * the old certificate it stops with DEVICE_ERROR. SSL setup failures are reported separately
     * as SSL_ERROR.
     */
    private DeviceManager createDeviceManagerForActiveDevice(boolean connectMode, boolean useOldCert) {
        return new DeviceManager(
                new Device(activeDevice.getUuid(), activeDevice.getFriendlyName(), activeDevice.getManufacturer(), activeDevice.getModelName(), activeDevice.getDialURI()),
                SslConfig.getSslConfig(
                    context,
                    useOldCert ? getOcp(Constants.OCP_OLD) : getOcp(Constants.OCP_NEW),
                    useOldCert,
                    () -> {
                      Log.e(TAG, "Failed to get SSL configuration");
                      sendEvent(
                              "ERROR_EVENT", "SSL_ERROR"
                      );
                    }
                ),
                failure -> {
                    if (useOldCert) {
                        Log.e(TAG, "Device error: " + failure);
                        sendEvent(
                                "ERROR_EVENT", "DEVICE_ERROR"
                        );
                    } else {
                        if(connectMode) {
                            connectWithCert(true);
                        } else {
                            initWithCert(true);
                        }
                    }
                }
        );
    }

    /**
     * Turns a short array into chars by keeping each element's low eight bits and subtracting 42;
     * for example 0x16B keeps 0x6B, which is 107, and gives char code 65.
     */
    private char[] getOcp(short[] ocp) {
        char[] ocpChars = new char[ocp.length];
        for (int i = 0; i < ocp.length; i++)
            ocpChars[i] = (char) ((ocp[i] & 0xFF) - 42);
        return ocpChars;
    }

    // Sets active device by deviceId
    // Returns true when activeDevice is set and false otherwise
    private boolean setActiveDeviceById(String deviceId) {
        // Reset first, so an unknown id never leaves the previous device active.
        activeDevice = null;
        for( DiscoveredDevice device : devices) {
            // Null entries are skipped and the first device with an equal uuid wins.
            if(device != null && device.getUuid().equals(deviceId)) {
                activeDevice = device;
                break;
            }
        }
        return activeDevice != null;
    }

    /**
     * Shared success callback for media commands; it only logs, and the player's new state arrives
     * through onPlaybackStatus.
     */
    private void onMediaCommandSuccess() {
        Log.i(TAG, "Media command successful");
    }

    /**
     * Shared failure handler for every pairing step: JavaScript sees only the generic
     * PAIRING_ERROR code, and the message stays in the log.
     */
    public void onPairingError(Throwable throwable) {
        Log.e(TAG, "An error occurred during the pairing process: " + throwable.getMessage());
        sendEvent("ERROR_EVENT", "PAIRING_ERROR");
    }

    /**
     * The emitter is fetched from the React context on the first event and reused afterwards.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
        if (eventEmitter == null) {
            eventEmitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }
        return eventEmitter;
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        Log.i(TAG, "Sending event: " + eventName);
        getEventEmitter().emit(eventName, params);
    }

    /**
     * Error events use this overload and send a short code string, such as CONNECT_FAILED, as the
     * payload.
     */
    private void sendEvent(String eventName, String events) {
        Log.i(TAG, "Sending simple event: " + eventName + ":" + events);
        getEventEmitter().emit(eventName, events);
    }

    /**
     * Method add a new device to list of available devices
     *
     * @param device added device
     */
    @Override
    public void onDeviceAdded(DiscoveredDevice device) {
        if (device == null) {
            Log.w(TAG, "A device has been discovered but is null. Ignoring...");
            return;
        }

        Log.i(TAG, "A device has been discovered: " + device.getFriendlyName() + " (" + device.getUuid() + ")");
        // The device is added before the code decides how to report it, so pairDevice below can
        // find it by uuid.
        devices.add(device);
        if (skipDeviceAvailableEvent) {
            skipDeviceAvailableEvent = false; // Reset flag
            if (device.getUuid() != null) {
                // A device without a uuid is recorded but neither paired nor announced, and the
                // flag is still cleared.
                pairDevice(device.getUuid());
            }
        } else {
            sendEvent("DEVICE_AVAILABLE", convertDeviceToWritableMap(device));
        }
    }

    /**
     * Removes a lost device from the list of available devices.
     *
     * @param device lost device
     */
    @Override
    public void onDeviceRemoved(DiscoveredDevice device) {
        Log.i(TAG, "A device has been lost: " + device.getFriendlyName());
        // Removing the entry means its id no longer resolves in pair or connect calls.
        devices.remove(device);
        sendEvent("DEVICE_LOST", convertDeviceToWritableMap(device));
    }

    /**
     * Reports playback status changes: volume, mute, state, position and duration.
     * @param playbackStatus playback status
     */
    @Override
    public void onPlaybackStatus(PlaybackStatus playbackStatus) {
        // Inverse of volume(), rounded to the nearest percent: 0.57 gives 57, 0.333 gives 33.
        int volumeLevelInPercentage = (int) Math.round(playbackStatus.getVolume() * 100);
        boolean mute = playbackStatus.isMute();
        int stateCode = playbackStatus.getState().getCode();
        // The position is truncated toward zero, so 12.9 s becomes 12.
        int currentPosition = (int) playbackStatus.getPosition();
        double playbackDuration = playbackStatus.getDuration();
        int duration;

        // Set duration to 0 if it's not available
        if (Double.isNaN(playbackDuration)) {
            // A NaN duration is reported as 0.
            duration = 0;
        } else {
            duration = (int) playbackDuration;
        }

        // Retry a failed seek once the player reports playing or buffering
        if ((stateCode == PlaybackState.PLAYING.getCode()
                || stateCode == PlaybackState.BUFFERING.getCode())
                && seekFailed && positionSeconds > 0) {
            // This branch sends no status event and leaves lastStateCode as it was; the seek goes
            // through seek(), which checks that earlier state.
            Log.d(TAG, "Playback status changed and player is in state available to seek. " +
                    "Trying to seek again to position " + positionSeconds);
            seek(positionSeconds);
            // Cleared right after the seek is issued; the result arrives later, so a failed retry
            // can set it again in doSeek.
            seekFailed = false;
        } else {
            Log.d(TAG, "Status has been updated: \n" +
                    "Volume: " + volumeLevelInPercentage + "\n"
                    + "Muted: " + mute + "\n"
                    + "State: " + stateCode + "\n"
                    + "Position: " + currentPosition + " s\n"
                    + "Duration: " + duration + " s"
            );
            WritableMap payload = new WritableNativeMap();
            payload.putInt("volume", volumeLevelInPercentage);
            payload.putBoolean("muted", mute);
            payload.putInt("state", stateCode);
            payload.putInt("position", currentPosition);
            payload.putInt("duration", duration);

            // Stored only when a status event is sent; seek() reads it to decide whether to resume
            // first.
            lastStateCode = stateCode;
            sendEvent("PLAYBACK_STATUS_CHANGED", payload);
        }
    }

    /**
     * Method is invoked every time media in remote device is changed.
     * We construct information about the media title, subtitle and tracks.
     * @param metadata media metadata
     */
    @Override
    public void onMetadataChanged(Metadata metadata) {
        List<Track> audioTracks = metadata.getAudioTracks();
        List<Track> subtitleTracks = metadata.getSubtitleTracks();
        String subtitle = metadata.getSubtitle();
        String title = metadata.getTitle();

        Log.d(TAG, "Metadata have been updated: " +
                "Title: " + title + "\n" +
                "Subtitle: " + subtitle + "\n" +
                "Subtitle tracks: \n" + TextUtils.join(", \n", subtitleTracks) +
                "\nAudio tracks: \n" + TextUtils.join(", \n", audioTracks) + "\n");

        WritableMap payload = new WritableNativeMap();
        payload.putString("title", title);
        payload.putString("subtitle", subtitle);
        payload.putArray("audioTracks", convertTracksToWritableArray(audioTracks));
        payload.putArray("subtitleTracks", convertTracksToWritableArray(subtitleTracks));

        // Stored before the event is sent, so track commands issued in response to
        // METADATA_CHANGED find the new tracks.
        lastMetadata = metadata;
        sendEvent("METADATA_CHANGED", payload);
    }
}
