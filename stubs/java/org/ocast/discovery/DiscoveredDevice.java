/*
 * Replacement of the OCast SDK, written from this project's callers: a device that answered a search; devices are
 * the same when their uuids are.
 */
package org.ocast.discovery;

import java.net.URI;
import java.util.Objects;

public class DiscoveredDevice {
    private final String uuid;
    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;
    private final URI dialURI;

    public DiscoveredDevice(String uuid, String friendlyName, String manufacturer, String modelName, URI dialURI) {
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

    @Override
    public boolean equals(Object other) {
        return other instanceof DiscoveredDevice && Objects.equals(uuid, ((DiscoveredDevice) other).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
