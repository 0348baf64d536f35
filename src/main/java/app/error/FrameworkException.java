/*
 * A checked exception that carries only an optional message and no cause.
 */
package app.error;

import org.jetbrains.annotations.Nullable;

public final class FrameworkException extends Exception {
    public FrameworkException(@Nullable String message) {
        super(message);
    }
}
