/*
 * Builds the remAP command for the network service, and reads back the integer result code.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class RemAP extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(String ssid) {
        JSONObject params = new JSONObject();
        // The SSID is the only parameter, so the request carries {"ssid": value} and nothing else.
        params.put("ssid", ssid);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_NETWORK, "remAP", params);
    }

    public static Integer decode(Reply reply) throws JSONException {
        return decodeMessage(reply.getReply()).getInt("code");
    }
}
