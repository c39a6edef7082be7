/*
 * Stand-in for the SecureMedia client (a DRM licence server's client): an exception it reports.
 */
package com.securemedia.client.exceptions;

public class InvalidRegistrationMSCException extends Exception {
    public InvalidRegistrationMSCException(String message) {
        super(message);
    }
}
