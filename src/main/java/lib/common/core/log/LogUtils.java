/*
 * Writes debug-level log lines with a caller's tag or the fixed tag "tag".
 */
package lib.common.core.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "tag";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
