/*
 * Tests the OCast native module against a stick on loopback, reading its answers as the events
 * JavaScript receives. setUp starts a fresh stick and MainActivity for each test and looks up the
 * module. discover and connect are the steps most tests share, and tearDown stops scanning before
 * closing the stick. The Wi-Fi tests replace Android's scan and connection state through
 * Robolectric shadows, and the private-settings driver tests also use startStick.
 */
package tv.dalbenia.ocast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.innopia.stick.OCastStick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.dalbenia.JsEvents;
import tv.dalbenia.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class OCastTest {
    /**
     * A fixed device id, so tests can compare it with the id carried in each event.
     */
    public static final String STICK_ID = "5d2e0a5c-0000-4000-8000-000000000001";
    public static final int PIN = 4321;

    OCastStick stick;
    MainActivity activity;
    OCast ocast;
    JsEvents js;

    /** A stick on loopback, found through SSDP on a free port of this run. */
    public static OCastStick startStick() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed at once so the stick can
        // bind that port, and the port number goes into a system property set before start.
        try (DatagramSocket free = new DatagramSocket(0)) {
            System.setProperty("ocast.ssdp.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("ocast.ssdp.interval", "200");
        OCastStick stick = new OCastStick(STICK_ID, "Living room", PIN, 0);
        stick.addApp("portal");
        // Home (2437, RSSI -40) is added before Office, and the tests expect it first in the
        // access point lists.
        stick.addAccessPoint("Home", "f4:ca:e5:00:00:01", 2437, -40, 3);
        stick.addAccessPoint("Office", "f4:ca:e5:00:00:02", 5180, -70, 3);
        // Track ids a1, a2 and t1 are what setAudioTrack and setSubtitleTrack take; the labels are
        // only for display.
        stick.addTrack("audio", "a1", "fr", "Français");
        stick.addTrack("audio", "a2", "en", "English");
        stick.addTrack("text", "t1", "fr", "Sous-titres");
        stick.start();
        return stick;
    }

    @Before
    public void setUp() throws Exception {
        stick = startStick();
        activity = Robolectric.setupActivity(MainActivity.class);
        ocast = activity.getReactContext().getNativeModule(OCast.class);
        js = new JsEvents(activity.getReactContext());
    }

    @After
    public void tearDown() throws IOException {
        ocast.stopScan();
        stick.close();
    }

    /**
     * Starts scanning and returns once the stick is reported; the pairing and connecting calls
     * that follow name it by STICK_ID.
     */
    private void discover() {
        ocast.startScan();
        js.next("DEVICE_AVAILABLE");
    }

    private void connect() {
        discover();
        ocast.connectToDevice(STICK_ID, "portal");
        js.next("DEVICE_CONNECTED");
    }

    /**
     * Builds a media description as JavaScript sends it. mediaType 2 is MEDIA_TYPE_VIDEO, as
     * constantsFollowTheEnums checks, and the subtitle field can carry a JSON start position.
     */
    private static ReadableMap media(String subtitle) {
        WritableNativeMap media = new WritableNativeMap();
        media.putString("url", "https://media.example/film.mp4");
        media.putInt("frequency", 1);
        media.putString("title", "Film");
        media.putString("subtitle", subtitle);
        media.putInt("mediaType", 2);
        media.putInt("transferMode", 1);
        media.putBoolean("autoplay", true);
        return media;
    }

    private static boolean state(Object status, int state) {
        return ((ReadableMap) status).getInt("state") == state;
    }

    @Test
    public void scanReportsTheStickAndItsLoss() throws IOException {
        ocast.startScan();
        ReadableMap device = (ReadableMap) js.next("DEVICE_AVAILABLE");
        assertEquals(STICK_ID, device.getString("id"));
        assertEquals("Living room", device.getString("name"));
        assertEquals("127.0.0.1", device.getString("ipAddress"));

        // Closing the stick makes the scanner report it lost.
        stick.close();
        assertEquals(STICK_ID, ((ReadableMap) js.next("DEVICE_LOST")).getString("id"));
    }

    @Test
    public void pairingGivesThePinStepTheApListAndThePairedDevice() {
        discover();
        ocast.pairDevice(STICK_ID);
        assertEquals(STICK_ID, ((ReadableMap) js.next("PIN_NEEDED")).getString("id"));

        // A PIN one off from the stick's gives a PAIRING_ERROR event, and the correct PIN that
        // follows still works.
        ocast.scanAPs(PIN + 1);
        assertEquals("PAIRING_ERROR", js.next("ERROR_EVENT"));

        ocast.scanAPs(PIN);
        ReadableMap apList = (ReadableMap) js.next("AP_LIST_OBTAINED");
        // The list echoes the PIN used and holds both of the stick's access points, with Home
        // first.
        assertEquals(PIN, apList.getInt("pinCode"));
        ReadableArray aps = apList.getArray("aps");
        assertEquals(2, aps.size());
        assertEquals("Home", aps.getMap(0).getString("ssid"));
        assertEquals(-40, aps.getMap(0).getInt("rssi"));

        WritableNativeMap ap = new WritableNativeMap();
        ap.putString("ssid", "Home");
        ap.putString("password", "secret");
        ap.putInt("security", 3);
        ap.putInt("pinCode", PIN);
        ocast.setAP(ap);
        assertEquals(STICK_ID, ((ReadableMap) js.next("DEVICE_PAIRED")).getString("id"));
        assertEquals("Home", stick.getJoinedSsid());
        // reset makes the stick forget the joined network.
        ocast.reset();
        assertNull(stick.getJoinedSsid());

        ap.putInt("pinCode", PIN + 1);
        ocast.setAP(ap);
        assertEquals("PAIRING_ERROR", js.next("ERROR_EVENT"));
    }

    @Test
    public void pairingFallsBackToTheOldCertificateWhenTheNewOneIsRefused() {
        // Even with the new client certificate refused, pairing reaches the PIN step.
        stick.setRefuseNewCert(true);
        discover();
        ocast.pairDevice(STICK_ID);
        assertEquals(STICK_ID, ((ReadableMap) js.next("PIN_NEEDED")).getString("id"));
    }

    @Test
    public void aStickWhoseCertificateNamesAnotherAddressIsRefused() throws Exception {
        stick.close();
        System.setProperty("ocast.ssdp.address", "127.0.0.2");
        try {
            stick = startStick();
            discover();
            ocast.pairDevice(STICK_ID);
            assertEquals("DEVICE_ERROR", js.next("ERROR_EVENT"));
        } finally {
            System.clearProperty("ocast.ssdp.address");
        }
    }

    @Test
    public void commandsWithoutAPairedDeviceFail() {
        // With no device discovered or paired, scanAPs fails as PAIRING_ERROR, and connecting to
        // an unknown id fails as CONNECT_FAILED.
        ocast.scanAPs(PIN);
        assertEquals("PAIRING_ERROR", js.next("ERROR_EVENT"));
        ocast.connectToDevice("unknown", "portal");
        assertEquals("CONNECT_FAILED", js.next("ERROR_EVENT"));
    }

    @Test
    public void connectingStartsOnlyAKnownApp() {
        discover();
        // Only portal was added to the stick, so any other app name fails to connect.
        ocast.connectToDevice(STICK_ID, "unknown-app");
        assertEquals("CONNECT_FAILED", js.next("ERROR_EVENT"));

        ocast.connectToDevice(STICK_ID, "portal");
        assertEquals(STICK_ID, ((ReadableMap) js.next("DEVICE_CONNECTED")).getString("id"));

        ocast.disconnect();
        assertEquals(STICK_ID, ((ReadableMap) js.next("DEVICE_DISCONNECTED")).getString("id"));
        // After disconnect, media commands fail; pause reports PAUSE_FAILED.
        ocast.pause();
        assertEquals("PAUSE_FAILED", js.next("ERROR_EVENT"));
    }

    @Test
    public void castAndControlTheMedia() {
        connect();
        ocast.castMedia(media("{\"position\": 30}"));
        ReadableMap metadata = (ReadableMap) js.next("METADATA_CHANGED");
        assertEquals("Film", metadata.getString("title"));
        ReadableArray audio = metadata.getArray("audioTracks");
        assertEquals("a1", audio.getMap(0).getString("id"));
        assertEquals("Français", audio.getMap(0).getString("label"));
        assertTrue(audio.getMap(0).getBoolean("enabled"));
        // The start position carried in the subtitle is sought once the media is prepared.
        js.next("PLAYBACK_STATUS_CHANGED", status -> state(status, 2) && ((ReadableMap) status).getInt("position") == 30);

        ocast.pause();
        // In the states these checks expect, 2 follows playing, 3 follows pause and 1 follows
        // stop.
        js.next("PLAYBACK_STATUS_CHANGED", status -> state(status, 3));
        // A seek while paused resumes first.
        ocast.seek(60);
        js.next("PLAYBACK_STATUS_CHANGED", status -> state(status, 2));
        // The position reaches 60 in a later status than the resume, so the two waits are
        // separate.
        js.next("PLAYBACK_STATUS_CHANGED", status -> ((ReadableMap) status).getInt("position") == 60);

        ocast.volume(57);
        js.next("PLAYBACK_STATUS_CHANGED", status -> ((ReadableMap) status).getInt("volume") == 57);
        ocast.mute(true);
        js.next("PLAYBACK_STATUS_CHANGED", status -> ((ReadableMap) status).getBoolean("muted"));

        ocast.stop();
        js.next("PLAYBACK_STATUS_CHANGED", status -> state(status, 1));
        ocast.updatePlaybackStatus();
        // After stop, an explicit status request reports position 0.
        assertEquals(0, ((ReadableMap) js.next("PLAYBACK_STATUS_CHANGED")).getInt("position"));
    }

    @Test
    public void tracksAreChosenByTheIdsSentToJavaScript() {
        connect();
        ocast.castMedia(media("Film"));
        js.next("METADATA_CHANGED");

        // Choosing a2 disables a1 and enables a2 in the next metadata.
        ocast.setAudioTrack("a2");
        ReadableArray audio = ((ReadableMap) js.next("METADATA_CHANGED")).getArray("audioTracks");
        assertTrue(!audio.getMap(0).getBoolean("enabled") && audio.getMap(1).getBoolean("enabled"));

        ocast.setSubtitleTrack("t1");
        assertTrue(((ReadableMap) js.next("METADATA_CHANGED")).getArray("subtitleTracks").getMap(0).getBoolean("enabled"));
        ocast.hideSubtitles("t1");
        assertTrue(!((ReadableMap) js.next("METADATA_CHANGED")).getArray("subtitleTracks").getMap(0).getBoolean("enabled"));

        // A label instead of an id matches no track and fails with SETTING_TRACK_FAILED.
        ocast.setAudioTrack("Français");
        assertEquals("SETTING_TRACK_FAILED", js.next("ERROR_EVENT"));

        ocast.updateMetadata();
        assertEquals("Film", ((ReadableMap) js.next("METADATA_CHANGED")).getString("title"));
    }

    @Test
    public void aSeekRefusedWhileIdleIsRetriedOncePlaying() {
        connect();
        // A seek before any media plays fails at once, yet position 45 is kept and reached once
        // the cast media plays.
        ocast.seek(45);
        assertEquals("SEEK_FAILED", js.next("ERROR_EVENT"));

        ocast.castMedia(media("Film"));
        js.next("PLAYBACK_STATUS_CHANGED", status -> ((ReadableMap) status).getInt("position") == 45);

        // A seek whose reply does not come in time fails with no message.
        System.setProperty("ocast.reply.timeout", "200");
        try {
            // The seek is sent while this thread holds the stick's monitor, with the reply timeout
            // set to 200; clearing the property in finally limits that timeout to this one seek.
            synchronized (stick) {
                ocast.seek(50);
            }
        } finally {
            System.clearProperty("ocast.reply.timeout");
        }
        assertEquals("SEEK_FAILED", js.next("ERROR_EVENT"));
    }

    @Test
    public void aWrongKeystorePasswordEndsInSslError() {
        AtomicBoolean failed = new AtomicBoolean();
        // A wrong keystore password gives a null config and calls the failure callback.
        assertNull(SslConfig.getSslConfig(activity, "wrong".toCharArray(), false, () -> failed.set(true)));
        assertTrue(failed.get());
    }

    private static ScanResult scanResult(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    /** Android's part: what the Wi-Fi scan found and which network the box is on. */
    private WifiManager wifi(String currentSsid) {
        // Each call replaces the shadow's scan results and current connection, so calling it again
        // moves the box to another network.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Home plus two stick networks, whose names the Wi-Fi tests pass to connectAndPair and
        // expect back from wifiScan.
        shadowOf(wifi).setScanResults(Arrays.asList(
                scanResult("Home", "f4:ca:e5:00:00:01"),
                scanResult("Stick-Living", "02:09:74:00:00:01"),
                scanResult("Stick-Kitchen", "02:09:74:00:00:02")));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(currentSsid);
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    /** Android lets this app leave its current network. */
    @Implements(WifiManager.class)
    public static class ShadowLeavingWifiManager extends ShadowWifiManager {
        /**
         * Only disconnect differs from the standard shadow: it always returns true.
         */
        @Implementation
        protected boolean disconnect() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowLeavingWifiManager.class)
    public void connectAndPairJoinsTheSticksApThenPairsTheStickFound() {
        WifiManager wifi = wifi("Home");
        ocast.connectAndPair("Stick-Living");

        // Android switches to the stick's network and tells so.
        wifi("Stick-Living");
        // The connection info was switched to the stick's network before this broadcast, as
        // Android would have done.
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        // The broadcast carries a connected Wi-Fi NetworkInfo, the state that precedes PIN_NEEDED
        // here.
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(connected);

        assertEquals(STICK_ID, ((ReadableMap) js.next("PIN_NEEDED")).getString("id"));
        // Android stores a configured SSID in double quotes.
        assertEquals("\"Stick-Living\"", wifi.getConfiguredNetworks().get(0).SSID);

        // A call left pending, then one that fails: the pending stick is forgotten, so the box
        // joining another network is no pairing error.
        wifi("Home");
        ocast.connectAndPair("Stick-Living");
        ocast.connectAndPair("Stick-Missing");
        js.next("WIFI_CONNECT_FAILED");
        List<ReactContext.JSEvent> events = activity.getReactContext().getEmittedEvents();
        // Events after this index are the ones caused by the repeated broadcast.
        int failed = events.size();
        activity.sendBroadcast(connected);
        // Runs the broadcast's main-looper work before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.subList(failed, events.size()).stream().noneMatch(event -> "PAIRING_ERROR".equals(event.data)));
    }

    @Test
    public void wifiScanReportsTheOtherSticksAps() {
        wifi("Stick-Living");
        ocast.wifiScan();
        ReadableArray found = (ReadableArray) js.next("UNPAIRED_AP_DEVICES_FOUND");
        // While the box is on Stick-Living, only Stick-Kitchen is reported: neither Home nor the
        // network the box is on.
        assertEquals(1, found.size());
        assertEquals("Stick-Kitchen", found.getString(0));
    }

    @Test
    public void constantsFollowTheEnums() {
        // 2 is the value media() uses for mediaType, and event names such as PIN_NEEDED map to
        // themselves.
        assertEquals(2, ocast.getConstants().get("MEDIA_TYPE_VIDEO"));
        assertEquals("PIN_NEEDED", ocast.getConstants().get("PIN_NEEDED"));
    }
}
