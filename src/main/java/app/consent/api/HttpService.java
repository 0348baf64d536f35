/*
 * Contract for HTTP GET and POST in three styles: asynchronous with success and error callbacks,
 * blocking, and, for GET only, a suspending form that takes a Kotlin continuation.
 */
package app.consent.api;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpService {
    /**
     * Headers may be null; exactly how they combine with defaults is left to the implementation.
     */
    void get(@NotNull String url, @Nullable Map<String, String> headers, @NotNull Function1<? super SettingsResponse, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onError);

    @NotNull
    SettingsResponse getSync(@NotNull String url, @Nullable Map<String, String> headers);

    /**
     * Seen from Java, a suspending call returns either the response itself or the coroutine
     * suspension marker, and in the second case the result arrives later through the continuation.
     */
    @Nullable
    Object getSync2(@NotNull String url, @Nullable Map<String, String> headers, @NotNull Continuation<? super SettingsResponse> continuation);

    void post(@NotNull String url, @NotNull String body, @Nullable Map<String, String> headers, @NotNull Function1<? super String, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onError);

    @NotNull
    String postSync(@NotNull String url, @NotNull String body, @Nullable Map<String, String> headers);
}
