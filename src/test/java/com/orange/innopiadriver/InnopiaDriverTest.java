/*
 * Drives the OCast private-settings calls against a loopback stick, reached with the TLS
 * configuration the app itself builds. setUp starts the stick through OCastTest with two Bluetooth
 * devices and opens MainActivity. It then takes the keystore password for the new certificate from
 * OCast's private getOcp and builds the DeviceManager whose PrivateSettings each test uses. answer
 * and code turn the callback-style calls into return values.
 */
package com.orange.innopiadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.innopia.stick.OCastStick;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ocast.core.Device;
import org.ocast.core.DeviceManager;
import org.ocast.core.PrivateSettings;
import org.ocast.core.function.Consumer;
import org.ocast.core.setting.APListReply;
import org.ocast.core.setting.BtDevice;
import org.ocast.core.setting.BtDeviceList;
import org.ocast.core.setting.DeviceInfo;
import org.ocast.core.setting.SendCommandReply;
import org.ocast.core.setting.VersionInfo;
import org.ocast.core.setting.WifiInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import tv.dalbenia.MainActivity;
import tv.dalbenia.ocast.Constants;
import tv.dalbenia.ocast.OCast;
import tv.dalbenia.ocast.OCastTest;
import tv.dalbenia.ocast.SslConfig;

/**
 * The driver's private settings and secure-setting controllers against the stick, over the
 * connection the app makes (the new client certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class InnopiaDriverTest {
    private static final int PIN = OCastTest.PIN;

    private OCastStick stick;
    private DeviceManager deviceManager;
    private PrivateSettings settings;

    @Before
    public void setUp() throws Exception {
        stick = OCastTest.startStick();
        // The remote offers only HID, and the speaker offers A2DP and AVRCP, which lets
        // bluetoothService filter down to exactly one device by profile.
        stick.addBtDevice("Remote", "00:1a:7d:00:00:01", "0x2508", Arrays.asList("HID"), "paired");
        stick.addBtDevice("Speaker", "00:1a:7d:00:00:02", "0x240404", Arrays.asList("A2DP", "AVRCP"), "paired");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // getOcp is private, so it is called by reflection on the OCast module instance, with
        // OCP_NEW as its only argument.
        Method ocp = OCast.class.getDeclaredMethod("getOcp", short[].class);
        ocp.setAccessible(true);
        // The device's failure callback throws, so any connection failure during a test fails that
        // test at once.
        deviceManager = new DeviceManager(
                new Device(OCastTest.STICK_ID, "Living room", OCastStick.MANUFACTURER, OCastStick.MODEL, URI.create(stick.getDialUrl())),
                SslConfig.getSslConfig(activity, (char[]) ocp.invoke(activity.getReactContext().getNativeModule(OCast.class), (Object) Constants.OCP_NEW), false, () -> { }),
                failure -> { throw new AssertionError(failure); });
        AtomicReference<PrivateSettings> got = new AtomicReference<>();
        // The result is read as soon as getPrivateSettings returns, so the callback must have run
        // by then; otherwise settings stays null and each test fails with NullPointerException.
        deviceManager.getPrivateSettings(got::set, InnopiaDriverTest::fail);
        settings = got.get();
    }

    @After
    public void tearDown() throws Exception {
        stick.close();
    }

    /**
     * Used as the error callback everywhere, so an error reply becomes a test failure carrying its
     * cause.
     */
    private static void fail(Throwable error) {
        throw new AssertionError(error);
    }

    /**
     * The shape shared by the settings methods once their request arguments are bound, whether
     * through a lambda or a method reference such as settings::getInfo.
     */
    private interface Call<T> {
        void run(Consumer<T> onResult, Consumer<Throwable> onError);
    }

    /**
     * Runs the call and returns whatever the result callback stored; it returns null if no result
     * was delivered before run returned.
     */
    private static <T> T answer(Call<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.run(result::set, InnopiaDriverTest::fail);
        return result.get();
    }

    /**
     * Unboxes the Integer status code, so a missing answer throws NullPointerException here.
     */
    private static int code(Call<Integer> call) {
        return answer(call);
    }

    @Test
    public void deviceService() {
        assertEquals(0, code((onResult, onError) -> settings.setDeviceName("Kitchen", onResult, onError)));
        VersionInfo info = answer(settings::getInfo);
        assertEquals("Kitchen", info.getName());
        assertEquals("1.0.0", info.getsWVersion());
        DeviceInfo deviceInfo = answer(settings::getDeviceInfo);
        assertEquals("Innopia", deviceInfo.getVendor());
        assertEquals(OCastStick.MAC, deviceInfo.getMacAddress());
        assertEquals(0, code(settings::checkStick));
        assertEquals(0, code(settings::reboot));
        assertEquals(0, code(settings::reset));
        // After reset, the stick's name is back to Living room, the name it was created with, not
        // Kitchen.
        assertEquals("Living room", stick.getName());
    }

    @Test
    public void networkService() {
        // A wrong PIN yields an empty access point list rather than an error callback.
        APListReply wrongPin = answer((onResult, onError) -> settings.scanAPs(PIN + 1, onResult, onError));
        assertTrue(wrongPin.getAPList().isEmpty());
        APListReply aps = answer((onResult, onError) -> settings.scanAPs(PIN, onResult, onError));
        assertEquals("f4:ca:e5:00:00:01", aps.getAPList().get(0).getBssid());
        assertEquals(2437f, answer(settings::getAPList).getAPList().get(0).getFrequency(), 0);

        assertEquals(0, code((onResult, onError) -> settings.setAP("Home", "secret", null, 3, PIN, onResult, onError)));
        WifiInfo wifi = answer(settings::getWifiInfo);
        assertEquals("Home", wifi.getSsid());
        assertEquals(-40, wifi.getRssi());
        assertEquals("127.0.0.1", answer(settings::getNetworkInfo).getIp());
        assertEquals(PIN, answer(settings::getAPPinCode).getPinCode());
        assertEquals(0, code((onResult, onError) -> settings.pbWPS(PIN, onResult, onError)));
        assertEquals(0, code((onResult, onError) -> settings.remAP("Home", onResult, onError)));
        // The second removal of the same SSID finds nothing and answers OCastStick.NOT_FOUND
        // instead of 0.
        assertEquals(OCastStick.NOT_FOUND, code((onResult, onError) -> settings.remAP("Home", onResult, onError)));
    }

    @Test
    public void bluetoothService() {
        assertEquals(0, code((onResult, onError) -> settings.startDiscovery(Collections.singletonList("A2DP"), 10, onResult, onError)));
        assertEquals(0, code(settings::stopDiscovery));
        // Filtering by A2DP leaves only the speaker and drops the HID-only remote.
        BtDeviceList audio = answer((onResult, onError) -> settings.getDevices(Collections.singletonList("A2DP"), onResult, onError));
        assertEquals(1, audio.getDevices().size());
        BtDevice speaker = audio.getDevices().get(0);
        assertEquals(Arrays.asList("A2DP", "AVRCP"), speaker.getProfile());
        // The speaker was added without a battery level, and -1 is what comes back.
        assertEquals(-1, speaker.getBattery());
        SendCommandReply reply = answer((onResult, onError) -> settings.sendCommand("connect", speaker.getMac(), onResult, onError));
        assertEquals("connected", reply.getState());
        assertEquals(0, code((onResult, onError) -> settings.sendPinCode("0000", onResult, onError)));
    }

    @Test
    public void controllersPassTheSticksEvents() throws Exception {
        // Capacity 3 fits the one event that each of the three controllers should pass on; add
        // would throw if a fourth arrived.
        BlockingQueue<Object> heard = new ArrayBlockingQueue<>(3);
        deviceManager.getBluetoothSecureSettingController(heard::add, controller -> { }, InnopiaDriverTest::fail);
        deviceManager.getNetworkSecureSettingController(heard::add, controller -> { }, InnopiaDriverTest::fail);
        // The device controller's listener takes no argument, so a fixed marker string stands in
        // the queue for the power alert.
        deviceManager.getDeviceSecureSettingController(() -> heard.add("powerAlert"), controller -> { }, InnopiaDriverTest::fail);

        stick.pushEvent("org.ocast.securesettings.bluetooth", "deviceInfo", new JSONObject().put("name", "Remote")
                .put("mac", "00:1a:7d:00:00:01").put("profile", new JSONArray().put("HID")).put("state", "connected"));
        BtDevice remote = (BtDevice) heard.poll(5, TimeUnit.SECONDS);
        assertEquals("Remote", remote.getName());
        // The pushed event has no cod field, and the device reports an empty string for it.
        assertEquals("", remote.getCod());

        stick.pushEvent("org.ocast.securesettings.network", "wifiConnectionStatus", new JSONObject().put("status", "connected"));
        assertEquals("connected", heard.poll(5, TimeUnit.SECONDS));
        stick.pushEvent("org.ocast.securesettings.device", "powerAlert", new JSONObject());
        assertEquals("powerAlert", heard.poll(5, TimeUnit.SECONDS));
    }
}
