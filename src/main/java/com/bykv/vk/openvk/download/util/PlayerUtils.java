package com.bykv.vk.openvk.download.util;

import android.os.Build;
import android.view.View;

public class PlayerUtils {
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Formats a duration in milliseconds as "mm:ss".
     */
    public static String formatTime(long j) {
        // Minutes are not wrapped at 60: 125000 ms gives "02:05", 3725000 ms gives "62:05", 0
        // gives "00:00".
        StringBuilder sb = new StringBuilder();
        long j2 = j / 60000;
        // Equals j % 60000, the milliseconds left after whole minutes.
        long j3 = (j % 3600000) % 60000;
        long j4 = j3 / 1000;
        // Zero or negative parts print as "00".
        if (j2 >= 10) {
            sb.append(j2);
        } else if (j2 > 0) {
            sb.append(0);
            sb.append(j2);
        } else {
            sb.append("00");
        }
        sb.append(":");
        if (j4 >= 10) {
            sb.append(j4);
        } else if (j4 > 0) {
            sb.append(0);
            sb.append(j4);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    public static int getProgressPercent(long j, long j2) {
        // For example, 250 of 1000 gives 25; a total of zero or less gives 0, and the result is
        // clamped to 0 to 100.
        int i = j2 > 0 ? (int) ((j * 1.0d) / j2 * 100.0d) : 0;
        if (i < 0) {
            i = 0;
        }
        return i > 100 ? (int) 100 : i;
    }

    public static void setImmersive(View view, boolean z) {
        if (view == null) {
            return;
        }
        int sdk = sdkVersion;
        // True clears every flag; false applies a flag set chosen by API level: 19 and up, 16 to
        // 18, or below 16.
        if (z) {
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
