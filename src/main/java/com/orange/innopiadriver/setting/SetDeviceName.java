/*
 * Builds the setName command for the device service, and reads back the integer result code.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class SetDeviceName extends CommandPayload {

    public static JSONObject encode(String deviceName) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("name", deviceName);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_DEVICE, "setName", params);
    }

    public static Integer decode(Reply reply) throws JSONException {
        return decodeMessage(reply.getReply()).getInt("code");
    }
}
