/*
 * Replacement of the OCast SDK, written from this project's callers: a bluetooth device the device knows.
 */
package org.ocast.core.setting;

import java.util.List;

public class BtDevice {
    private final String name;
    private final String mac;
    private final String cod;
    private final List<String> profile;
    private final String state;
    private final int battery;

    public BtDevice(String name, String mac, String cod, List<String> profile, String state, int battery) {
        this.name = name;
        this.mac = mac;
        this.cod = cod;
        this.profile = profile;
        this.state = state;
        this.battery = battery;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getCod() {
        return cod;
    }

    public List<String> getProfile() {
        return profile;
    }

    public String getState() {
        return state;
    }

    public int getBattery() {
        return battery;
    }
}
