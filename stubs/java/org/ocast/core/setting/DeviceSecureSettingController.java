/*
 * Replacement of the OCast SDK, written from this project's callers: the controller of the device secure settings.
 */
package org.ocast.core.setting;

public abstract class DeviceSecureSettingController
        extends SecureSettingController<DeviceSecureSettingController.DeviceSecureSettingControllerListener> {

    public interface DeviceSecureSettingControllerListener {
        void powerAlert();
    }

    protected DeviceSecureSettingController(String serviceName, DeviceSecureSettingControllerListener listener) {
        super(serviceName, listener);
    }
}
