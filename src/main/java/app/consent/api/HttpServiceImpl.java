/*
 * Implements the HTTP service on top of a raw client and merges a User-Agent header into the
 * headers of blocking calls. Blocking GET and POST first assert they are off the UI thread and
 * then call the client directly. Callback GET and POST wrap the call in a request task, hand it to
 * the dispatcher, and route its success or failure to the caller's callbacks. The suspending GET
 * runs its request task inside a coroutine scope tied to the caller's continuation.
 */
package app.consent.api;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import dispatch.Dispatcher;
import app.consent3.ThreadAssertionsKt;
import useragent.UserAgentProvider;
import zm.p0_2;

public final class HttpServiceImpl implements HttpService {

    public final RawHttpClient httpClient;
    public final UserAgentProvider userAgentProvider;
    public final Dispatcher dispatcher;

    public HttpServiceImpl(@NotNull RawHttpClient httpClient, @NotNull UserAgentProvider userAgentProvider, @NotNull Dispatcher dispatcher) {
        this.httpClient = httpClient;
        this.userAgentProvider = userAgentProvider;
        this.dispatcher = dispatcher;
    }

    /** Returns the User-Agent header merged with the given headers; the given ones win. */
    public final Map buildHeaders(Map map) {
        UserAgentProvider userAgentProvider = this.userAgentProvider;
        Pair[] pairs = new Pair[1];
        String key = "User-Agent";
        // The header value is the encoded form of whatever the provider returns.
        String value = userAgentProvider.provide().encode();
        pairs[0] = TuplesKt.to(key, value);
        // The map starts with User-Agent, so a caller entry under the exact same key overwrites
        // it. Keys compare case-sensitively, so "user-agent" is added beside it instead.
        Map allHeaders = MapsKt.mutableMapOf(pairs);
        // A null map yields a map holding only the User-Agent entry.
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                allHeaders.put(entry.getKey(), entry.getValue());
            }
        }
        return allHeaders;
    }

    @Override
    public void get(@NotNull String url, @Nullable Map<String, String> headers, @NotNull Function1<? super SettingsResponse, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onError) {
        // The task receives this service, which gives it access to the client and to buildHeaders.
        GetRequest request = new GetRequest(this, url, headers, null);
        // The handlers attached to the dispatch result forward the response or the error to the
        // caller's functions.
        dispatcher.dispatch(request).onSuccess(new GetSuccessHandler(onSuccess)).onFailure(new GetFailureHandler(onError));
    }

    @Override
    @NotNull
    public SettingsResponse getSync(@NotNull String url, @Nullable Map<String, String> headers) {
        // Checked before any network work so the blocking client call is never started from the UI
        // thread.
        ThreadAssertionsKt.assertNotUIThread();
        return httpClient.get(url, buildHeaders(headers));
    }

    @Override
    @Nullable
    public Object getSync2(@NotNull String url, @Nullable Map<String, String> headers, @NotNull Continuation<? super SettingsResponse> continuation) {
        ThreadAssertionsKt.assertNotUIThread();
        SyncGetRequest block = new SyncGetRequest(this, url, headers, null);
        // The returned value follows the suspend convention: either the response or a marker that
        // the result will come through the continuation.
        return p0_2.coroutineScope(block, continuation);
    }

    @Override
    public void post(@NotNull String url, @NotNull String body, @Nullable Map<String, String> headers, @NotNull Function1<? super String, Unit> onSuccess, @NotNull Function1<? super Throwable, Unit> onError) {
        // Same dispatch pattern as get, but success delivers the response body as a String.
        PostRequest request = new PostRequest(this, url, body, headers, null);
        dispatcher.dispatch(request)
                .onSuccess(new PostSuccessHandler(onSuccess))
                .onFailure(new PostFailureHandler(onError));
    }

    @Override
    @NotNull
    public String postSync(@NotNull String url, @NotNull String body, @Nullable Map<String, String> headers) {
        ThreadAssertionsKt.assertNotUIThread();
        // The client takes url, headers, body, unlike this method's url, body, headers order.
        return httpClient.post(url, buildHeaders(headers), body);
    }
}
