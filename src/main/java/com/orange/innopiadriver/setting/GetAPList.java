/*
 * Encodes the getAPList request for the network secure-settings service and decodes the reply into
 * a result code plus a list of access points. The request has empty params. In the reply the ap
 * array is optional, and when it is absent the list is empty. Each entry that is present must have
 * all five fields, or decoding fails with JSONException.
 */
package com.orange.innopiadriver.setting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.APInfo;
import org.ocast.core.setting.APListReply;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetAPList extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.network";
    private static final String commandName = "getAPList";

    public static JSONObject encode() {
        try {
            JSONObject params = new JSONObject();
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static APListReply decode(Reply reply) throws JSONException {
        JSONObject res = decodeMessage(reply.getReply());
        int code = res.getInt("code");
        List<APInfo> apList = new ArrayList<>();
        JSONArray array = res.optJSONArray("ap");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject ap = array.getJSONObject(i);
                String ssid = ap.getString("ssid");
                String bssid = ap.getString("bssid");
                // Frequency is read as a double and narrowed to float. A value such as 2412.0
                // stays exact, but long fractions can lose precision.
                float frequency = (float)ap.getDouble("frequency");
                int rssi = ap.getInt("rssi");
                int security = ap.getInt("security");
                apList.add(new APInfo(ssid, bssid, frequency, rssi, security));
            }
        }
        return new APListReply(code, apList);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
