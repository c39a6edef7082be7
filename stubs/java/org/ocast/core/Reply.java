/*
 * Replacement of the OCast SDK, written from this project's callers: the message of a device's reply to a command.
 */
package org.ocast.core;

import org.json.JSONObject;

public class Reply {
    private final JSONObject reply;

    public Reply(JSONObject reply) {
        this.reply = reply;
    }

    public JSONObject getReply() {
        return reply;
    }
}
