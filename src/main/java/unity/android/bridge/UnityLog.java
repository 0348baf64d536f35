/*
 * Writes error and warning messages under the tag Unity, drops every other severity, and drops all
 * messages while silent is true.
 */
package unity.android.bridge;

import android.util.Log;

public abstract class UnityLog {
    public static boolean silent;

    public static void Log(final int severity, final String message) {
        if (silent) {
            return;
        }

        if (severity == Log.ERROR) {
            Log.e("Unity", message);
        }

        if (severity == Log.WARN) {
            Log.w("Unity", message);
        }
    }
}
