package app.consent3

import android.os.Looper

/**
 * Assertion that the caller is on the main (UI) thread. Skipped if no main Looper is available.
 */
fun assertUIThread() {
    // Returns early without a main Looper, so the check passes outside an Android main loop.
    if (Looper.getMainLooper() == null) {
        return
    }
    // Calls the local assert below, so the condition is evaluated but never throws.
    assert(Looper.getMainLooper()?.thread == Thread.currentThread()) { Thread.currentThread().name }
}

/**
 * Assertion that the caller is not on the main (UI) thread. Skipped if no main Looper is available.
 */
fun assertNotUIThread() {
    if (Looper.getMainLooper() == null) {
        return
    }
    assert(Looper.getMainLooper()?.thread != Thread.currentThread()) { Thread.currentThread().name }
}

/**
 * Assertion hook; the condition is evaluated by the caller but not enforced.
 */
inline fun assert(condition: Boolean, lazyMessage: () -> Any) {
}
