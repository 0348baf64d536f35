// Stand-in for the Mintegral SDK's log helper (internal name o0_2): a = debug, b = error, to logcat.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class o0_2 {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
