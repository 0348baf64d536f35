// Stand-in for the IAB Open Measurement SDK (audiomob build): activation flag only.
package com.iab.omid.library.audiomob;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) { active = true; }

    public static boolean isActive() { return active; }

    public static String getVersion() { return "stand-in"; }
}
