/*
 * Drives the player stack end to end under Robolectric. Each test starts the main activity, takes
 * the PlayerManager module from its React context, and registers an ExoPlayer factory under
 * "DEFAULT_PLAYER". It then plays a source on a canvas or a view while JsEvents checks the
 * "nativePlayerEvent" events sent to JavaScript. Sources are made on the spot: a short silent WAV
 * in a temporary folder, or a UDP stream of audio frames sent by a background thread. The canvas
 * tests register a player id, bind a canvas to it, set a source and then call play, in that order.
 * Some checks read a view's private mPlayer field by reflection.
 */
package tv.dalbenia.playermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import tv.dalbenia.JsEvents;
import tv.dalbenia.MainActivity;
import tv.dalbenia.exoplayer.ExoPlayer;
import tv.dalbenia.exoplayer.ExoPlayerFactoryManager;
import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactoryManager;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvas;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvasManager;
import tv.dalbenia.playermanager.playerManager.PlayerManager;
import tv.dalbenia.playermanager.playerView.PlayerView;
import tv.dalbenia.playermanager.playerView.PlayerViewManager;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerTest {
    /**
     * Gives each test a fresh folder, deleted after it, for the generated WAV files, so a name
     * such as tone.wav is created only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private PlayerManager playerManager;
    private JsEvents js;

    /** A WAV file of silence in G.711 mu-law, 8 kHz mono. */
    public static File wav(File file, int seconds) throws IOException {
        // One byte per sample at 8000 samples a second in one channel, so 3 seconds take 24000
        // data bytes and the buffer 24044 with the 44-byte header.
        int dataSize = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts what follows its own 8 bytes: the 4-byte WAVE tag, the 24-byte fmt
        // chunk with its header and the 8-byte data header, 36 in all, plus the data. The byte
        // rate of 8000 is the sample rate times one channel times one byte.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(dataSize);
        // After the header the position is 44, so the loop fills exactly the dataSize sample
        // bytes.
        while (wav.hasRemaining()) {
            wav.put((byte) 0xFF);
        }
        // array() gives the whole backing buffer, which the loop has filled to its end.
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /**
     * Matches the event's name and, when a key is given, compares the field with the value as
     * text. A number is read as a double and cut to a long first, so 3000.0 from the bridge
     * matches 3000 and -1.0 matches -1. With a null key only the name is checked.
     */
    static boolean event(Object data, String name, String key, Object value) {
        ReadableMap event = (ReadableMap) data;
        return event.getString("name").equals(name) && (key == null || String.valueOf(value).equals(
                event.getType(key) == com.facebook.react.bridge.ReadableType.Number ? String.valueOf((long) event.getDouble(key)) : event.getString(key)));
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ReactApplicationContext context = activity.getReactContext();
        playerManager = context.getNativeModule(PlayerManager.class);
        js = new JsEvents(context);
        // Every test's "DEFAULT_PLAYER" type resolves to the ExoPlayer factory registered here. A
        // type with no factory is tried in its own test.
        context.getNativeModule(ExoPlayerFactoryManager.class).registerPlayerFactory("DEFAULT_PLAYER");
    }

    /**
     * Builds a PlayerCanvas through its view manager and binds it to the player id by the nativeId
     * prop, with the on-screen display shown. It then calls surfaceCreated itself with the
     * canvas's own holder, as if its surface had just been made.
     */
    private PlayerCanvas canvas(String playerId) {
        PlayerCanvasManager manager = activity.getReactContext().getViewManager(PlayerCanvasManager.class);
        PlayerCanvas canvas = manager.createView(new ThemedReactContext(activity.getReactContext(), activity));
        manager.updateProperty(canvas, "nativeId", playerId);
        manager.updateProperty(canvas, "shouldHideOsd", false);
        canvas.surfaceCreated(canvas.getHolder());
        return canvas;
    }

    /** A live channel: ADTS audio frames without end over UDP, with an empty ID3 tag every tenth. */
    private static Thread liveChannel(int port) {
        // The sender runs on its own thread until it is interrupted, which the test that starts it
        // does when done.
        Thread channel = new Thread(() -> {
            // A 64-byte frame: its header (AAC LC, 44.1 kHz, mono), then zeros.
            byte[] frameHeader = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 8, 0x1F, (byte) 0xFC};
            byte[] tag = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
            try (DatagramSocket socket = new DatagramSocket()) {
                // Thread.interrupted ends the loop when the flag is set between packets. An
                // interrupt during sleep throws InterruptedException instead, caught below, and
                // either way the socket is closed.
                for (int i = 0; !Thread.interrupted(); i++) {
                    ByteBuffer packet = ByteBuffer.allocate(tag.length + 64);
                    // Packets 0, 10, 20 and so on start with the 10-byte tag, so they are 74 bytes
                    // long and the others 64.
                    if (i % 10 == 0) {
                        packet.put(tag);
                    }
                    // Moving the position ahead leaves the rest of the 64-byte frame as the zeros
                    // the buffer was allocated with.
                    packet.put(frameHeader).position(packet.position() + 64 - frameHeader.length);
                    // Only packet.position() bytes are sent, so an untagged packet leaves out the
                    // 10 unused bytes at the buffer's end.
                    socket.send(new DatagramPacket(packet.array(), packet.position(), new InetSocketAddress("127.0.0.1", port)));
                    // The 2 ms pause caps the stream at about 500 packets a second.
                    Thread.sleep(2);
                }
            } catch (IOException | InterruptedException e) {
                // The channel ends.
            }
        });
        channel.start();
        return channel;
    }

    @Test
    public void playsALocalFileOnACanvas() throws IOException {
        // Registers the id, binds a canvas, sets the source and then plays.
        playerManager.registerPlayer("main", "DEFAULT_PLAYER", null);
        canvas("main");
        playerManager.setSourceWithId("main", wav(folder.newFile("tone.wav"), 3).toURI().toString());
        playerManager.playVideoWithId("main");

        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "BUFFERING"));
        // The 3-second file gives a duration of 3000, so durations are in milliseconds.
        js.next("nativePlayerEvent", data -> event(data, "durationChange", "newDuration", 3000));
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "PLAYING"));
        js.next("nativePlayerEvent", data -> event(data, "positionChange", null, null));
        // Position events repeat; this check passes only for a position of at least 1000, one
        // second into the file.
        js.next("nativePlayerEvent", data -> event(data, "positionChange", null, null)
                && ((ReadableMap) data).getDouble("newPosition") >= 1000);

        playerManager.pauseVideoWithId("main");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "PAUSED"));
        playerManager.stopPlayer("main");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "STOPPED"));
        // After stop the duration is reported once more, with newDuration null.
        ReadableMap end = (ReadableMap) js.next("nativePlayerEvent", data -> event(data, "durationChange", null, null));
        assertEquals(com.facebook.react.bridge.ReadableType.Null, end.getType("newDuration"));

        // A new source after stop must reach PLAYING again, so a stopped player can be reused.
        playerManager.setSourceWithId("main", wav(folder.newFile("again.wav"), 3).toURI().toString());
        playerManager.playVideoWithId("main");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "PLAYING"));
    }

    @Test
    public void aLiveChannelHasOnePositionAndNoDuration() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed before the
        // channel sends to that port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        Thread channel = liveChannel(port);
        try {
            playerManager.registerPlayer("live", "DEFAULT_PLAYER", null);
            PlayerCanvas canvas = canvas("live");
            playerManager.setSourceWithId("live", "udp://127.0.0.1:" + port);
            playerManager.playVideoWithId("live");
            js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "PLAYING"));
            // A live stream reports a position of -1 rather than a time.
            js.next("nativePlayerEvent", data -> event(data, "positionChange", "newPosition", -1));

            // mPlayer is private, so reflection reads the player the canvas holds, whose duration
            // must be -1 too.
            Field player = PlayerCanvas.class.getDeclaredField("mPlayer");
            player.setAccessible(true);
            assertEquals(-1, ((Player) player.get(canvas)).getDuration());
            playerManager.stopPlayer("live");
        } finally {
            // Interrupting in finally stops the sender even when an assertion above fails.
            channel.interrupt();
        }
    }

    @Test
    public void theFactoryManagerStopsThePlayersItMade() throws IOException {
        playerManager.registerPlayer("second", "DEFAULT_PLAYER", null);
        canvas("second");
        playerManager.setSourceWithId("second", wav(folder.newFile("second.wav"), 3).toURI().toString());
        playerManager.playVideoWithId("second");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "PLAYING"));

        // Unregistering here goes through PlayerFactoryManager, not PlayerManager, and the player
        // it made must still report STOPPED.
        activity.getReactContext().getNativeModule(PlayerFactoryManager.class).unregisterPlayer("second");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "STOPPED"));
        // isPlayerCapable is static; with only ExoPlayer factories registered, the test expects no
        // DRM capability.
        assertFalse(PlayerFactory.isPlayerCapable(Player.Capability.DRM_CONTENT));
    }

    @Test
    public void aPlayerViewGetsItsViaccessOrcaPlayer() throws Exception {
        // A second type is registered on the same ExoPlayer factory manager.
        activity.getReactContext().getNativeModule(ExoPlayerFactoryManager.class).registerPlayerFactory("VIACCESS_ORCA_PLAYER");
        PlayerViewManager manager = activity.getReactContext().getViewManager(PlayerViewManager.class);
        PlayerView view = manager.createView(new ThemedReactContext(activity.getReactContext(), activity));
        // The view gets its id and props before the player exists, so registering afterwards must
        // still hand the view its player.
        manager.updateProperty(view, "playerId", "tv");
        manager.updateProperty(view, "shouldHideOsd", true);
        playerManager.registerPlayer("tv", "VIACCESS_ORCA_PLAYER", null);

        Field player = PlayerView.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertTrue(player.get(view) instanceof ExoPlayer);
    }

    @Test
    public void aPropLeftOutOrAPlayerTypeWithoutFactoryBreaksNoView() {
        // Passes as long as nothing throws. A null shouldHideOsd on a canvas and on a view, and a
        // player type with no factory, must all be accepted.
        PlayerCanvas canvas = canvas("unknown");
        activity.getReactContext().getViewManager(PlayerCanvasManager.class).updateProperty(canvas, "shouldHideOsd", null);
        PlayerViewManager manager = activity.getReactContext().getViewManager(PlayerViewManager.class);
        manager.updateProperty(manager.createView(new ThemedReactContext(activity.getReactContext(), activity)), "shouldHideOsd", null);
        playerManager.registerPlayer("unknown", "NO_SUCH_PLAYER", null);
    }

    @Test
    public void eachMethodThatPlayerManagerExportsHasItsOwnName() {
        // The bridge knows an exported method by its name alone.
        Set<String> names = new HashSet<>();
        // getMethods lists public methods, inherited ones included. HashSet.add returns false on a
        // repeat, and the repeated name becomes the failure message.
        for (Method method : PlayerManager.class.getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                assertTrue(method.getName(), names.add(method.getName()));
            }
        }
    }

    @Test
    public void aSourceThatCannotLoadFails() {
        playerManager.registerPlayer("broken", "DEFAULT_PLAYER", null);
        canvas("broken");
        // The file is never created in the temporary folder, so the URI points at nothing and play
        // must end in FAILED.
        playerManager.setSourceWithId("broken", new File(folder.getRoot(), "missing.wav").toURI().toString());
        playerManager.playVideoWithId("broken");
        js.next("nativePlayerEvent", data -> event(data, "stateChange", "newState", "FAILED"));
    }
}
