package app.storage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Adds change listeners on top of KeyValueStorage for the same six value types. Each type has two
 * listener forms that mirror the getters: one takes a default value like the plain getters, and
 * the other has none, like the OrNull getters. Every registration returns a Subscription, which
 * the caller keeps in order to call deactivate when it no longer wants updates.
 */
public interface ObservableStorage extends KeyValueStorage {

    @NotNull
    Subscription addIntListener(@NotNull String key, int defaultValue, @NotNull Function1<? super Integer, Unit> onChanged);

    @NotNull
    Subscription addBooleanListener(@NotNull String key, boolean defaultValue, @NotNull Function1<? super Boolean, Unit> onChanged);

    @NotNull
    Subscription addFloatListener(@NotNull String key, float defaultValue, @NotNull Function1<? super Float, Unit> onChanged);

    @NotNull
    Subscription addDoubleListener(@NotNull String key, double defaultValue, @NotNull Function1<? super Double, Unit> onChanged);

    @NotNull
    Subscription addStringListener(@NotNull String key, @NotNull String defaultValue, @NotNull Function1<? super String, Unit> onChanged);

    @NotNull
    Subscription addLongListener(@NotNull String key, long defaultValue, @NotNull Function1<? super Long, Unit> onChanged);

    @NotNull
    Subscription addIntOrNullListener(@NotNull String key, @NotNull Function1<? super Integer, Unit> onChanged);

    @NotNull
    Subscription addBooleanOrNullListener(@NotNull String key, @NotNull Function1<? super Boolean, Unit> onChanged);

    @NotNull
    Subscription addFloatOrNullListener(@NotNull String key, @NotNull Function1<? super Float, Unit> onChanged);

    @NotNull
    Subscription addDoubleOrNullListener(@NotNull String key, @NotNull Function1<? super Double, Unit> onChanged);

    @NotNull
    Subscription addStringOrNullListener(@NotNull String key, @NotNull Function1<? super String, Unit> onChanged);

    @NotNull
    Subscription addLongOrNullListener(@NotNull String key, @NotNull Function1<? super Long, Unit> onChanged);
}
