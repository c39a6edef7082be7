/*
 * Replacement of the OCast SDK, written from this project's callers: the message of a command and of its reply:
 * {"service", "data": {"name", "params"}}; a reply's params hold its "code".
 */
package org.ocast.referencedriver.payload;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandPayload {
    protected static JSONObject encodeMessage(String service, String command, JSONObject params) throws JSONException {
        return new JSONObject().put("service", service).put("data", new JSONObject().put("name", command).put("params", params));
    }

    protected static JSONObject decodeMessage(JSONObject reply) throws JSONException {
        return reply.getJSONObject("data").getJSONObject("params");
    }
}
