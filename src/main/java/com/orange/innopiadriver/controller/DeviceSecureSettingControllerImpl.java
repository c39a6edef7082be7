/*
 * Relays events from the device secure-settings service to its listener. Each incoming message is
 * logged at finest level, decoded as a setting event and matched by name. Only powerAlert triggers
 * a callback, and that callback carries no data. Unknown events are ignored, and messages that
 * fail to parse are logged as warnings.
 */
package com.orange.innopiadriver.controller;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.setting.DeviceSecureSettingController;
import org.ocast.referencedriver.setting.SettingEvent;

public class DeviceSecureSettingControllerImpl extends DeviceSecureSettingController {

    /**
     * Service name.
     */
    private static final String SERVICE_NAME = "org.ocast.securesettings.device";

    /**
     * Constructor.
     *
     * @param deviceSecureSettingControllerListener The listener called on controller events.
     */
    public DeviceSecureSettingControllerImpl(DeviceSecureSettingController.DeviceSecureSettingControllerListener deviceSecureSettingControllerListener) {
        super(SERVICE_NAME, deviceSecureSettingControllerListener);
    }

    @Override
    public void onMessage(JSONObject message) {
        Logger.getLogger(SERVICE_NAME).log(Level.FINEST, "onMessage: {0}", message);
        try {
            // A malformed message makes decoding throw JSONException, so the listener is not
            // called for it.
            SettingEvent event = SettingEvent.decode(message);
            String name = event.getName();
            switch (name) {
                case "powerAlert":
                    listener.powerAlert();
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
