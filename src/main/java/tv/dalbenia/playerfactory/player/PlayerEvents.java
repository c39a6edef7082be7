/*
 * Builds React Native event maps for player state, position, duration, info and error changes and
 * emits them to JavaScript through the device event emitter. The emitters live in static fields,
 * so initPlayerEvents must run with a live ReactContext before any emitting method is called. All
 * but one method put a name key in the map and send it on the single nativePlayerEvent channel.
 * JavaScript then tells events apart by that name and by playerId.
 */
package tv.dalbenia.playerfactory.player;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PlayerEvents {
    public static final String TAG = PlayerEvents.class.getName();

    /**
     *  Event names emitted to JS
     */
    public static final String EVENT_STATE_CHANGE  = "stateChange";      // { playerId, oldState, newState }
    public static final String EVENT_POSITION_CHANGE  = "positionChange";    // {  oldPosition, newPosition, isTimestamp? }
    public static final String EVENT_DURATION_CHANGE  = "durationChange";    // { oldDuration, newDuration }
    public static final String EVENT_SESSION_END  = "SESSION_END";
    public static final String EVENT_SPEED_CHANGE  = "speedChange";
    public static final String EVENT_ERROR          = "error";
    // error: { error, exception }
    /**
     * Event for when player properties changed
     */
    public static final String EVENT_INFO_CHANGE = "infoChange";

    public static final String EVENT_INFO_KEY_AUDIO_TRACKS = "audioTracks";
    public static final String EVENT_INFO_KEY_SUBTITLE_TRACKS =  "subtitleTracks";
    public static final String EVENT_INFO_KEY_SELECTED_AUDIO_TRACK = "selectedAudioTrack";
    public static final String EVENT_INFO_KEY_SELECTED_SUBTITLE_TRACK = "selectedSubtitleTrack";
    public static final String EVENT_INFO_KEY_ID = "id";
    public static final String EVENT_INFO_KEY_LANGUAGE = "language";

    public static final String EVENT_TIME_CHANGE  = "onTimeChange";
    /**
     * Keys for position and duration payloads. positionChange and durationChange store the values
     * as doubles, and streamFinished sends them as null.
     */
    public static final String EVENT_OLD_POSITION = "oldPosition";
    public static final String EVENT_NEW_POSITION = "newPosition";
    public static final String EVENT_OLD_DURATION = "oldDuration";
    public static final String EVENT_NEW_DURATION = "newDuration";

    /**
     *  These are player statuses that will be emitted by our PlayerEvents class
     */
    public static final String EVENT_STATUS_CONNECTING = "CONNECTING";
    public static final String EVENT_STATUS_READY = "READY";
    public static final String EVENT_STATUS_STOPPED = "STOPPED";
    public static final String EVENT_STATUS_PLAYING = "PLAYING";
    public static final String EVENT_STATUS_PAUSED = "PAUSED";
    public static final String EVENT_STATUS_SEEK_COMPLETE = "SEEK_COMPLETE";
    public static final String EVENT_STATUS_IDLE = "IDLE";
    public static final String EVENT_STATUS_BUFFERING = "BUFFERING";

    public static final String EVENT_STATUS_FAILED = "FAILED";
    private static final String EVENT_PROP_ERROR = "error";
    private static final String EVENT_PROP_OLD_STATE = "oldState";
    private static final String EVENT_PROP_NEW_STATE = "newState";
    /**
     * The status key is "state"; both error methods set it to "error".
     */
    private static final String EVENT_PROP_STATUS = "state";

    private static final String EVENT_PROP_CURRENT_TIME = "time";
    private static final String EVENT_PROP_PLAYERID = "playerId";

    /**
     * Key under which each event on the shared channel carries its own event name, such as
     * stateChange or positionChange.
     */
    public static final String PLAYER_EVENT_NAME_KEY = "name";
    public static final String[] Events = {
            EVENT_DURATION_CHANGE,
            EVENT_TIME_CHANGE,
            EVENT_STATUS_BUFFERING,
            EVENT_STATE_CHANGE
    };
    /**
     * The one event name given to the device emitter for every event except the playerId-only
     * error overload.
     */
    public static final String PLAYER_EVENT = "nativePlayerEvent";

    private static RCTEventEmitter eventEmitter;
    /**
     * Both stay null until initPlayerEvents runs, and being static they are shared by all
     * instances.
     */
    private static DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter;

    private static final String EVENT_PROP_EXCEPTION = "exception";
    private static final String EVENT_PROP_READY = "ready";


    /**
     * Fetches both JS modules from the given context; calling it again replaces them, so the
     * latest context wins.
     */
    public static void initPlayerEvents(ReactContext reactContext) {
        eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
        deviceEventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    private int viewId = -1;
    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Every emitting method ends here, so a NullPointerException follows if initPlayerEvents has
     * not run yet.
     */
    private static void receiveEvent(String eventType, WritableMap event) {
        deviceEventEmitter.emit(eventType, event);
    }

    /**
     * For example, statusChange("READY", "PLAYING", "p1") emits {name: stateChange, playerId: p1,
     * oldState: READY, newState: PLAYING}.
     */
    public static void statusChange(String oldStatus, String newStatus, String playerId) {
        Log.d(TAG, "Status changed to: " + newStatus);
        WritableMap event = Arguments.createMap();
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_STATE_CHANGE);
        event.putString(EVENT_PROP_PLAYERID, playerId);
        event.putString(EVENT_PROP_OLD_STATE, oldStatus);
        event.putString(EVENT_PROP_NEW_STATE, newStatus);

        receiveEvent(PLAYER_EVENT, event);
    }

    /**
     * Longs are stored as doubles because the bridge map has no long type, so values beyond 2^53
     * lose precision. isTimestamp is unboxed, so null throws and false leaves the key out.
     * Example: (1000, 2000, "p1", false) emits {playerId: p1, name: positionChange, oldPosition:
     * 1000.0, newPosition: 2000.0}.
     */
    public static void positionChange(long oldPosition, long newPosition, String playerId, Boolean isTimestamp) {
        WritableMap event = Arguments.createMap();
        event.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_POSITION_CHANGE);
        event.putDouble(EVENT_OLD_POSITION, oldPosition);
        event.putDouble(EVENT_NEW_POSITION, newPosition);
        if (isTimestamp) {
            event.putBoolean("isTimestamp", true);
        }
        receiveEvent(PLAYER_EVENT, event);
    }

    /**
     * Same pattern as positionChange, using the oldDuration and newDuration keys.
     */
    public static void durationChange(long oldDuration, long newDuration, String playerId) {
        WritableMap event = Arguments.createMap();
        event.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_DURATION_CHANGE);
        event.putDouble(EVENT_OLD_DURATION,  oldDuration);
        event.putDouble(EVENT_NEW_DURATION, newDuration);
        receiveEvent(PLAYER_EVENT, event);
    }

    /**
     * Emits two events in order, first a durationChange and then a positionChange, each with both
     * values null, so listeners can clear duration and position when the stream ends.
     */
    public static void streamFinished(String playerId) {
        WritableMap event = Arguments.createMap();
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_DURATION_CHANGE);
        event.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        event.putNull(EVENT_OLD_DURATION);
        event.putNull(EVENT_NEW_DURATION);
        receiveEvent(PLAYER_EVENT, event);

        // A fresh map keeps the second event's keys apart from the first.
        event = Arguments.createMap();
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_POSITION_CHANGE);
        event.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        event.putNull(EVENT_OLD_POSITION);
        event.putNull(EVENT_NEW_POSITION);
        receiveEvent(PLAYER_EVENT, event);
    }

    /**
     * Adds playerId and name to the caller's map in place, overwriting those keys if present, then
     * emits it. The caller supplies keys such as audioTracks or selectedSubtitleTrack.
     */
    public static void eventInfoChange(WritableMap eventMap, String playerId) {
        eventMap.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        eventMap.putString(PLAYER_EVENT_NAME_KEY, EVENT_INFO_CHANGE);
        receiveEvent(PLAYER_EVENT, eventMap);
    }

    /**
     * Reports an error with no playerId. exception must be non-null because its message is read
     * unconditionally.
     */
    public static void error(String errorInfo, Exception exception) {
        Log.d(TAG, "receiveEvent  ERROR");
        WritableMap event = Arguments.createMap();
        event.putString(PLAYER_EVENT_NAME_KEY, EVENT_ERROR);
        event.putString(EVENT_PROP_STATUS, "error");
        event.putString(EVENT_PROP_ERROR, errorInfo);
        event.putString(EVENT_PROP_EXCEPTION, exception.getMessage());
        receiveEvent(PLAYER_EVENT, event);
    }

    /**
     * This overload carries playerId but no name key and is emitted directly under the stateChange
     * event name instead of nativePlayerEvent.
     */
    public static void error(String errorInfo, String playerId) {
        Log.d(TAG, "receiveEvent ERROR");
        WritableMap event = Arguments.createMap();
        event.putString(PlayerEvents.EVENT_PROP_PLAYERID, playerId);
        event.putString(EVENT_PROP_STATUS, "error");
        event.putString(EVENT_PROP_ERROR, errorInfo);
        receiveEvent(PlayerEvents.EVENT_STATE_CHANGE, event);

    }

}
