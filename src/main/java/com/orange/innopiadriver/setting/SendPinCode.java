/*
 * Builds the sendPinCode request for the Bluetooth service, and reads back the integer result
 * code.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class SendPinCode extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(String code) {
        JSONObject params = new JSONObject();
        // The code is sent as a string under "code", the same key the reply uses for its numeric
        // result.
        params.put("code", code);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_BLUETOOTH, "sendPinCode", params);
    }

    public static Integer decode(Reply reply) throws JSONException {
        return decodeMessage(reply.getReply()).getInt("code");
    }
}
