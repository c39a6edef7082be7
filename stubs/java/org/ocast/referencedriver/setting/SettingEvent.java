/*
 * Replacement of the OCast SDK, written from this project's callers: an event of a secure-settings service, decoded
 * from its message {"service", "data": {"name", "params"}}.
 */
package org.ocast.referencedriver.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingEvent {
    private final String name;
    private final JSONObject params;

    public SettingEvent(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public static SettingEvent decode(JSONObject message) throws JSONException {
        JSONObject data = message.getJSONObject("data");
        return new SettingEvent(data.getString("name"), data.getJSONObject("params"));
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }
}
