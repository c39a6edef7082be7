/*
 * Builds the sendCommand request for the Bluetooth service from a command and a MAC address, and
 * reads a result code and state string from the reply.
 */
package com.orange.innopiadriver.setting;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.SendCommandReply;
import org.ocast.referencedriver.payload.CommandPayload;

public class SendCommand extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(String cmd, String mac) {
        JSONObject params = new JSONObject();
        params.put("cmd", cmd);
        params.put("mac", mac);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_BLUETOOTH, "sendCommand", params);
    }

    public static SendCommandReply decode(Reply reply) throws JSONException {
        JSONObject json = decodeMessage(reply.getReply());
        // optInt returns -1 when "code" is missing or unparseable, so this decode does not throw
        // for that case. optString returns "" for a missing "state".
        int code = json.optInt("code", -1);
        String state = json.optString("state");
        return new SendCommandReply(code, state);
    }
}
