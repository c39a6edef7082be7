/*
 * Turns messages from the Bluetooth secure-settings service into listener callbacks. The
 * superclass is given the service name and the listener. Each incoming message is decoded into a
 * setting event. Only the deviceInfo event is acted on: a device record is built from its params
 * and passed to the listener. Other event names are dropped, and JSON parse failures are logged as
 * warnings rather than thrown.
 */
package com.orange.innopiadriver.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.setting.BluetoothSecureSettingController;
import org.ocast.core.setting.BtDevice;
import org.ocast.referencedriver.setting.SettingEvent;

public class BluetoothSecureSettingControllerImpl extends BluetoothSecureSettingController {

    /**
     * Service name.
     */
    private static final String SERVICE_NAME = "org.ocast.securesettings.bluetooth";

    /**
     * "name" message property.
     */
    private static final String KEY_NAME = "name";

    /**
     * "mac" message property.
     */
    private static final String KEY_MAC = "mac";

    /**
     * "cod" message property.
     */
    private static final String KEY_COD = "cod";

    /**
     * "profile" message property.
     */
    private static final String KEY_PROFILE = "profile";

    /**
     * "state" message property.
     */
    private static final String KEY_STATE = "state";

    /**
     * Constructor.
     *
     * @param bluetoothSecureSettingControllerListener The listener called on state change
     */
    public BluetoothSecureSettingControllerImpl(BluetoothSecureSettingController.BluetoothSecureSettingControllerListener bluetoothSecureSettingControllerListener) {
        super(SERVICE_NAME, bluetoothSecureSettingControllerListener);
    }

    @Override
    public void onMessage(JSONObject message) {
        Logger.getLogger(SERVICE_NAME).log(Level.FINEST, "onMessage: {0}", message);
        try {
            SettingEvent event = SettingEvent.decode(message);
            String name = event.getName();
            switch (name) {
                case "deviceInfo":
                    JSONObject params = event.getParams();
                    // Name, mac, profile and state are required, because getString and
                    // getJSONArray throw JSONException when a key is missing. That lands in the
                    // catch below, so no callback is made. Cod is read with optString, so a
                    // missing cod becomes an empty string.
                    String btDeviceName = params.getString(KEY_NAME);
                    String btDeviceMac = params.getString(KEY_MAC);
                    String btDeviceCod = params.optString(KEY_COD);
                    List<String> btDeviceProfile = new ArrayList<>();
                    JSONArray profileArray = params.getJSONArray(KEY_PROFILE);
                    if (profileArray != null) {
                        for (int i = 0; i < profileArray.length(); i++) {
                            btDeviceProfile.add(profileArray.getString(i));
                        }
                    }
                    String btDeviceState = params.getString(KEY_STATE);
                    // The last argument is the battery level. It is fixed at -1 because deviceInfo
                    // params carry no battery here, and GetDevices uses the same -1 when a reply
                    // omits battery.
                    BtDevice btDevice = new BtDevice(btDeviceName, btDeviceMac, btDeviceCod, btDeviceProfile, btDeviceState, -1);
                    listener.onBtDevice(btDevice);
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
