/*
 * Keeps at most one back-press callback, built from the Runnable given at construction, and clears
 * it on unregister.
 */
package unity.android.bridge;

public class BackPressedDispatcher {
    public final Runnable onBackPressed;
    public boolean enabled = true;
    public BackPressedCallback callback = null;

    public BackPressedDispatcher(final Runnable onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    public void registerOnBackPressedCallback() {
        // A second register call keeps the existing callback instead of replacing it.
        if (this.callback != null) return;
        this.callback = new BackPressedCallback(this.onBackPressed);
    }

    public void unregisterOnBackPressedCallback() {
        this.callback = null;
    }
}
