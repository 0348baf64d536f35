/*
 * Releases a pool by calling dispose on it, not close.
 */
package app.lordalio;

import org.jetbrains.annotations.NotNull;

public abstract class PoolUtils {
    public static <T> void close(@NotNull LordaLio lordaLio) {
          lordaLio.dispose();
    }
}
