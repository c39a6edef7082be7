/*
 * Builds the startDiscovery request for the Bluetooth service from a profile list and an optional
 * timeout, and reads back the integer result code.
 */
package com.orange.innopiadriver.setting;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class StartDiscovery extends CommandPayload {

    @SneakyThrows
    public static JSONObject encode(List<String> profiles, int timeout) {
        JSONObject params = new JSONObject();
        // Only positive timeouts are sent. For example, timeout 0 sends only "profile", while
        // timeout 10 adds "timeout": 10.
        if (timeout > 0)
            params.put("timeout", timeout);
        JSONArray uuids = new JSONArray();
        // profiles must be non-null; an empty list still sends an empty "profile" array.
        for (String profile : profiles)
            uuids.put(profile);
        params.put("profile", uuids);
        return encodeMessage(PrivateSettingsImpl.SERVICE_SECURE_SETTINGS_BLUETOOTH, "startDiscovery", params);
    }

    public static Integer decode(Reply reply) throws JSONException {
        return decodeMessage(reply.getReply()).getInt("code");
     }
}
