/*
 * Replacement of the OCast SDK, written from this project's callers: a driver talks to one kind of device.
 */
package org.ocast.core;

import org.ocast.core.setting.BluetoothSecureSettingController;
import org.ocast.core.setting.DeviceSecureSettingController;
import org.ocast.core.setting.NetworkSecureSettingController;

import java.io.IOException;

public interface Driver {
    /** The parts of a device, each reached through a link. */
    enum Module {
        APPLICATION,
        PRIVATE_SETTINGS
    }

    /** Told when an open connection to the device is lost. */
    interface DriverListener {
        void onDisconnected(Throwable cause);
    }

    interface Factory {
        Driver createDriver(Device device, DriverListener driverListener);

        Driver createDriver(Device device, DriverListener driverListener, SSLConfig sslConfig);
    }

    /** Opens the connection to the device; its links exist from then on. */
    void connect() throws IOException;

    Link getLink(Module module);

    PrivateSettings getPrivateSettings();

    BluetoothSecureSettingController getBluetoothSecureSettingController(BluetoothSecureSettingController.BluetoothSecureSettingControllerListener listener);

    NetworkSecureSettingController getNetworkSecureSettingController(NetworkSecureSettingController.NetworkSecureSettingControllerListener listener);

    DeviceSecureSettingController getDeviceSecureSettingController(DeviceSecureSettingController.DeviceSecureSettingControllerListener listener);
}
