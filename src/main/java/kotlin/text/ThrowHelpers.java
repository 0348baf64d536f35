package kotlin.text;

import android.os.Handler;

import java.util.concurrent.RejectedExecutionException;

/**
 * Shared throw helpers that the callers reach through one call each. None of them returns
 * normally.
 */
public final class ThrowHelpers {
    private ThrowHelpers() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void unsupportedOperation(String message) {
        throw new UnsupportedOperationException(message);
    }

    // The handler's looper is quitting, so the posted work can never run.
    public static void rejectedExecution(Handler handler) {
        throw new RejectedExecutionException(handler + " is shutting down");
    }
}
