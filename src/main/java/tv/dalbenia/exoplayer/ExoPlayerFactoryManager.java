/*
 * Lets JavaScript register an ExoPlayer-backed player factory under a player type name it chooses.
 */
package tv.dalbenia.exoplayer;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;

public class ExoPlayerFactoryManager extends ReactContextBaseJavaModule {

  private static final String TAG = ExoPlayerFactoryManager.class.getName();

  public ExoPlayerFactoryManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Creates a new ExoPlayerFactory for the given name and registers it with PlayerFactory under
   * that same name, together with the current activity, which React Native reports as null when no
   * activity is attached.
   */
  @ReactMethod
  public void registerPlayerFactory(String videoPlayerName) {

    Log.d(TAG, "Registering factory for player type: "+videoPlayerName);

    PlayerFactory.registerFactory(
            videoPlayerName,
            new ExoPlayerFactory(videoPlayerName),
            getCurrentActivity()
    );
  }

  @Override
  public String getName() {
    return "ExoPlayerFactoryManager";
  }

}
