/*
 * Replacement of the OCast SDK, written from this project's callers: how a media reaches the device.
 */
package org.ocast.core.media;

public enum TransferMode {
    BUFFERED, STREAMED
}
