/*
 * Declares a suspend-style fetch of a settings response for the given service references under one
 * settings id. The Object return is either that response or the Kotlin suspension marker.
 */
package app.network;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.consent.api.SettingsResponse;

import app.services.ServiceRef;

public interface ServicesApi {
    @Nullable
    Object getServices(@NotNull String settingsId, @NotNull List<ServiceRef> services,
                       @NotNull Map<String, String> headers, @NotNull Continuation<? super SettingsResponse> continuation);
}
