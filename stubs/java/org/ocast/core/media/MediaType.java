/*
 * Replacement of the OCast SDK, written from this project's callers: the kind of a media.
 */
package org.ocast.core.media;

public enum MediaType {
    AUDIO, IMAGE, VIDEO
}
