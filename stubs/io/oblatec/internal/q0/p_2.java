// Stand-in for the Oblatec SDK's log helper (internal name p_2): w = warning, to logcat.
package io.oblatec.internal.q0;

import android.util.Log;

public final class p_2 {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
