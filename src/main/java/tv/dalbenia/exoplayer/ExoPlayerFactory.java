/*
 * Creates ExoPlayer instances for the shared player factory under the given player name, with the
 * DRM license URL passed through when one is supplied.
 */
package tv.dalbenia.exoplayer;

import android.content.Context;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;

public class ExoPlayerFactory extends PlayerFactory {
    public ExoPlayerFactory(String playerName) {
        super(playerName);
    }
    @Override
    public Player instantiatePlayer(Context context, String id, String drmUrl) {
        return new ExoPlayer(context, id, drmUrl);
    }

    @Override
    public Player instantiatePlayer(Context context, String id) {
        return new ExoPlayer(context, id);
    }
}
