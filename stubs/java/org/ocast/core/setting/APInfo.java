/*
 * Replacement of the OCast SDK, written from this project's callers: an access point the device sees.
 */
package org.ocast.core.setting;

public class APInfo {
    private final String ssid;
    private final String bssid;
    private final float frequency;
    private final int rssi;
    private final int security;

    public APInfo(String ssid, String bssid, float frequency, int rssi, int security) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.rssi = rssi;
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public float getFrequency() {
        return frequency;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSecurity() {
        return security;
    }
}
