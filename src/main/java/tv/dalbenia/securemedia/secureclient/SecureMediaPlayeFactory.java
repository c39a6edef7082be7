/*
 * Creates SecureMedia players for the player factory machinery. The player type goes to the
 * PlayerFactory base. Each SecureMediaPlayer this factory instantiates gets the caller's context,
 * the caller's player id and the server registration map given at construction.
 */
package tv.dalbenia.securemedia.secureclient;

import android.content.Context;

import java.util.HashMap;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;
import tv.dalbenia.securemedia.SecureMediaPlayer;

/**
 * Builds SecureMediaPlayer instances, each registered with the SecureMedia server given here.
 */
public class SecureMediaPlayeFactory extends PlayerFactory {
    /**
     * The same map object is handed to every player this factory creates.
     */
    private final HashMap<String, String> registration;

    public SecureMediaPlayeFactory(String playerType, HashMap<String, String> registration) {
        super(playerType);
        this.registration = registration;
    }

    @Override
    public Player instantiatePlayer(Context context, String playerId) {
        return new SecureMediaPlayer(context, playerId, registration);
    }

    @Override
    public Player instantiatePlayer(Context context, String playerId, String drmLicenceServer) {
        return new SecureMediaPlayer(context, playerId, registration);
    }
}
