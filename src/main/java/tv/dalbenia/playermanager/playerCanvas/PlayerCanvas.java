/*
 * A SurfaceView that links its surface to a player by id through PlayerManager. When the surface
 * is created, an already linked player gets the view directly. Otherwise the canvas registers
 * itself, and PlayerManager attaches a player if one exists for playerId. On destruction a linked
 * canvas clears the player's surface and drops the link, so the next creation goes through
 * registration again.
 */
package tv.dalbenia.playermanager.playerCanvas;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playermanager.playerManager.PlayerManager;

public class PlayerCanvas extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = PlayerCanvas.class.getName();

    /**
     * Read directly by PlayerManager as the map key, so it must be set before the surface is
     * created or the canvas registers under null.
     */
    public String playerId;
    private Player mPlayer;

    public PlayerCanvas(Context context) {
        super(context);
        Log.d(TAG, "init playerCanvas");
        getHolder().addCallback(this);
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated() - this.playerId: " + this.playerId +
                " canvas hash: " + System.identityHashCode(this));
        if(mPlayer != null) {
            mPlayer.setSurfaceView(this);
        } else {
            Log.d(TAG, "Setting playerCanvas with player ID: " + this.playerId);
            PlayerManager.registerPlayerCanvas(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged width: " + width + ", height: " + height +
                " canvas hash: " + System.identityHashCode(this));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed " + playerId +
                " canvas hash: " + System.identityHashCode(this));
        // Only a linked canvas clears the surface. PlayerManager unlinks a replaced canvas, so
        // that canvas's later destruction leaves the newer canvas's surface alone.
        if(mPlayer != null) {
            PlayerManager.clearCanvas(playerId);
            mPlayer = null;
        }
    }
}
