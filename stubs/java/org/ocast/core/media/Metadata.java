/*
 * Replacement of the OCast SDK, written from this project's callers: what the device tells of the current media.
 */
package org.ocast.core.media;

import java.util.List;

public class Metadata {
    private final String title;
    private final String subtitle;
    private final List<Track> audioTracks;
    private final List<Track> subtitleTracks;

    public Metadata(String title, String subtitle, List<Track> audioTracks, List<Track> subtitleTracks) {
        this.title = title;
        this.subtitle = subtitle;
        this.audioTracks = audioTracks;
        this.subtitleTracks = subtitleTracks;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<Track> getAudioTracks() {
        return audioTracks;
    }

    public List<Track> getSubtitleTracks() {
        return subtitleTracks;
    }
}
