/*
 * Debug logging stays off until init is called; errors are always logged, with a null message
 * written as "null".
 */
package lib.core.util;

import android.util.Log;

public class Logger {
    private static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void debug(String tag, String message) {
        if (enabled)
            Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e("MobileBank", String.valueOf(message));
    }
}
