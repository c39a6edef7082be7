/*
 * Builds the scanAPs request with a numeric pin code, and turns the network service's reply into
 * an APListReply holding the result code and one APInfo per scanned access point.
 */
package com.orange.innopiadriver.setting;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.APInfo;
import org.ocast.core.setting.APListReply;
import org.ocast.referencedriver.payload.CommandPayload;

public class ScanAPs extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(int pinCode) {
        JSONObject params = new JSONObject();
        params.put("pinCode", pinCode);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_NETWORK, "scanAPs", params);
    }

    public static APListReply decode(Reply reply) throws JSONException {
        JSONObject json = decodeMessage(reply.getReply());
        // "code" is required; its absence fails the whole decode.
        int code = json.getInt("code");
        List<APInfo> apList = new ArrayList<>();
        // optJSONArray returns null when "ap" is missing or is not an array, so such a reply gives
        // an empty list rather than an error.
        JSONArray jsonArray = json.optJSONArray("ap");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Every field of every entry is required, so one missing field throws and discards
                // the whole list. For example, {"code":0,"ap":[one complete entry]} decodes to
                // APListReply(0, list of one).
                APInfo apInfo = new APInfo(
                        obj.getString("ssid"),
                        obj.getString("bssid"),
                        (float)obj.getDouble("frequency"),
                        obj.getInt("rssi"),
                        obj.getInt("security")
                );
                apList.add(apInfo);
            }
        }
        return new APListReply(code, apList);
    }
}
