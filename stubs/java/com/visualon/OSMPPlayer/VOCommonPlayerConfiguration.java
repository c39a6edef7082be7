/*
 * Stand-in for the VisualOn player: its configuration.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerConfiguration {
    void enableVideoStream(boolean enable);
}
