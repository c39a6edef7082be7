/*
 * Replacement of the OCast SDK, written from this project's callers: the controller of the bluetooth secure settings.
 */
package org.ocast.core.setting;

public abstract class BluetoothSecureSettingController
        extends SecureSettingController<BluetoothSecureSettingController.BluetoothSecureSettingControllerListener> {

    public interface BluetoothSecureSettingControllerListener {
        void onBtDevice(BtDevice btDevice);
    }

    protected BluetoothSecureSettingController(String serviceName, BluetoothSecureSettingControllerListener listener) {
        super(serviceName, listener);
    }
}
