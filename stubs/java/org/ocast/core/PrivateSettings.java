/*
 * Replacement of the OCast SDK, written from this project's callers: the private settings of a device.
 */
package org.ocast.core;

import org.ocast.core.function.Consumer;
import org.ocast.core.setting.APListReply;
import org.ocast.core.setting.BtDeviceList;
import org.ocast.core.setting.DeviceInfo;
import org.ocast.core.setting.NetworkInfo;
import org.ocast.core.setting.PinCode;
import org.ocast.core.setting.SendCommandReply;
import org.ocast.core.setting.VersionInfo;
import org.ocast.core.setting.WifiInfo;

import java.util.List;

public interface PrivateSettings {
    void setDeviceName(String newDeviceName, Consumer<Integer> onResult, Consumer<Throwable> onError);

    void scanAPs(int pinCode, Consumer<APListReply> onResult, Consumer<Throwable> onError);

    void getAPList(Consumer<APListReply> onResult, Consumer<Throwable> onError);

    void remAP(String ssid, Consumer<Integer> onResult, Consumer<Throwable> onError);

    void setAP(String ssid, String password, String bssid, int security, int pinCode, Consumer<Integer> onResult, Consumer<Throwable> onError);

    void pbWPS(int wpsState, Consumer<Integer> onResult, Consumer<Throwable> onError);

    void getWifiInfo(Consumer<WifiInfo> onResult, Consumer<Throwable> onError);

    void getNetworkInfo(Consumer<NetworkInfo> onResult, Consumer<Throwable> onError);

    void getAPPinCode(Consumer<PinCode> onResult, Consumer<Throwable> onError);

    void getInfo(Consumer<VersionInfo> onResult, Consumer<Throwable> onError);

    void reboot(Consumer<Integer> onResult, Consumer<Throwable> onError);

    void getDeviceInfo(Consumer<DeviceInfo> onResult, Consumer<Throwable> onError);

    void reset(Consumer<Integer> onResult, Consumer<Throwable> onError);

    void checkStick(Consumer<Integer> onResult, Consumer<Throwable> onError);

    void startDiscovery(List<String> uuids, int timeout, Consumer<Integer> onResult, Consumer<Throwable> onError);

    void stopDiscovery(Consumer<Integer> onResult, Consumer<Throwable> onError);

    void getDevices(List<String> deviceList, Consumer<BtDeviceList> onResult, Consumer<Throwable> onError);

    void sendCommand(String cmd, String mac, Consumer<SendCommandReply> onResult, Consumer<Throwable> onError);

    void sendPinCode(String code, Consumer<Integer> onResult, Consumer<Throwable> onError);
}
