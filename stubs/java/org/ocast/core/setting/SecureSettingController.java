/*
 * Replacement of the OCast SDK, written from this project's callers: receives the events of one secure-settings
 * service of the device and tells its listener.
 */
package org.ocast.core.setting;

import org.json.JSONObject;

public abstract class SecureSettingController<L> {
    private final String serviceName;
    protected final L listener;

    protected SecureSettingController(String serviceName, L listener) {
        this.serviceName = serviceName;
        this.listener = listener;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** An event of the service: {"service", "data": {"name", "params"}}. */
    public abstract void onMessage(JSONObject message);
}
