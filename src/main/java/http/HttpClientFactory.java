/*
 * Builds a new raw HTTP client on every call, passing the given timeout and dispatcher straight to
 * the HttpClient constructor.
 */
package http;

import app.consent.api.RawHttpClient;

import org.jetbrains.annotations.NotNull;

import dispatch.Dispatcher;

public final class HttpClientFactory {
   @NotNull
   public final RawHttpClient buildHttpClient(long timeout, @NotNull Dispatcher dispatcher) {
      return new HttpClient(timeout, dispatcher);
   }
}
