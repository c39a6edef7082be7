package tv.dalbenia.playermanager.playerCanvas;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

/**
 * React view manager that creates PlayerCanvas views. The JavaScript nativeId prop becomes the
 * canvas playerId.
 */
public class PlayerCanvasManager extends SimpleViewManager<PlayerCanvas> {

    public static final String TAG = PlayerCanvasManager.class.getName();
    public static final String REACT_CLASS = "PlayerCanvas";

    private static final String PROP_PLAYERID = "nativeId";
    private static final String PROP_SHOULDHIDEOSD = "shouldHideOsd";

    private ReactApplicationContext mContext;

    public PlayerCanvasManager(ReactApplicationContext context) {
        mContext = context;
    }

    @Override
    protected PlayerCanvas createViewInstance(ThemedReactContext reactContext) {
        return new PlayerCanvas(reactContext);
    }

    /**
     * This id must equal the one passed to PlayerManager.registerPlayer, or the canvas and player
     * are never paired.
     */
    @Override @ReactProp(name = PROP_PLAYERID)
    public void setNativeId(final PlayerCanvas playerCanvas, @Nullable String playerId) {
        Log.d(TAG, "Setting player ID for canvas: " + playerId);
        playerCanvas.setPlayerId(playerId);
    }

    @ReactProp(name = PROP_SHOULDHIDEOSD)
    public void setZorderOnTop(final PlayerCanvas playerCanvas,
                               @Nullable Boolean shouldHideOsd) {

        // true places the surface above the whole window, covering other views. false, or a prop
        // left out (null), makes it a media overlay, below the window but above other surfaces.
        // The opposite flag is cleared first in each branch.
        if(Boolean.TRUE.equals(shouldHideOsd)) {
            playerCanvas.setZOrderMediaOverlay(false);
            playerCanvas.setZOrderOnTop(true);
        } else {
            playerCanvas.setZOrderOnTop(false);
            playerCanvas.setZOrderMediaOverlay(true);
        }

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
