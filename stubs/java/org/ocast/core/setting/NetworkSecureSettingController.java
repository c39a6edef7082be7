/*
 * Replacement of the OCast SDK, written from this project's callers: the controller of the network secure settings.
 */
package org.ocast.core.setting;

public abstract class NetworkSecureSettingController
        extends SecureSettingController<NetworkSecureSettingController.NetworkSecureSettingControllerListener> {

    public interface NetworkSecureSettingControllerListener {
        void onWifiConnectionStatus(String status);
    }

    protected NetworkSecureSettingController(String serviceName, NetworkSecureSettingControllerListener listener) {
        super(serviceName, listener);
    }
}
