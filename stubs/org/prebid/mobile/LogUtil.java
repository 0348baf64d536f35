// Stand-in for Prebid Mobile's LogUtil: writes to logcat at or above the level set.
package org.prebid.mobile;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "PrebidMobile";
    private static int logLevel = Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (logLevel <= Log.DEBUG) Log.d(tag, String.valueOf(message));
    }

    public static void warning(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        if (logLevel <= Log.ERROR) Log.e(tag, String.valueOf(message));
    }
}
