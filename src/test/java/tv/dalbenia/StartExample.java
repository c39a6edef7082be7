/*
 * Runs one scripted session end to end. A stick on the local machine is discovered, paired by PIN
 * while its Wi-Fi is set, connected to its portal app, and made to play and pause a film. Then the
 * DEFAULT_PLAYER factory plays a generated WAV file on a player canvas, and one remote key press
 * is sent. Each step calls a native module the way JavaScript would, then waits through JsEvents
 * for the event that answers it.
 */
package tv.dalbenia;

import android.view.KeyEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.innopia.stick.OCastStick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tv.dalbenia.exoplayer.ExoPlayerFactoryManager;
import tv.dalbenia.ocast.OCast;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvas;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvasManager;
import tv.dalbenia.playermanager.playerManager.PlayerManager;

/**
 * The README's start: MainActivity with the OCast stick stand-in on this machine, and JavaScript's
 * part of one short session. It prints the events JavaScript receives. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void session() throws Exception {
        // Keeps any SSDP port given on the command line and otherwise uses 19000; it is set before
        // the stick is created.
        System.setProperty("ocast.ssdp.port", System.getProperty("ocast.ssdp.port", "19000"));
        try (OCastStick stick = new OCastStick("8c1f0b2e-1d7a-4c55-9e0f-3b6a2f4d5e61", "Living room TV", 1234, 0)) {
            stick.addApp("portal");
            stick.addAccessPoint("Home", "f4:ca:e5:12:34:56", 2437, -48, 3);
            stick.start();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ReactApplicationContext context = activity.getReactContext();
            // Made before the first call, so every event of the session comes after its starting
            // point.
            JsEvents js = new JsEvents(context);

            // OCast: find the stick, pair it with its PIN, connect to an app, cast and pause.
            OCast ocast = context.getNativeModule(OCast.class);
            ocast.startScan();
            // The stick's id from the discovery event is what the later pairing and connecting
            // calls take.
            String stickId = ((ReadableMap) js.next("DEVICE_AVAILABLE")).getString("id");
            ocast.pairDevice(stickId);
            js.next("PIN_NEEDED");
            // 1234 is the PIN the stick was created with; a different value would end in a pairing
            // error instead of the access point list.
            ocast.scanAPs(1234);
            js.next("AP_LIST_OBTAINED");
            WritableNativeMap ap = new WritableNativeMap();
            ap.putString("ssid", "Home");
            ap.putString("password", "home-password");
            ap.putInt("security", 3);
            ap.putInt("pinCode", 1234);
            ocast.setAP(ap);
            js.next("DEVICE_PAIRED");
            ocast.connectToDevice(stickId, "portal");
            js.next("DEVICE_CONNECTED");
            WritableNativeMap media = new WritableNativeMap();
            media.putString("url", "https://media.example/film.mp4");
            media.putInt("frequency", 1);
            media.putString("title", "Film");
            media.putString("subtitle", "{\"position\": 0}");
            // The media and transfer types are read from the module's constants rather than
            // written as numbers.
            media.putInt("mediaType", (Integer) ocast.getConstants().get("MEDIA_TYPE_VIDEO"));
            media.putInt("transferMode", (Integer) ocast.getConstants().get("TRANSFER_MODE_STREAMED"));
            media.putBoolean("autoplay", true);
            ocast.castMedia(media);
            js.next("PLAYBACK_STATUS_CHANGED");
            ocast.pause();
            // Waits for the status whose state is 3, the state that follows pause.
            js.next("PLAYBACK_STATUS_CHANGED", status -> ((ReadableMap) status).getInt("state") == 3);
            ocast.stopScan();

            // The default player: a local file on a PlayerCanvas.
            context.getNativeModule(ExoPlayerFactoryManager.class).registerPlayerFactory("DEFAULT_PLAYER");
            PlayerManager players = context.getNativeModule(PlayerManager.class);
            players.registerPlayer("main", "DEFAULT_PLAYER", null);
            PlayerCanvasManager canvases = context.getViewManager(PlayerCanvasManager.class);
            PlayerCanvas canvas = canvases.createView(new ThemedReactContext(context, activity));
            // nativeId ties the canvas to the player registered as main.
            canvases.updateProperty(canvas, "nativeId", "main");
            canvases.updateProperty(canvas, "shouldHideOsd", false);
            // The surface callback is made by hand, with the canvas's own holder, before any
            // source is set.
            canvas.surfaceCreated(canvas.getHolder());
            File sound = File.createTempFile("sound", ".wav");
            sound.deleteOnExit();
            tv.dalbenia.playermanager.ExoPlayerTest.wav(sound, 3);
            players.setSourceWithId("main", sound.toURI().toString());
            players.playVideoWithId("main");
            // Returns once a positionChange event reports a newPosition of at least 1000.
            js.next("nativePlayerEvent", event -> ((ReadableMap) event).getString("name").equals("positionChange")
                    && ((ReadableMap) event).getDouble("newPosition") >= 1000);
            players.stopPlayer("main");

            // One key press on the remote control.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            // The InputEvent comes from MainActivity forwarding each key event to InputModule
            // before normal handling.
            js.next("InputEvent");

            // Prints every emitted event, including any from before JsEvents was created.
            for (ReactContext.JSEvent event : context.getEmittedEvents()) {
                System.out.println("JS <- " + event);
            }
        }
    }
}
