/*
 * Replacement of the OCast SDK, written from this project's callers: one web app on the device: starts it and binds
 * media controllers to it.
 */
package org.ocast.core;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.function.Consumer;
import org.ocast.core.media.MediaController;

import java.util.Objects;

public class ApplicationController {
    public static final String DOMAIN = "browser";
    public static final String SERVICE = "org.ocast.webapp";

    private final String appId;
    private final Link link;

    public ApplicationController(String appId, Link link) {
        this.appId = appId;
        this.link = Objects.requireNonNull(link, "The driver has no application link");
    }

    /** Asks the device to start the app; a device without it fails with its error code. */
    public void start(Runnable onSuccess, Consumer<Throwable> onError) {
        JSONObject message;
        try {
            message = new JSONObject().put("service", SERVICE)
                    .put("data", new JSONObject().put("name", "start").put("params", new JSONObject().put("app", appId)));
        } catch (JSONException e) {
            onError.accept(e);
            return;
        }
        link.sendPayload(DOMAIN, message, CallbackThreadHandler.callback(reply -> {
            int code = reply.getReply().optJSONObject("data").optJSONObject("params").optInt("code", -1);
            if (code == 0) {
                onSuccess.run();
            } else {
                onError.accept(new Exception(String.valueOf(code)));
            }
        }), CallbackThreadHandler.callback(onError));
    }

    public void manageStream(MediaController mediaController) {
        mediaController.attach(link);
    }

    public void unmanageStream(MediaController mediaController) {
        mediaController.detach();
    }
}
