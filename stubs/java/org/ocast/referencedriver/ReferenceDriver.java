/*
 * Replacement of the OCast SDK, written from this project's callers: base of a driver over one connection to the
 * device; every module is reached through that connection's link.
 */
package org.ocast.referencedriver;

import org.ocast.core.Device;
import org.ocast.core.Driver;
import org.ocast.core.Link;
import org.ocast.core.SSLConfig;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public abstract class ReferenceDriver implements Driver {
    protected final Map<Module, Link> links = new EnumMap<>(Module.class);
    private final Device device;
    private final DriverListener driverListener;
    private final SSLConfig sslConfig;

    protected ReferenceDriver(Device device, DriverListener driverListener) {
        this(device, driverListener, null);
    }

    protected ReferenceDriver(Device device, DriverListener driverListener, SSLConfig sslConfig) {
        this.device = device;
        this.driverListener = driverListener;
        this.sslConfig = sslConfig;
    }

    @Override
    public void connect() throws IOException {
        ReferenceLink link = new ReferenceLink(driverListener::onDisconnected);
        link.open(device, sslConfig);
        for (Module module : Module.values()) {
            links.put(module, link);
        }
    }

    @Override
    public Link getLink(Module module) {
        return links.get(module);
    }
}
