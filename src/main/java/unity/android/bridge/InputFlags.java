/*
 * Per-instance input flags start unlocked, unfocused, enabled and not pending; static initialized
 * is shared by all instances.
 */
package unity.android.bridge;

public final class InputFlags {
    public static boolean initialized;
    public boolean isLocked = false;
    public boolean isFocused = false;
    public boolean isEnabled = true;
    public boolean isPending = false;

    public InputFlags() {
    }
}
