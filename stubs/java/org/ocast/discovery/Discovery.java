/*
 * Replacement of the OCast SDK, written from this project's callers: finds devices on the network.
 */
package org.ocast.discovery;

public interface Discovery {
    interface DiscoveryListener {
        void onDeviceAdded(DiscoveredDevice device);

        void onDeviceRemoved(DiscoveredDevice device);
    }

    void start();

    void stop();
}
