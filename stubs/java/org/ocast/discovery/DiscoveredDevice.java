/*
 * Replacement of the OCast SDK, written from this project's callers: a device that answered a
 * search; devices are the same when their uuids are.
 */
package org.ocast.discovery;

import org.ocast.core.Device;

import java.net.URI;
import java.util.Objects;

public class DiscoveredDevice extends Device {

    public DiscoveredDevice(String uuid, String friendlyName, String manufacturer, String modelName, URI dialURI) {
        super(uuid, friendlyName, manufacturer, modelName, dialURI);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DiscoveredDevice && Objects.equals(getUuid(), ((DiscoveredDevice) other).getUuid());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getUuid());
    }
}
