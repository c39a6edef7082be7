/*
 * Hands out one shared PlayerEvents instance, created on the first init. Every init call still
 * rebinds the static emitters to the given context.
 */
package tv.dalbenia.playerfactory.player;

import com.facebook.react.bridge.ReactContext;

public class PlayerEventsSingleton {

    private static PlayerEvents mPlayerEvents;

    public static PlayerEvents init(ReactContext reactContext) {
        PlayerEvents.initPlayerEvents(reactContext);
        if (mPlayerEvents == null) {
            mPlayerEvents = new PlayerEvents();
        }
        return mPlayerEvents;
    }

}
