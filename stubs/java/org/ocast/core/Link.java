/*
 * Replacement of the OCast SDK, written from this project's callers: a channel to a device. Commands go to a domain
 * of the device and get one reply each; events come in by service name.
 */
package org.ocast.core;

import org.json.JSONObject;
import org.ocast.core.function.Consumer;

public interface Link {
    void sendPayload(String domain, JSONObject payload, Consumer<Reply> onReply, Consumer<Throwable> onError);

    /** Events of the service reach the listener as their message ({"service", "data"}). */
    void addEventListener(String service, Consumer<JSONObject> listener);

    void removeEventListener(String service, Consumer<JSONObject> listener);
}
