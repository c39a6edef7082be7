/*
 * Replacement of the OCast SDK, written from this project's callers: the device's reply listing bluetooth devices.
 */
package org.ocast.core.setting;

import java.util.List;

public class BtDeviceList {
    private final int code;
    private final List<BtDevice> devices;

    public BtDeviceList(int code, List<BtDevice> devices) {
        this.code = code;
        this.devices = devices;
    }

    public int getCode() {
        return code;
    }

    public List<BtDevice> getDevices() {
        return devices;
    }
}
