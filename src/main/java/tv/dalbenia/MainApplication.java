/*
 * Supplies the app's React Native host, whose only package is MainPackage, the source of every
 * native module and view manager.
 */
package tv.dalbenia;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

import tv.dalbenia.ocast.MainPackage;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created with the application object and handed out unchanged by each getReactNativeHost
     * call.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new MainPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
