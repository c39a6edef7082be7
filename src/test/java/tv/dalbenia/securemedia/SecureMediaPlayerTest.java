/*
 * Runs the SecureMedia player through PlayerManager in a Robolectric activity. Its factory is
 * registered per type with a registration server address and fixed device values. Errors come
 * under the "stateChange" event name and playback states under "nativePlayerEvent". Each is read
 * through its own JsEvents on the same context.
 */
package tv.dalbenia.securemedia;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.dalbenia.JsEvents;
import tv.dalbenia.MainActivity;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;
import tv.dalbenia.playermanager.playerManager.PlayerManager;

/**
 * The SecureMedia client's stand-in refuses every registration, so nothing is licensed: each play
 * reports that the stream could not be prepared, the player still reports its other states, and
 * JavaScript learns that registration failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureMediaPlayerTest {

    /**
     * Both helpers check hasKey first, so an event without that field gives false instead of a
     * read of an absent field.
     */
    private static boolean state(Object data, String newState) {
        ReadableMap event = (ReadableMap) data;
        return event.hasKey("newState") && newState.equals(event.getString("newState"));
    }

    private static boolean error(Object data, String text) {
        ReadableMap event = (ReadableMap) data;
        return event.hasKey("error") && event.getString("error").contains(text);
    }

    /**
     * JUnit makes a new instance for each test, so each test starts its own activity and context.
     */
    private final ReactApplicationContext context = Robolectric.setupActivity(MainActivity.class).getReactContext();
    private final PlayerManager playerManager = context.getNativeModule(PlayerManager.class);
    /** Player states, and apart from them the registration's errors, which come from another thread. */
    private final JsEvents states = new JsEvents(context);
    private final JsEvents errors = new JsEvents(context);

    /**
     * Registers the factory for the type, then a player under that type, then sets an HLS source
     * and calls play.
     */
    private void registerAndPlay(String type, String serverUrl, String playerId) {
        context.getNativeModule(SecureMediaPlayerFactoryManager.class).registerSecureMediaPlayerFactory(type, serverUrl, "box-1", "code-1");
        playerManager.registerPlayer(playerId, type, null);
        playerManager.setSourceWithId(playerId, "https://media.example/channel.m3u8");
        playerManager.playVideoWithId(playerId);
    }

    @Test
    public void playsWithoutRegistrationAndReportsTheStates() {
        registerAndPlay("SECURE_MEDIA", "https://securemedia.example/register", "secure");
        // The prepare error is read by one reader and the registration error by the other, both
        // under the "stateChange" name.
        states.next("stateChange", data -> error(data, "could not prepare"));
        errors.next("stateChange", data -> error(data, "registration failed"));

        playerManager.pauseVideoWithId("secure");
        states.next("nativePlayerEvent", data -> state(data, "PAUSED"));
        playerManager.resumeVideoWithId("secure");
        states.next("nativePlayerEvent", data -> state(data, "PLAYING"));
        playerManager.stopPlayer("secure");
        states.next("nativePlayerEvent", data -> state(data, "STOPPED"));
        // After stop the position is reported with newPosition null.
        ReadableMap end = (ReadableMap) states.next("nativePlayerEvent", data -> "positionChange".equals(((ReadableMap) data).getString("name")));
        assertEquals(com.facebook.react.bridge.ReadableType.Null, end.getType("newPosition"));

        // Another stream after stop is prepared again.
        playerManager.setSourceWithId("secure", "https://media.example/film.mpd");
        playerManager.playVideoWithId("secure");
        states.next("stateChange", data -> error(data, "could not prepare"));
    }

    @Test
    public void playingWithAViewAndAUrlBuildsThePlayer() {
        context.getNativeModule(SecureMediaPlayerFactoryManager.class).registerSecureMediaPlayerFactory("SECURE_MEDIA", "https://securemedia.example/register", "box-1", "code-1");
        // Bypasses PlayerManager: PlayerFactory.registerPlayer returns the player itself, and
        // playSecured is called with a null view.
        PlayerFactory.registerPlayer("direct", "SECURE_MEDIA", context, null).playSecured(null, "https://media.example/film.mpd");
        states.next("stateChange", data -> error(data, "could not prepare"));
    }

    @Test
    public void aServerAddressThatIsNotAUrlIsReported() {
        // A separate type carries its own server address, one with no scheme, so building a URL
        // from it fails and the exception's name appears in the error text.
        registerAndPlay("SECURE_MEDIA_LOCAL", "securemedia server", "secure-local");
        errors.next("stateChange", data -> error(data, "MalformedURLException"));
    }
}
