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
import tv.dalbenia.playermanager.playerManager.PlayerManager;

/**
 * The SecureMedia client's stand-in refuses every registration, so nothing is licensed: the
 * player still reports its states, and JavaScript learns that registration failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureMediaPlayerTest {

    private static boolean state(Object data, String newState) {
        ReadableMap event = (ReadableMap) data;
        return event.hasKey("newState") && newState.equals(event.getString("newState"));
    }

    private static boolean error(Object data, String text) {
        ReadableMap event = (ReadableMap) data;
        return event.hasKey("error") && event.getString("error").contains(text);
    }

    private final ReactApplicationContext context = Robolectric.setupActivity(MainActivity.class).getReactContext();
    private final PlayerManager playerManager = context.getNativeModule(PlayerManager.class);
    /** Player states, and apart from them the registration's errors, which come from another thread. */
    private final JsEvents states = new JsEvents(context);
    private final JsEvents errors = new JsEvents(context);

    private void registerAndPlay(String type, String serverUrl, String playerId) {
        context.getNativeModule(SecureMediaPlayerFactoryManager.class).registerSecureMediaPlayerFactory(type, serverUrl, "box-1", "code-1");
        playerManager.registerPlayer(playerId, type, null);
        playerManager.setSourceWithId(playerId, "https://media.example/channel.m3u8");
        playerManager.playVideoWithId(playerId);
    }

    @Test
    public void playsWithoutRegistrationAndReportsTheStates() {
        registerAndPlay("SECURE_MEDIA", "https://securemedia.example/register", "secure");
        states.next("nativePlayerEvent", data -> state(data, "CONNECTING"));
        errors.next("stateChange", data -> error(data, "registration failed"));

        playerManager.pauseVideoWithId("secure");
        states.next("nativePlayerEvent", data -> state(data, "PAUSED"));
        playerManager.resumeVideoWithId("secure");
        states.next("nativePlayerEvent", data -> state(data, "PLAYING"));
        playerManager.stopPlayer("secure");
        states.next("nativePlayerEvent", data -> state(data, "STOPPED"));
        ReadableMap end = (ReadableMap) states.next("nativePlayerEvent", data -> "positionChange".equals(((ReadableMap) data).getString("name")));
        assertEquals(com.facebook.react.bridge.ReadableType.Null, end.getType("newPosition"));
    }

    @Test
    public void aServerAddressThatIsNotAUrlIsReported() {
        registerAndPlay("SECURE_MEDIA_LOCAL", "securemedia server", "secure-local");
        errors.next("stateChange", data -> error(data, "MalformedURLException"));
    }
}
