/*
 * Exposes PlayerView to React Native under the name "PlayerView". React builds each view through
 * createViewInstance, then sets props on it: playerId is passed to the view, where it triggers
 * registration with PlayerManager, and shouldHideOsd is turned into the view surface's Z-order.
 */
package tv.dalbenia.playermanager.playerView;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class PlayerViewManager extends SimpleViewManager<PlayerView> {
    private ReactApplicationContext mContext;
    public static final String REACT_CLASS = "PlayerView";
    public static final String TAG = PlayerViewManager.class.getName();
    private static final String PROP_PLAYERID = "playerId";
    private static final String PROP_SHOULDHIDEOSD = "shouldHideOsd";
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    public PlayerViewManager(ReactApplicationContext context){
        mContext = context;
    }

    @Override
    protected PlayerView createViewInstance(ThemedReactContext reactContext) {
        Log.d(TAG, "createViewInstance");
        return new PlayerView(reactContext);
    }

    /**
     * React may pass null here when the prop is unset or removed; the value is forwarded
     * unchanged.
     */
    @ReactProp(name = PROP_PLAYERID)
    public void setPlayerId(PlayerView playerView, @Nullable String value) {
        Log.d(TAG, "setPlayerId: " + value);
        playerView.setPlayerId(value);
    }

    @ReactProp(name = PROP_SHOULDHIDEOSD)
    public void setZorderOnTop(PlayerView playerView, @Nullable Boolean shouldHideOsd) {
        Log.d(TAG, "setZorderOnTop: " + shouldHideOsd);
        if(Boolean.TRUE.equals(shouldHideOsd)){
            playerView.setZOrderMediaOverlay(false);
            playerView.setZOrderOnTop(true);
        } else {
            playerView.setZOrderOnTop(false);
            playerView.setZOrderMediaOverlay(true);
        }
    }
}
