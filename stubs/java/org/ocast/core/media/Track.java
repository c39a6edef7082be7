/*
 * Replacement of the OCast SDK, written from this project's callers: an audio, video or text track of the media.
 */
package org.ocast.core.media;

public class Track {
    public enum Type {
        AUDIO, VIDEO, TEXT
    }

    private final Type type;
    private final String language;
    private final String label;
    private final boolean enable;
    private final String trackId;

    public Track(Type type, String language, String label, boolean enable, String trackId) {
        this.type = type;
        this.language = language;
        this.label = label;
        this.enable = enable;
        this.trackId = trackId;
    }

    public Type getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return type + " " + trackId + " (" + label + ", " + language + (enable ? ", enabled)" : ")");
    }
}
