/*
 * Replacement of the OCast SDK, written from this project's callers: the device's network.
 */
package org.ocast.core.setting;

public class NetworkInfo {
    private final int code;
    private final String ip;
    private final String mac;
    private final int rate;

    public NetworkInfo(int code, String ip, String mac, int rate) {
        this.code = code;
        this.ip = ip;
        this.mac = mac;
        this.rate = rate;
    }

    public int getCode() {
        return code;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public int getRate() {
        return rate;
    }
}
