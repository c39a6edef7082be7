/*
 * Replacement of the OCast SDK, written from this project's callers: what the device's player is to load.
 */
package org.ocast.core.media;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;

public class PrepareCommand {
    private final JSONObject params;

    private PrepareCommand(JSONObject params) {
        this.params = params;
    }

    JSONObject getParams() {
        return params;
    }

    public static class Builder {
        private final JSONObject params = new JSONObject();

        private Builder set(String key, Object value) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(key + ": " + value, e);
            }
            return this;
        }

        public Builder setUrl(URL url) {
            return set("url", url.toString());
        }

        public Builder setUpdateFreq(int frequency) {
            return set("frequency", frequency);
        }

        public Builder setTitle(String title) {
            return set("title", title);
        }

        public Builder setSubtitle(String subtitle) {
            return set("subtitle", subtitle);
        }

        public Builder setLogo(URL logo) {
            return set("logo", logo.toString());
        }

        public Builder setMediaType(MediaType mediaType) {
            return set("mediaType", mediaType.name().toLowerCase());
        }

        public Builder setTransferMode(TransferMode transferMode) {
            return set("transferMode", transferMode.name().toLowerCase());
        }

        public Builder setAutoplay(boolean autoplay) {
            return set("autoplay", autoplay);
        }

        public Builder setOptions(JSONObject options) {
            return set("options", options);
        }

        public PrepareCommand build() {
            return new PrepareCommand(params);
        }
    }
}
