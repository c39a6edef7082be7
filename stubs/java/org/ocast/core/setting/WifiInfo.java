/*
 * Replacement of the OCast SDK, written from this project's callers: the Wi-Fi the device is on.
 */
package org.ocast.core.setting;

public class WifiInfo {
    private final int code;
    private final String ssid;
    private final String bssid;
    private final Float frequency;
    private final int rssi;
    private final String ip;
    private final String mac;
    private final String mode;

    public WifiInfo(int code, String ssid, String bssid, Float frequency, int rssi, String ip, String mac, String mode) {
        this.code = code;
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.rssi = rssi;
        this.ip = ip;
        this.mac = mac;
        this.mode = mode;
    }

    public int getCode() {
        return code;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public Float getFrequency() {
        return frequency;
    }

    public int getRssi() {
        return rssi;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getMode() {
        return mode;
    }
}
