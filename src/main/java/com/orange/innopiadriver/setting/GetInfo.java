/*
 * Encodes the getInfo request for the device secure-settings service and decodes the reply into
 * version details. Only code is required. Name and the two version strings default to empty
 * strings, and powerAlert defaults to false. A reply holding only code therefore still decodes.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.VersionInfo;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetInfo extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.device";
    private static final String commandName = "getInfo";

    public static JSONObject encode() throws JSONException {
        JSONObject params = new JSONObject();
        return encodeMessage(serviceName, commandName, params);
    }

    public static VersionInfo decode(Reply message) throws JSONException {
        JSONObject res = decodeMessage(message.getReply());
        int code = res.getInt("code");
        String name = res.optString("name");
        String swVersion = res.optString("SWVersion");
        String hwVersion = res.optString("HWVersion");
        boolean powerAlert = res.optBoolean("powerAlert", false);

        return new VersionInfo(code, name, swVersion, hwVersion, powerAlert);
    }

}
