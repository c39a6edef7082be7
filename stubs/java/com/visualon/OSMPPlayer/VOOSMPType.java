/*
 * Stand-in for the VisualOn player: its value types.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {
    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_STOPPED,
        VO_OSMP_STATE_PLAYING,
        VO_OSMP_STATE_PAUSED
    }
}
