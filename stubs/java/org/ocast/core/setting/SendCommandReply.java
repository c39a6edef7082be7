/*
 * Replacement of the OCast SDK, written from this project's callers: the reply to a bluetooth command.
 */
package org.ocast.core.setting;

public class SendCommandReply {
    private final int code;
    private final String state;

    public SendCommandReply(int code, String state) {
        this.code = code;
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
