/*
 * Stand-in for the SecureMedia client (a DRM licence server's client): an exception it reports.
 */
package com.securemedia.client.exceptions;

public class InsufficientPlaybackRightsMSCException extends Exception {
    public InsufficientPlaybackRightsMSCException(String message) {
        super(message);
    }
}
