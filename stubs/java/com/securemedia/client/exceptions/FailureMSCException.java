/*
 * Stand-in for the SecureMedia client (a DRM licence server's client): an exception it reports.
 */
package com.securemedia.client.exceptions;

public class FailureMSCException extends Exception {
    public FailureMSCException(String message) {
        super(message);
    }
}
