/*
 * Registers the app's native code with React Native: six native modules and two view managers. The
 * modules cover OCast, the player manager, three player factory managers and remote-control input.
 * The view managers cover player canvases and player views. Each call builds new instances bound
 * to the context React passes in.
 */
package tv.dalbenia.ocast;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import tv.dalbenia.exoplayer.ExoPlayerFactoryManager;
import tv.dalbenia.input.InputModule;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactoryManager;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvasManager;
import tv.dalbenia.playermanager.playerManager.PlayerManager;
import tv.dalbenia.playermanager.playerView.PlayerViewManager;
import tv.dalbenia.securemedia.SecureMediaPlayerFactoryManager;

/**
 * The app's native modules and view managers. It lives here because OCast's constructor is
 * package-private.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module gets the same application context, and the list from Arrays.asList has a
        // fixed size, so nothing can be added to it later.
        return Arrays.asList(
                new OCast(reactContext),
                new PlayerManager(reactContext),
                new PlayerFactoryManager(reactContext),
                new ExoPlayerFactoryManager(reactContext),
                new SecureMediaPlayerFactoryManager(reactContext),
                new InputModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // PlayerCanvasManager provides the canvas views that the tests bind to a registered player
        // through their nativeId property.
        return Arrays.asList(
                new PlayerCanvasManager(reactContext),
                new PlayerViewManager(reactContext));
    }
}
