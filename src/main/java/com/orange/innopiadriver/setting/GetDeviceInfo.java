/*
 * Encodes the getDeviceInfo request and turns its reply into a device-info record. Unlike most
 * commands here, encode declares JSONException instead of rethrowing it unchecked. Every reply
 * field is read with a throwing getter, including the exact-case MACAddress key, so decode fails
 * if any one is absent.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.DeviceInfo;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetDeviceInfo extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.device";
    private static final String commandName = "getDeviceInfo";

    public static JSONObject encode() throws JSONException {
        JSONObject params = new JSONObject();
        return encodeMessage(serviceName, commandName, params);
    }

    public static DeviceInfo decode(Reply message) throws JSONException {
        JSONObject res = decodeMessage(message.getReply());
        int code = res.getInt("code");
        String vendor = res.getString("vendor");
        String model = res.getString("model");
        String serialNumber = res.getString("serialNumber");
        String mac = res.getString("MACAddress");
        String countryCode = res.getString("countryCode");
        return new DeviceInfo(code, vendor, model, serialNumber, mac, countryCode);
    }

}
