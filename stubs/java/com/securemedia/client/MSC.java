/*
 * Stand-in for the SecureMedia client, the client of a DRM licence server. Like any licence
 * server's stand-in it always refuses: registration fails, and nothing is ever licensed.
 */
package com.securemedia.client;

import android.content.Context;

import com.securemedia.client.exceptions.CommunicationFailureMSCException;
import com.securemedia.client.exceptions.ContentFormatNotSupportedMSCException;
import com.securemedia.client.exceptions.FailureMSCException;
import com.securemedia.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.securemedia.client.exceptions.InvalidRegistrationMSCException;
import com.securemedia.client.exceptions.NoAccessRightsMSCException;
import com.securemedia.client.exceptions.NotInitializedMSCException;
import com.securemedia.client.exceptions.SecurityThreatMSCException;

import java.net.MalformedURLException;
import java.net.URL;

public class MSC {
    /** The code of a refused registration; 0 would be success. */
    public static final int REGISTRATION_REFUSED = -1;

    private boolean initialized;

    public void init(Context context) {
        initialized = true;
    }

    public int OTT_register(String serverUrl, String deviceId, String registrationCode)
            throws NotInitializedMSCException, CommunicationFailureMSCException, MalformedURLException, FailureMSCException {
        if (!initialized) {
            throw new NotInitializedMSCException("init was not called");
        }
        new URL(serverUrl);
        // The URL is only parsed for its form; no server is contacted, and every initialized call
        // gets the refused code.
        return REGISTRATION_REFUSED;
    }

    public boolean OTT_checkRegistration() {
        // Fixed at false in this stub, so no device ever counts as registered.
        return false;
    }

    public void preparePlay(String contentUrl, boolean offline, String headers, String customData)
            throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, CommunicationFailureMSCException,
            SecurityThreatMSCException, ContentFormatNotSupportedMSCException, NoAccessRightsMSCException {
        throw new InvalidRegistrationMSCException("the device is not registered");
    }
}
