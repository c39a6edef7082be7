/*
 * Keeps two static registries that every caller shares: factories keyed by player type, and built
 * players keyed by player id. A concrete subclass is stored first with registerFactory.
 * registerPlayer then asks that factory for a player through one of the instantiatePlayer
 * overloads and records it under the id. isPlayerCapable answers from a capability set that it
 * fetches once by reflection and caches.
 */
package tv.dalbenia.playerfactory.playerFactory;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import tv.dalbenia.android.util.VersionUtil;
import tv.dalbenia.playerfactory.player.Player;

public abstract class PlayerFactory {

    public static final String TAG = PlayerFactory.class.getName();

    private String playerType;
    /**
     * The first registration for a type wins, because registerFactory ignores any later factory
     * under the same key.
     */
    private static Map<String, PlayerFactory> playerFactories = new HashMap<String, PlayerFactory>();
    /**
     * registerPlayer overwrites the entry for a reused id without stopping the old player, and
     * unregisterPlayer removes the entry and stops it.
     */
    private static Map<String, Player> players = new HashMap<String, Player>();

    /**
     * Stays null until a reflective lookup succeeds, and while it is null each isPlayerCapable
     * call tries the lookup again.
     */
    private static EnumSet<Player.Capability> sPlayerCapabilities;

    public static boolean isPlayerCapable(Player.Capability capability) {
        if(sPlayerCapabilities == null) {
            Class<?> playerClass = Player.class;
            // On KitKat and later, tv.dalbenia.exoplayer.Exoplayer is preferred when it can be
            // loaded. Otherwise Player's own getCapabilities is used.
            if(VersionUtil.hasKitKat()) {
                try {
                    playerClass = Class.forName ("tv.dalbenia.exoplayer.Exoplayer");
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "Class not found tv.dalbenia.exoplayer.Exoplayer");
                }
            }
            try {
                // getMethod finds only public methods, inherited ones included, and invoke with a
                // null receiver works only when getCapabilities is static.
                Method method = playerClass.getMethod("getCapabilities");
                sPlayerCapabilities = (EnumSet<Player.Capability>) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sPlayerCapabilities.contains(capability);
    }

    /**
     * Null means not yet checked. The first call stores true or false for good, and any exception
     * while loading the class counts as false.
     */
    private static Boolean sSMPlayerAvailable;
    private static boolean isSMPlayerAvailable() {
        if (sSMPlayerAvailable == null) {
            try {
                Class.forName("com.motorola.SMPlayer");
                sSMPlayerAvailable = true;
            } catch (Exception e) {
                sSMPlayerAvailable = false;
            }
        }
        return sSMPlayerAvailable;
    }

    public PlayerFactory(String playerType) {
        this.playerType = playerType;
    }

    public static void registerFactory(String playerType, PlayerFactory playerFactory, Context context) {
        if (playerFactories.containsKey(playerType)) {
            return;
        }
        playerFactories.put(playerType, playerFactory);
    }

    public static Player registerPlayer(String playerId, String playerType,
                                        Context context, String drmLicenceServer) {
        PlayerFactory playerFactory = PlayerFactory.playerFactories.get(playerType);
        // An unknown type returns null and leaves the players map untouched.
        if (playerFactory == null) {
            return null;
        }
        // A null drmLicenceServer selects the two-argument overload. Any other value, the empty
        // string included, goes to the three-argument one.
        Player player =
                drmLicenceServer == null ?
                        playerFactory.instantiatePlayer(context, playerId) :
                        playerFactory.instantiatePlayer(context, playerId, drmLicenceServer);
        players.put(playerId, player);
        return player;
    }

    public static void unregisterPlayer(String playerId) {
        Player player = players.remove(playerId);
        if (player == null) {
            return;
        }
        player.stop();
    }

    public abstract Player instantiatePlayer(Context context, String playerId);
    public abstract Player instantiatePlayer(Context context, String playerId, String drmLicenceServer);
}
