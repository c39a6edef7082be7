/*
 * Implements the private settings calls as request/reply messages over one shared Link. Each
 * public method builds a JSON command with the static encode of its payload class and sends it on
 * the "settings" domain. It registers two callbacks, both wrapped by
 * CallbackThreadHandler.callback: one turns the Reply into a typed result with the same class's
 * decode and passes it to onResult, and the other forwards failures to onError. Calls return at
 * once, and results arrive later through those callbacks. The payload classes address each command
 * to one of the three service names declared here, which group device, network and Bluetooth
 * operations.
 */
package com.orange.innopiadriver.setting;

import java.util.List;

import lombok.SneakyThrows;

import org.ocast.core.CallbackThreadHandler;
import org.ocast.core.Link;
import org.ocast.core.PrivateSettings;
import org.ocast.core.function.Consumer;
import org.ocast.core.setting.APListReply;
import org.ocast.core.setting.BtDeviceList;
import org.ocast.core.setting.DeviceInfo;
import org.ocast.core.setting.NetworkInfo;
import org.ocast.core.setting.PinCode;
import org.ocast.core.setting.SendCommandReply;
import org.ocast.core.setting.VersionInfo;
import org.ocast.core.setting.WifiInfo;

public class PrivateSettingsImpl implements PrivateSettings {

    /**
     * The transport for every call. The constructor sets it and nothing replaces it, so all
     * requests from one instance go over the same link.
     */
    private final Link link;
    /**
     * Domain passed as the first argument of every sendPayload call in this class.
     */
    private final String DOMAIN_SETTINGS = "settings";
    /**
     * Service names read by the payload classes' encode methods. setName, reboot and reset use
     * this device service. remAP, scanAPs and setAP use the network service. sendCommand,
     * sendPinCode, startDiscovery and stopDiscovery use the Bluetooth service.
     */
    public static final String SERVICE_SECURE_SETTINGS_DEVICE = "org.ocast.securesettings.device"; 
    public static final String SERVICE_SECURE_SETTINGS_NETWORK = "org.ocast.securesettings.network"; 
    public static final String SERVICE_SECURE_SETTINGS_BLUETOOTH = "org.ocast.securesettings.bluetooth"; 

    public PrivateSettingsImpl(Link link) {
        this.link = link;
    }

    @SneakyThrows
    @Override
    public void setDeviceName(String newDeviceName, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, SetDeviceName.encode(newDeviceName),
                CallbackThreadHandler.callback(reply -> {
                    // Decoding runs inside the callback, so a malformed reply shows up here as a
                    // JSONException. Any exception thrown by onResult itself is also caught by
                    // this block.
                    try {
                        onResult.accept(SetDeviceName.decode(reply));
                    } catch (Throwable t) {
                        // The lambda cannot declare checked exceptions, so sneakyThrow rethrows
                        // the original Throwable unchanged. Writing throw in front lets the
                        // compiler treat this branch as ending the lambda.
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    /**
     * Sends the pin code as a number. ScanAPs.decode returns an empty AP list when the reply has
     * no "ap" array.
     */
    @Override
    public void scanAPs(int pinCode, Consumer<APListReply> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, ScanAPs.encode(pinCode),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(ScanAPs.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * Takes no parameters; GetAPList turns the reply into the same APListReply type that scanAPs
     * produces.
     */
    @Override
    public void getAPList(Consumer<APListReply> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetAPList.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetAPList.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * Removes an access point by SSID only, and reports the integer "code" from the reply.
     */
    @Override
    public void remAP(String ssid, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, RemAP.encode(ssid),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(RemAP.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * bssid may be null, in which case SetAP.encode leaves it out of the request; the other four
     * values are always sent.
     */
    @Override
    public void setAP(String ssid, String password, String bssid, int security, int pinCode, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, SetAP.encode(ssid, password, bssid, security, pinCode),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(SetAP.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * wpsState goes unchanged to PbWPS.encode, and the reply comes back as an Integer from
     * PbWPS.decode.
     */
    @Override
    public void pbWPS(int wpsState, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, PbWPS.encode(wpsState),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(PbWPS.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    @Override
    public void getWifiInfo(Consumer<WifiInfo> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetWifiInfo.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetWifiInfo.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    @Override
    public void getNetworkInfo(Consumer<NetworkInfo> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetNetworkInfo.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetNetworkInfo.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * The payload class used here is GetPinCode.
     */
    @Override
    public void getAPPinCode(Consumer<PinCode> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetPinCode.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetPinCode.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * Despite the method name, the result type is VersionInfo, decoded by GetInfo.
     */
    @SneakyThrows
    @Override
    public void getInfo(Consumer<VersionInfo> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetInfo.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetInfo.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * Sends a parameterless reboot to the device service and reports the reply's code. If the
     * reply lacks "code", decoding throws instead.
     */
    @Override
    public void reboot(Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, Reboot.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(Reboot.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    @SneakyThrows
    @Override
    public void getDeviceInfo(Consumer<DeviceInfo> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetDeviceInfo.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetDeviceInfo.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    /**
     * Same shape as reboot, but sends the reset command.
     */
    @Override
    public void reset(Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, Reset.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(Reset.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    @Override
    public void checkStick(Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, CheckStick.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(CheckStick.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    /**
     * The uuids list goes to StartDiscovery.encode, which sends it under the key "profile" and
     * requires it to be non-null. A timeout of zero or less is left out of the request.
     */
    @Override
    public void startDiscovery(List<String> uuids, int timeout, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, StartDiscovery.encode(uuids, timeout),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(StartDiscovery.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    @Override
    public void stopDiscovery(Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, StopDiscovery.encode(),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(StopDiscovery.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    /**
     * Passes the profile list to GetDevices and delivers a BtDeviceList.
     */
    @Override
    public void getDevices(List<String> profiles, Consumer<BtDeviceList> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, GetDevices.encode(profiles),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(GetDevices.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    /**
     * Unlike most calls here, a reply without "code" does not fail: SendCommand.decode yields -1,
     * and a missing "state" becomes an empty string.
     */
    @Override 
    public void sendCommand(String cmd, String mac, Consumer<SendCommandReply> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, SendCommand.encode(cmd, mac),
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(SendCommand.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }
    
    /**
     * The pin code is sent as a string here, whereas scanAPs and setAP send theirs as an int.
     */
    @Override
    public void sendPinCode(String code, Consumer<Integer> onResult, Consumer<Throwable> onError) {
        link.sendPayload(DOMAIN_SETTINGS, SendPinCode.encode(code), 
                CallbackThreadHandler.callback(reply -> {
                    try {
                        onResult.accept(SendPinCode.decode(reply));
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }),
                CallbackThreadHandler.callback(onError)
        );
    }

    // Rethrows a checked exception from inside a callback without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased, so it performs no runtime check. The method
        // always throws and never returns; the RuntimeException return type only lets callers
        // write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
