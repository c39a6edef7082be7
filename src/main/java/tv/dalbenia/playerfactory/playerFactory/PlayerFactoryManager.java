/*
 * Exposes one React bridge method that removes a player from PlayerFactory's registry and stops
 * it.
 */
package tv.dalbenia.playerfactory.playerFactory;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PlayerFactoryManager extends ReactContextBaseJavaModule {

    private static final String TAG = PlayerFactoryManager.class.getName();

    public PlayerFactoryManager(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void unregisterPlayer(String playerId) {
        Log.d(TAG, "Unregistering player with ID: " + playerId);
        PlayerFactory.unregisterPlayer(playerId);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact name.
        return "PlayerFactoryManager";
    }
}
