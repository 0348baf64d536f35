// Stand-in for the Bright SDK (an outside SDK that pays users for opting in; not rebuilt). It starts unless failInit
// is set and keeps the user's opt-in choice in the app's preferences, as the SDK owns that state.
package com.brightsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class BrightSdk {
    /** Test setting: init fails. */
    public static boolean failInit;

    private static SharedPreferences prefs;

    private BrightSdk() {
    }

    public static boolean init(Context context) {
        if (failInit || context == null) return false;
        prefs = context.getSharedPreferences("bright_sdk", Context.MODE_PRIVATE);
        return true;
    }

    public static boolean isOptedIn() {
        return prefs != null && prefs.getBoolean("opted_in", false);
    }

    public static void optIn() {
        if (prefs != null) prefs.edit().putBoolean("opted_in", true).apply();
    }

    public static void optOut() {
        if (prefs != null) prefs.edit().putBoolean("opted_in", false).apply();
    }

    public static void consentPopupShown() {
        Log.d("BrightSdk", "consent popup shown, opted in: " + isOptedIn());
    }
}
