/*
 * Formats player time as minutes and seconds and computes a clamped percentage. It also sets
 * system UI visibility by the API level cached once when the class loads.
 */
package com.bykv.vk.openvk.download.util;

import android.os.Build;
import android.view.View;

public class PlayerUtils {
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Formats a duration in milliseconds as "mm:ss".
     */
    public static String formatTime(long durationMs) {
        StringBuilder sb = new StringBuilder();
        long minutes = durationMs / 60000;
        // Equals durationMs % 60000, the milliseconds left after whole minutes.
        long msInMinute = (durationMs % 3600000) % 60000;
        long seconds = msInMinute / 1000;
        // Minutes never roll over into hours, so 3,725,000 ms gives minutes 62 and seconds 5,
        // printed "62:05"; a negative duration falls into both "00" branches and prints "00:00".
        if (minutes >= 10) {
            sb.append(minutes);
        } else if (minutes > 0) {
            sb.append(0);
            sb.append(minutes);
        } else {
            sb.append("00");
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else if (seconds > 0) {
            sb.append(0);
            sb.append(seconds);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    public static int getProgressPercent(long position, long total) {
        // The cast truncates toward zero, so 999 of 1000 gives 99; a position past total is
        // clamped to 100 below, and a total of zero or less gives 0.
        int percent = total > 0 ? (int) ((position * 1.0d) / total * 100.0d) : 0;
        if (percent < 0) {
            percent = 0;
        }
        return percent > 100 ? 100 : percent;
    }

    public static void setImmersive(View view, boolean showSystemUi) {
        // A null view is ignored; showSystemUi clears all flags, and otherwise the flag set
        // depends on whether the level is at least 19, at least 16, or lower.
        if (view == null) {
            return;
        }
        int sdk = sdkVersion;
        if (showSystemUi) {
            view.setSystemUiVisibility(0);
        } else if (sdk >= 19) {
            // Full immersive flags on newer API levels, fewer flags on older ones
            view.setSystemUiVisibility(3846);
        } else {
            if (sdk >= 16) {
                view.setSystemUiVisibility(5);
                return;
            }
            view.setSystemUiVisibility(1);
        }
    }
}
