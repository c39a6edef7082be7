/*
 * Names the supported player kinds; toString returns the stored text, which matches each
 * constant's name, for example DEFAULT_PLAYER.
 */
package tv.dalbenia.playerfactory.player;

public enum PlayerType {

    SECURE_MEDIA("SECURE_MEDIA"),
    DEFAULT_PLAYER("DEFAULT_PLAYER"),
    VIACCESS_ORCA_PLAYER("VIACCESS_ORCA_PLAYER");

    private final String player_type;

    private PlayerType(String s) {
        player_type = s;
    }

    public String toString() {
        return player_type;
    }
}
