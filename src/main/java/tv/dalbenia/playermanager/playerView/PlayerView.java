/*
 * A TvView that carries a player id string and registers itself with PlayerManager whenever that
 * id is set; it can also hold a Player reference.
 */
package tv.dalbenia.playermanager.playerView;

import android.content.Context;
import android.media.tv.TvView;
import android.util.Log;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playermanager.playerManager.PlayerManager;

public class PlayerView extends TvView {
    private Player mPlayer;
    public String playerId;
    public static final String TAG = PlayerView.class.getName();
    public PlayerView(Context context) {
        super(context);
        Log.d(TAG, "new PlayerView instance");
    }

    /**
     * The id is stored before the call, so PlayerManager sees the view with its new id. Every call
     * registers again, including a null id forwarded from the React prop.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
        PlayerManager.registerPlayerView(this);
    }

    public void setPlayer(Player player){
        mPlayer = player;
    }
}
