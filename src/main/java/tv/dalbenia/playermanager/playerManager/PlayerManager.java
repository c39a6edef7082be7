/*
 * Bridges React calls to native players held in three static maps keyed by player id: players,
 * canvases and views. A canvas or view may register before or after its player, and whichever
 * arrives second makes the link. registerPlayer releases any earlier player under the id, builds
 * the new one through PlayerFactory, and wires it to a view for the VIACCESS_ORCA_PLAYER type or
 * to a canvas otherwise. The other bridge methods look up the player by id and forward the call,
 * requesting audio focus before starting or resuming.
 */
package tv.dalbenia.playermanager.playerManager;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.player.PlayerEvents;
import tv.dalbenia.playerfactory.player.PlayerType;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;
import tv.dalbenia.playermanager.playerCanvas.PlayerCanvas;
import tv.dalbenia.playermanager.playerView.PlayerView;

public class PlayerManager extends ReactContextBaseJavaModule {

    public static final String TAG = PlayerManager.class.getName();

    private static final String PLAYER_EVENTS_KEY = "PLAYER_EVENTS";

    private static final String STATE_CHANGE_KEY = "STATE_CHANGE";
    private static final String STREAM_POSITION_CHANGE_KEY = "STREAM_POSITION_CHANGE";
    private static final String STREAM_DURATION_CHANGE_KEY = "STREAM_DURATION_CHANGE";
    private static final String STREAM_SPEED_CHANGE_KEY = "STREAM_SPEED_CHANGE";
    private static final String STREAM_INFO_CHANGE_KEY = "STREAM_INFO_CHANGE";
    private static final String ERROR_KEY = "ERROR";

    private static final String UNKNOWN_TIME_KEY = "UNKNOWN_TIME";

    /**
     * Static, so these maps are shared by every module instance. PlayerFactory keeps its own
     * separate map of the same players.
     */
    private static Map<String, Player> players = new HashMap<String, Player>();
    private static Map<String, PlayerCanvas> playerCanvases = new HashMap<String, PlayerCanvas>();
    private static Map<String, PlayerView> playerViews = new HashMap<String, PlayerView>();
    
    /**
     * Used to initialise PlayerEvents, to build players and to reach the audio service.
     */
    private ReactContext mContext;

    public PlayerManager(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public void initialize() {
        // Runs when the bridge initialises this module, and PlayerEvents receives the context
        // here.
        PlayerEvents.initPlayerEvents(mContext);
    }

    @Override
    public Map<String, Object> getConstants() {

        Map<String, Object> constants = new HashMap<String, Object>();

        Map<String, Object> playerEvents = new HashMap<String, Object>();
        playerEvents.put(STATE_CHANGE_KEY, "stateChange");
        playerEvents.put(STREAM_POSITION_CHANGE_KEY, "positionChange");
        playerEvents.put(STREAM_DURATION_CHANGE_KEY, "durationChange");
        playerEvents.put(STREAM_SPEED_CHANGE_KEY, "speedChange");
        playerEvents.put(STREAM_INFO_CHANGE_KEY, "infoChange");
        playerEvents.put(ERROR_KEY, "error");
        playerEvents.put(UNKNOWN_TIME_KEY, -1);
        constants.put(PLAYER_EVENTS_KEY, playerEvents);

        return constants;
    }

    public static void registerPlayerCanvas(PlayerCanvas playerCanvas) {
        Log.d(TAG, "RegisterPlayerCanvas: " + playerCanvas.playerId);
        
        // The older canvas is unlinked first. Its later surfaceDestroyed then skips clearCanvas
        // and cannot detach the surface just given to the new canvas.
        if (playerCanvases.get(playerCanvas.playerId) != null){
            playerCanvases.get(playerCanvas.playerId).setPlayer(null);
        }
        playerCanvases.put(playerCanvas.playerId, playerCanvas);

        // check if there is a player discovered
        Player player = players.get(playerCanvas.playerId);
        // With no player yet, the canvas waits in the map and registerPlayer links it later.
        if(player == null) {
            return;
        }
        player.setSurfaceView(playerCanvas);
        playerCanvas.setPlayer(player);
    }

    /**
     * Called when a linked canvas loses its surface. The player and canvas entries stay, so a
     * recreated surface can reattach through registerPlayerCanvas.
     */
    public static void clearCanvas(String playerId) {
        Player player = players.get(playerId);
        if(player == null) {
            Log.d(TAG, "clearCanvas PlayerView (no player)");
            return;
        }
        Log.d(TAG, "clearCanvas (player.setSurfaceView)");
        player.setSurfaceView(null);
    }

    public static void registerPlayerView(PlayerView playerView) {
        Log.d(TAG, "registerPlayerView: " + playerView.playerId);

        // A view without an id is rejected rather than stored under a null key, unlike
        // registerPlayerCanvas.
        if(playerView.playerId == null) {
            Log.d(TAG, "registerPlayerView: ERROR - no playerId in PlayerView");
            return;
        }

        // The same unlinking as for canvases: only the newest view under an id holds the player.
        PlayerView oldPlayerView = playerViews.get(playerView.playerId);
        if(oldPlayerView != null) {
            oldPlayerView.setPlayer(null);
        }
        playerViews.put(playerView.playerId, playerView);

        // check if there is a player discovered
        Player player = players.get(playerView.playerId);
        if (player == null) {
            Log.d(TAG, "registerPlayerView (no player)");
            return;
        }
        Log.d(TAG, "registerPlayerView (player.setPlayerView, playerView.setPlayer)");
        player.setPlayerView(playerView);
        playerView.setPlayer(player);

    }

    @ReactMethod
    public void registerPlayer(String playerId, String playerType, String drmLicenceServer) {
        Log.d(TAG, "RegisterPlayerWithId: " + playerId);

        //Release any player previously registered at playerId
        Player player = PlayerManager.players.get(playerId);
        // playerType must be non-null, because it is compared with the enum constant's toString.
        Boolean newPlayerIsViaccess = playerType.equals(PlayerType.VIACCESS_ORCA_PLAYER.toString());
        if( player != null) {
            String oldPlayerClass = player.getClass().getName();
            // Decided by the class name of the stored player, not by the type string it was
            // registered with.
            Boolean oldPlayerIsViaccess = oldPlayerClass.equals("tv.dalbenia.viaccess_orca_player.ViaccessOrcaPlayer");
            // Registering this type twice in a row keeps the existing player and its links. The
            // drmLicenceServer passed now is not applied.
            if (newPlayerIsViaccess && oldPlayerIsViaccess) {
                //If the old and the new player are both ViaccessOrca skip reregister
                Log.d(TAG, "registerPlayer: Old and new player is ViaccessOrca - skipping release");
                return;
            }
            Log.d(TAG, "registerPlayer: Releasing old player: " + oldPlayerClass + ", new player: " + playerType);
            // The old player is removed, released and detached before a new one is built, so this
            // map never holds two players for one id.
            player = players.remove(playerId);
            player.release();
            player.setSurfaceView(null);
        }

        // Null when PlayerFactory has no factory for playerType; nothing is registered then.
        player = PlayerFactory.registerPlayer(playerId, playerType, mContext, drmLicenceServer);
        if (player == null) return;
        PlayerManager.players.put(playerId, player);
        
        // Players of this type render into a PlayerView and all others into a PlayerCanvas. Each
        // link is set from both sides.
        if(newPlayerIsViaccess){
            PlayerView playerView = PlayerManager.playerViews.get(playerId);
            if(playerView != null) {
                playerView.setPlayer(player);
                player.setPlayerView(playerView);
            }
        } else {
            PlayerCanvas playerCanvas = PlayerManager.playerCanvases.get(playerId);
            if (playerCanvas != null) {
                playerCanvas.setPlayer(player);
                player.setSurfaceView(playerCanvas);
            }
        }
    }

    @ReactMethod
    public static void unregisterPlayer(String playerId) {
        Log.d(TAG, "UnregisterPlayerWithId: " + playerId);

        // Unlike stopPlayer, the player leaves this map, so later calls with this id are ignored
        // until registerPlayer runs again.
        Player player = PlayerManager.players.remove(playerId);
        if (player != null) {
            player.disableVideoRenderer();
            player.release();
        }
    }

    @ReactMethod
    public void setSourceWithId(String playerId, String source) {
        Log.d(TAG, "setSourceVideoWithId: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        player.setUrl(source);
    }

    @ReactMethod
    public void playbackRateWithId(String playerId, Integer speed){
        Log.d(TAG, "playbackRateWithId: " + playerId + " " + speed);
        Player player = PlayerManager.players.get(playerId);
        if (player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        // Only zero versus non-zero matters: 0 pauses, while 2 or -1 alike request focus and
        // resume. The value itself never reaches the player.
        if (speed == 0)
            player.pause();
        else {
            requestAudioFocus();
            player.resume();
        }
    }

    @ReactMethod
    public void playVideoWithId(String playerId) {
        Log.d(TAG, "playVideoWithId: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        requestAudioFocus();
        player.play();
    }

    /**
     * Only logs focus changes, and losing focus does not pause playback here.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: " + focusChange);
        }
    };

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "requesting audio focus");
        // Asks for lasting focus on the music stream, always with the same listener object. The
        // result is not read, so the caller goes ahead either way.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @ReactMethod
    public void pauseVideoWithId(String playerId) {
        Log.d(TAG, "pauseVideoWithId: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        player.pause();
    }

    @ReactMethod
    public void resumeVideoWithId(String playerId) {
        Log.d(TAG, "resuneVideoWithId: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        requestAudioFocus();
        player.resume();
    }

    @ReactMethod
    public void stopPlayer(String playerId) {
        Log.d(TAG, "stopPlayer: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        player.stop();
    }

    @ReactMethod
    public void seekTo(String playerId, int timeInSeconds) {
        Log.d(TAG, "seekToWithId: " + playerId);
        Player player = PlayerManager.players.get(playerId);
        if(player == null) {
            Log.d(TAG, "No player with ID: " + playerId);
            return;
        }
        // The seconds are forwarded as given, with no range check here.
        player.seekTo(timeInSeconds);
    }

    /**
     * The int and String variants forward the index unchanged; each has its own name, since the
     * bridge knows a method by its name alone. An unknown playerId is ignored without the log line
     * the other methods write.
     */
    @ReactMethod
    public void setAudioTrackIndexWithId(String playerId, int audioTrackIndex) {
        Player player = PlayerManager.players.get(playerId);
        if(player == null) return;
        player.setAudioTrack(audioTrackIndex);
    }

    @ReactMethod
    public void setAudioTrackIdWithId(String playerId, String audioTrackId) {
        Player player = PlayerManager.players.get(playerId);
        if(player == null) return;
        player.setAudioTrack(audioTrackId);
    }
    
    @ReactMethod
    public void setSubtitleTrackWithId(String playerId, String subtitleTrackId){
        Player player = PlayerManager.players.get(playerId);
        if(player == null) return;
        player.setSubtitleTrack(subtitleTrackId);
    }
    
    /**
     * Mirrors the String variant. The int is boxed before it reaches the player.
     */
    @ReactMethod
    public void setSubtitleTrackIndexWithId(String playerId, int subtitleTrackIndex){
        Player player = PlayerManager.players.get(playerId);
        if (player == null) return;
        player.setSubtitleTrack(subtitleTrackIndex);
    }

    @Override
    public String getName() {
        // The module name that JavaScript uses to reach these methods.
        return "PlayerManager";
    }
}
