/*
 * Declares a store of string values keyed by string, supporting lookup with a caller-supplied
 * fallback, write and delete.
 */
package app.functions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyValueStore {

    void deleteKey(@NotNull String key);

    @Nullable
    String getValue(@NotNull String key,
                    @Nullable String defaultValue);

    void putValue(@NotNull String key,
                  @NotNull String value);

}
