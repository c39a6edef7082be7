/*
 * Replacement of the OCast SDK, written from this project's callers: the state of the device's player, by its code.
 */
package org.ocast.core.media;

public enum PlaybackState {
    UNKNOWN(0), IDLE(1), PLAYING(2), PAUSED(3), BUFFERING(4);

    private final int code;

    PlaybackState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PlaybackState fromCode(int code) {
        for (PlaybackState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
