/*
 * Stand-in for the VisualOn player: the player's controls and state.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayer {
    void setInitialBufferingTime(int time);

    void setPlaybackBufferingTime(int time);

    void setMaxBufferingTime(int time);

    int getVideoCount();

    VOOSMPType.VO_OSMP_STATE getPlayerState();

    boolean isLiveStreaming();

    long getUTCPosition();

    long getPosition();
}
