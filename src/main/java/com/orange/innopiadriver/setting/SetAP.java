/*
 * Builds the setAP request that asks the network service to join an access point, and reads back
 * the integer result code.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class SetAP extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(String ssid, String password, String bssid, int security, int pinCode) {
        JSONObject params = new JSONObject();
        params.put("ssid", ssid);
        params.put("password", password);
        // A null bssid leaves the key out, so the request then carries only ssid, password,
        // security and pinCode.
        if (bssid != null)
            params.put("bssid", bssid);
        params.put("security", security);
        // security and pinCode are always written as ints; there is no range check here.
        params.put("pinCode", pinCode);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_NETWORK, "setAP", params);
    }

    public static Integer decode(Reply reply) throws JSONException {
        return decodeMessage(reply.getReply()).getInt("code");
     }
}
