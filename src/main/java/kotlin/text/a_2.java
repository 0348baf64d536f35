package kotlin.text;

import android.os.Handler;

import java.util.concurrent.RejectedExecutionException;

/**
 * Shared throw helpers that the callers reach through one call each. None of them returns
 * normally.
 */
public final class a_2 {
    private a_2() {
    }

    public static void w(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void j(String message) {
        throw new IllegalStateException(message);
    }

    public static void z(String message) {
        throw new UnsupportedOperationException(message);
    }

    // The handler's looper is quitting, so the posted work can never run.
    public static void h(Handler handler) {
        throw new RejectedExecutionException(handler + " is shutting down");
    }
}
