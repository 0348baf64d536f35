/*
 * Declares a suspend-style fetch of a settings response keyed by variant slug, controller id and
 * version, with extra request headers supplied by the caller.
 */
package app.network;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.consent.api.SettingsResponse;

public interface SettingsApi {
    @Nullable
    Object getSettings(@NotNull String variantSlug, @NotNull String controllerId, @NotNull String version,
                       @NotNull Map<String, String> extraHeaders, @NotNull Continuation<? super SettingsResponse> continuation);
}
