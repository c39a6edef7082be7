/*
 * Extends the reference driver so that private settings and the three secure-setting controllers
 * come from this package, while everything else stays with the superclass. Both constructors only
 * forward to the superclass. The nested factory mirrors them, so callers that pick a driver
 * through the Factory interface get this subclass. Private settings are bound to the link the
 * superclass keeps for the private-settings module. Each controller getter builds a controller
 * around the listener it is given.
 */
package com.orange.innopiadriver;

import com.orange.innopiadriver.controller.BluetoothSecureSettingControllerImpl;
import com.orange.innopiadriver.controller.DeviceSecureSettingControllerImpl;
import com.orange.innopiadriver.controller.NetworkSecureSettingControllerImpl;
import com.orange.innopiadriver.setting.PrivateSettingsImpl;

import org.ocast.core.Device;
import org.ocast.core.Driver;
import org.ocast.core.PrivateSettings;
import org.ocast.core.SSLConfig;
import org.ocast.core.setting.BluetoothSecureSettingController;
import org.ocast.core.setting.DeviceSecureSettingController;
import org.ocast.core.setting.NetworkSecureSettingController;
import org.ocast.referencedriver.ReferenceDriver;

public class InnopiaDriver extends ReferenceDriver {

    public InnopiaDriver(Device device, DriverListener driverListener) {
        super(device, driverListener);
    }

    public InnopiaDriver(Device device, DriverListener driverListener, SSLConfig sslConfig) {
        super(device, driverListener, sslConfig);
    }

    @Override
    public PrivateSettings getPrivateSettings() {
        // Creates a new wrapper on each call around whatever the inherited links map holds for the
        // private-settings module.
        return new PrivateSettingsImpl(links.get(Module.PRIVATE_SETTINGS));
    }

    @Override
    public BluetoothSecureSettingController getBluetoothSecureSettingController(BluetoothSecureSettingController.BluetoothSecureSettingControllerListener bluetoothSecureSettingControllerListener) {
        // Each call returns a new controller and nothing is cached, so callers should keep the
        // instance they receive.
        return new BluetoothSecureSettingControllerImpl(bluetoothSecureSettingControllerListener);
    }

    @Override
    public NetworkSecureSettingController getNetworkSecureSettingController(NetworkSecureSettingController.NetworkSecureSettingControllerListener networkSecureSettingControllerListener) {
        return new NetworkSecureSettingControllerImpl(networkSecureSettingControllerListener);
    }

    @Override
    public DeviceSecureSettingController getDeviceSecureSettingController(DeviceSecureSettingController.DeviceSecureSettingControllerListener deviceSecureSettingControllerListener) {
        return new DeviceSecureSettingControllerImpl(deviceSecureSettingControllerListener);
    }

    public static class InnopiaFactory implements Factory {

        @Override
        public InnopiaDriver createDriver(Device device, DriverListener driverListener) {
            return new InnopiaDriver(device, driverListener);
        }

        @Override
        public Driver createDriver(Device device, DriverListener driverListener, SSLConfig sslConfig) {
            return new InnopiaDriver(device, driverListener, sslConfig);
        }

    }

}
