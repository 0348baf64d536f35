package app.storage;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Getters with a default never return null for strings, since getString is NotNull.
 */
public interface KeyValueStorage {
    int getInt(@NotNull String key, int defaultValue);

    boolean getBoolean(@NotNull String key, boolean defaultValue);

    float getFloat(@NotNull String key, float defaultValue);

    double getDouble(@NotNull String key, double defaultValue);

    @NotNull String getString(@NotNull String key, @NotNull String defaultValue);

    long getLong(@NotNull String key, long defaultValue);

    @Nullable Integer getIntOrNull(@NotNull String key);

    @Nullable Boolean getBooleanOrNull(@NotNull String key);

    @Nullable Float getFloatOrNull(@NotNull String key);

    @Nullable Double getDoubleOrNull(@NotNull String key);

    /**
     * OrNull getters are the way to tell an absent key from a stored value.
     */
    @Nullable String getStringOrNull(@NotNull String key);

    @Nullable Long getLongOrNull(@NotNull String key);

    @NotNull
    Set<String> getKeys();

    void putInt(@NotNull String key, int value);

    void putBoolean(@NotNull String key, boolean value);

    void putFloat(@NotNull String key, float value);

    void putDouble(@NotNull String key, double value);

    /**
     * Null cannot be stored through putString; use remove to make a key absent.
     */
    void putString(@NotNull String key, @NotNull String value);

    void putLong(@NotNull String key, long value);

    void clear();

    // Check if a key exists
    boolean hasKey(@NotNull String key);

    // Remove a specific key
    void remove(@NotNull String key);

    // Get the number of entries
    int getSize();
}
