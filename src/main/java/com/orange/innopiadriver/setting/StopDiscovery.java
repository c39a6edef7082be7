/*
 * Builds the parameterless stopDiscovery command for the Bluetooth service, and reads the integer
 * code from its reply.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class StopDiscovery extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode() {
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_BLUETOOTH, "stopDiscovery", new JSONObject());
    }

    public static Integer decode(Reply reply) throws JSONException {
        // A reply without a numeric "code" throws JSONException.
        return decodeMessage(reply.getReply()).getInt("code");
    }
}
