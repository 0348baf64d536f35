/*
 * Contract for loading translations keyed by primary with caller-chosen headers. The result
 * arrives as a SettingsResponse through a Continuation, and the method returns a nullable Object.
 */
package app.translations;

import java.util.Map;

import app.consent.api.SettingsResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TranslationSource {
    @Nullable Object getTranslations(@NotNull String primary,
                                     @NotNull Map<String, String> headers,
                                     @NotNull Continuation<? super SettingsResponse> onSuccess);
}
