/*
 * Encodes the getWifiInfo request and decodes the reply into details of the current Wi-Fi link.
 * The request params are empty, and encoding failures are rethrown unchecked. Only code is
 * required in the reply; every other field has a default.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.WifiInfo;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetWifiInfo extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.network";
    private static final String commandName = "getWifiInfo";

    public static JSONObject encode() {
        try {
            JSONObject params = new JSONObject();
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static WifiInfo decode(Reply reply) throws JSONException {
        JSONObject res = decodeMessage(reply.getReply());
        int code = res.getInt("code");
        String ssid = res.optString("ssid");
        String bssid = res.optString("bssid");
        // The optDouble call returns NaN when frequency is absent, so a missing frequency arrives
        // as a Float NaN. By contrast, rssi falls back to 0.
        Float frequency = (float) res.optDouble("frequency");
        int rssi = res.optInt("rssi");
        String ip = res.optString("ip");
        String mac = res.optString("mac");
        // Mode, ip, mac, ssid and bssid all fall back to empty strings when absent.
        String mode = res.optString("mode");
        return new WifiInfo(code, ssid, bssid, frequency, rssi, ip, mac, mode);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
