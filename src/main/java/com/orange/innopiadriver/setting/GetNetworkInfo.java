/*
 * Encodes the getNetworkInfo request and decodes its reply into network details. The request
 * carries empty params, and encoding failures are rethrown unchecked. Only code is required in the
 * reply.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.NetworkInfo;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetNetworkInfo extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.network";
    private static final String commandName = "getNetworkInfo";

    public static JSONObject encode() {
        try {
            JSONObject params = new JSONObject();
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static NetworkInfo decode(Reply message) throws JSONException {
        JSONObject res = decodeMessage(message.getReply());
        int code = res.getInt("code");
        String ip = res.optString("ip");
        String mac = res.optString("mac");
        // The optInt call returns 0 when rate is absent or not numeric, so 0 cannot be told apart
        // from a missing rate. Ip and mac likewise default to empty strings.
        int rate = res.optInt("rate");

        return new NetworkInfo(code, ip, mac, rate);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
