/*
 * Forwards Wi-Fi connection status events from the network secure-settings service to its
 * listener. The constructor registers the service name with the superclass. Each message is
 * logged, decoded into a setting event and dispatched on its name. Only wifiConnectionStatus is
 * handled, and its status string is passed on unchanged. Other names are ignored, and parse errors
 * are logged instead of propagated.
 */
package com.orange.innopiadriver.controller;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.setting.NetworkSecureSettingController;
import org.ocast.referencedriver.setting.SettingEvent;

public class NetworkSecureSettingControllerImpl extends NetworkSecureSettingController {

    /**
     * Service name.
     */
    private static final String SERVICE_NAME = "org.ocast.securesettings.network";

    /**
     * "status" message property.
     */
    private static final String KEY_STATUS = "status";

    /**
     * Constructor.
     *
     * @param networkSecureSettingControllerListener The listener called on controller state change or events.
     */
    public NetworkSecureSettingControllerImpl(NetworkSecureSettingController.NetworkSecureSettingControllerListener networkSecureSettingControllerListener) {
        super(SERVICE_NAME, networkSecureSettingControllerListener);
    }

    @Override
    public void onMessage(JSONObject message) {
        Logger.getLogger(SERVICE_NAME).log(Level.FINEST, "onMessage: {0}", message);
        try {
            SettingEvent event = SettingEvent.decode(message);
            String name = event.getName();
            switch (name) {
                case "wifiConnectionStatus":
                    JSONObject params = event.getParams();
                    // Status is required. If the params lack it, getString throws and the catch
                    // logs a warning, so the listener hears nothing for that event.
                    String wifiConnectionStatus = params.getString(KEY_STATUS);
                    listener.onWifiConnectionStatus(wifiConnectionStatus);
                    break;
                default:
                    // ignore unknown event
                    break;
            }
        } catch (JSONException e) {
            Logger.getLogger(SERVICE_NAME).log(Level.WARNING, "could not parse message", e);
        }
    }
}
