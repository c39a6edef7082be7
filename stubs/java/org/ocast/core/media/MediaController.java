/*
 * Replacement of the OCast SDK, written from this project's callers: controls the media of the app whose stream it is
 * bound to (ApplicationController.manageStream). A command fails with the device's error code as
 * its message, or at once when no stream is managed. The device's status and metadata events go
 * to the listener.
 */
package org.ocast.core.media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.CallbackThreadHandler;
import org.ocast.core.Link;
import org.ocast.core.function.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MediaController {
    public static final String DOMAIN = "browser";
    public static final String SERVICE = "org.ocast.media";

    public interface MediaControllerListener {
        void onPlaybackStatus(PlaybackStatus playbackStatus);

        void onMetadataChanged(Metadata metadata);
    }

    private interface Decoder<T> {
        T decode(JSONObject params) throws JSONException;
    }

    private final MediaControllerListener listener;
    private final Consumer<JSONObject> eventListener = this::onEvent;
    private Link link;

    public MediaController(MediaControllerListener listener) {
        this.listener = listener;
    }

    public synchronized void attach(Link link) {
        detach();
        this.link = link;
        link.addEventListener(SERVICE, eventListener);
    }

    public synchronized void detach() {
        if (link != null) {
            link.removeEventListener(SERVICE, eventListener);
            link = null;
        }
    }

    private void onEvent(JSONObject message) {
        try {
            JSONObject data = message.getJSONObject("data");
            JSONObject params = data.getJSONObject("params");
            switch (data.getString("name")) {
                case "playbackStatus":
                    CallbackThreadHandler.callback(listener::onPlaybackStatus).accept(decodeStatus(params));
                    break;
                case "metadataChanged":
                    CallbackThreadHandler.callback(listener::onMetadataChanged).accept(decodeMetadata(params));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Not a media event this controller knows.
        }
    }

    private static PlaybackStatus decodeStatus(JSONObject params) throws JSONException {
        return new PlaybackStatus(params.getDouble("position"), params.optDouble("duration"),
                PlaybackState.fromCode(params.getInt("state")), params.getDouble("volume"), params.getBoolean("mute"));
    }

    private static List<Track> decodeTracks(JSONArray array, Track.Type type) throws JSONException {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            tracks.add(new Track(type, track.optString("language"), track.optString("label"),
                    track.optBoolean("enabled"), track.getString("trackId")));
        }
        return tracks;
    }

    private static Metadata decodeMetadata(JSONObject params) throws JSONException {
        return new Metadata(params.optString("title"), params.optString("subtitle"),
                decodeTracks(params.optJSONArray("audioTracks"), Track.Type.AUDIO),
                decodeTracks(params.optJSONArray("textTracks"), Track.Type.TEXT));
    }

    private <T> void send(String name, JSONObject params, Decoder<T> decoder, Consumer<T> onResult, Consumer<Throwable> onError) {
        Link current;
        synchronized (this) {
            current = link;
        }
        // Without an attached link the command fails at once through onError, called directly
        // rather than through the callback wrapper.
        if (current == null) {
            onError.accept(new IllegalStateException("No stream is managed"));
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject().put("service", SERVICE).put("data", new JSONObject().put("name", name).put("params", params));
        } catch (JSONException e) {
            onError.accept(e);
            return;
        }
        current.sendPayload(DOMAIN, message, CallbackThreadHandler.callback(reply -> {
            T result;
            try {
                JSONObject replyParams = reply.getReply().getJSONObject("data").getJSONObject("params");
                int code = replyParams.getInt("code");
                if (code != 0) {
                    // A nonzero code from the device becomes a plain Exception whose message is
                    // that code as text, so code 3 gives the message "3".
                    onError.accept(new Exception(String.valueOf(code)));
                    return;
                }
                result = decoder.decode(replyParams);
            } catch (JSONException e) {
                onError.accept(e);
                return;
            }
            onResult.accept(result);
        }), CallbackThreadHandler.callback(onError));
    }

    private void command(String name, JSONObject params, Runnable onSuccess, Consumer<Throwable> onError) {
        // Commands decode nothing from the reply, so onSuccess runs once the reply's code is 0.
        send(name, params, replyParams -> null, ignored -> onSuccess.run(), onError);
    }

    private static JSONObject params(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + value, e);
        }
    }

    public void prepare(PrepareCommand prepareCommand, Runnable onSuccess, Consumer<Throwable> onError) {
        command("prepare", prepareCommand.getParams(), onSuccess, onError);
    }

    public void pause(Runnable onSuccess, Consumer<Throwable> onError) {
        command("pause", new JSONObject(), onSuccess, onError);
    }

    public void resume(Runnable onSuccess, Consumer<Throwable> onError) {
        command("resume", new JSONObject(), onSuccess, onError);
    }

    public void stop(Runnable onSuccess, Consumer<Throwable> onError) {
        command("stop", new JSONObject(), onSuccess, onError);
    }

    /** Position in seconds. */
    public void seek(long position, Runnable onSuccess, Consumer<Throwable> onError) {
        command("seek", params("position", position), onSuccess, onError);
    }

    /** Level from 0.0 to 1.0. */
    public void volume(double level, Runnable onSuccess, Consumer<Throwable> onError) {
        command("volume", params("volume", level), onSuccess, onError);
    }

    public void mute(boolean mute, Runnable onSuccess, Consumer<Throwable> onError) {
        command("mute", params("mute", mute), onSuccess, onError);
    }

    public void track(Track track, Runnable onSuccess, Consumer<Throwable> onError) {
        // The track type goes out as the lowercased enum name, so AUDIO is sent as "audio".
        JSONObject params = params("type", track.getType().name().toLowerCase());
        try {
            params.put("trackId", track.getTrackId()).put("enabled", track.isEnable());
        } catch (JSONException e) {
            onError.accept(e);
            return;
        }
        command("track", params, onSuccess, onError);
    }

    public void getMetadata(Consumer<Metadata> onResult, Consumer<Throwable> onError) {
        send("getMetadata", new JSONObject(), MediaController::decodeMetadata, onResult, onError);
    }

    public void getPlaybackStatus(Consumer<PlaybackStatus> onResult, Consumer<Throwable> onError) {
        send("getPlaybackStatus", new JSONObject(), MediaController::decodeStatus, onResult, onError);
    }
}
