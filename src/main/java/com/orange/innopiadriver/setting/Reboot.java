/*
 * Builds the parameterless reboot command for the device service, and reads the integer code from
 * its reply.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class Reboot extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode() {
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_DEVICE, "reboot", new JSONObject());
    }

    public static Integer decode(Reply reply) throws JSONException {
        // getInt throws JSONException when "code" is missing or not numeric.
        return decodeMessage(reply.getReply()).getInt("code");
    }
}
