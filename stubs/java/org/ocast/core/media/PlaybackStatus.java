/*
 * Replacement of the OCast SDK, written from this project's callers: the device player's status; a duration that is
 * not known is NaN.
 */
package org.ocast.core.media;

public class PlaybackStatus {
    private final double position;
    private final double duration;
    private final PlaybackState state;
    private final double volume;
    private final boolean mute;

    public PlaybackStatus(double position, double duration, PlaybackState state, double volume, boolean mute) {
        this.position = position;
        this.duration = duration;
        this.state = state;
        this.volume = volume;
        this.mute = mute;
    }

    public double getPosition() {
        return position;
    }

    public double getDuration() {
        return duration;
    }

    public PlaybackState getState() {
        return state;
    }

    public double getVolume() {
        return volume;
    }

    public boolean isMute() {
        return mute;
    }
}
