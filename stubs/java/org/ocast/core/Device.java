/*
 * Replacement of the OCast SDK, written from this project's callers: a device to connect to.
 */
package org.ocast.core;

import java.net.URI;

public class Device {
    private final String uuid;
    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;
    private final URI dialURI;

    public Device(String uuid, String friendlyName, String manufacturer, String modelName, URI dialURI) {
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.dialURI = dialURI;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public URI getDialURI() {
        return dialURI;
    }
}
