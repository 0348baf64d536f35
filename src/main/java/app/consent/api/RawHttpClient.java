/*
 * Low-level HTTP client that takes fully built headers. It offers blocking GET and POST, plus a
 * callback-based GET that returns a Subscription for disconnecting.
 */
package app.consent.api;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface RawHttpClient {

    @NotNull
    SettingsResponse get(@NotNull String url, @NotNull Map<String, String> headers);

    @NotNull
    Subscription get(@NotNull String url, @NotNull Map<String, String> headers, @NotNull Function1<? super SettingsResponse, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onError);

    @NotNull
    String post(@NotNull String url, @NotNull Map<String, String> headers, @NotNull String body);
}
