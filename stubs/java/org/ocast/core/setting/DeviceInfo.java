/*
 * Replacement of the OCast SDK, written from this project's callers: what the device says of itself.
 */
package org.ocast.core.setting;

public class DeviceInfo {
    private final int code;
    private final String vendor;
    private final String model;
    private final String serialNumber;
    private final String macAddress;
    private final String countryCode;

    public DeviceInfo(int code, String vendor, String model, String serialNumber, String macAddress, String countryCode) {
        this.code = code;
        this.vendor = vendor;
        this.model = model;
        this.serialNumber = serialNumber;
        this.macAddress = macAddress;
        this.countryCode = countryCode;
    }

    public int getCode() {
        return code;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
