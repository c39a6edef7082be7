/*
 * Tells whether the device runs Android 4.4 KitKat (API 19) or later.
 */
package tv.dalbenia.android.util;

import android.os.Build;

public final class VersionUtil {

    private VersionUtil() { /* Utility class. */ }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
