/*
 * Static one-line wrappers around Android calls that newer platform levels added: SDK extension
 * version, window contexts, process exit history, inset animation callbacks and decor fitting.
 */
package io.embrace.android.embracesdk.internal.capture.aei;

import android.app.ActivityManager;
import android.content.Context;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.Window;

import java.util.List;

public abstract class a_2 {
    public static int a() {
        return SdkExtensions.getExtensionVersion(30);
    }

    public static Context b(Context context) {
        return context.createWindowContext(1001, null);
    }

    /**
     * A null package name queries the caller's own package and pid 0 matches every process, while
     * maxReasons caps how many records come back.
     */
    public static List i(ActivityManager am, int maxReasons) {
        return am.getHistoricalProcessExitReasons(null, 0, maxReasons);
    }

    /**
     * This runs the same query for the named package, with the record count fixed at 10.
     */
    public static List j(ActivityManager am, String packageName) {
        return am.getHistoricalProcessExitReasons(packageName, 0, 10);
    }

    /**
     * Passing null detaches any inset animation callback set on the view.
     */
    public static void k(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void l(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
