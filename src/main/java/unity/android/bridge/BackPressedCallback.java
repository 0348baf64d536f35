/*
 * Wraps a Runnable so it can be stored as a back-press callback.
 */
package unity.android.bridge;

public final class BackPressedCallback {
    public final Runnable runnable;

    public BackPressedCallback(final Runnable runnable) {
        this.runnable = runnable;
    }
}
