package androidx.compose.runtime.snapshots;

import android.os.HandlerThread;

/**
 * Shared helpers that the callers reach through one call each: a started handler thread and
 * string joins.
 */
public final class a_2 {
    private a_2() {
    }

    // The thread is started, so its looper is ready for a Handler at once.
    public static HandlerThread g(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    public static String n(String first, String second) {
        return first + second;
    }

    public static String p(String first, String separator, String second) {
        return first + separator + second;
    }
}
