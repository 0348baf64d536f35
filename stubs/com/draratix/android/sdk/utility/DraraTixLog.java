// Stand-in for the draratix ad SDK's logger DraraTixLog: writes to logcat.
package com.draratix.android.sdk.utility;

import android.util.Log;

public final class DraraTixLog {
    private static final String TAG = "DraraTix";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
