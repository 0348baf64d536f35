/*
 * Implements the settings fetch by building a CDN URL from the configured base and endpoint path.
 * It hands that URL, with the caller's headers and continuation unchanged, to the HTTP client's
 * getSync2 and returns its result.
 */
package app.network;

import app.config.ServiceUrls;
import app.consent.api.HttpService;
import app.consent.api.SettingsResponse;
import app.consent3.Endpoints;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingsApiImpl implements SettingsApi {
    public final HttpService client;
    public final ServiceUrls config;

    public SettingsApiImpl(@NotNull HttpService client, @NotNull ServiceUrls config) {
        this.client = client;
        this.config = config;
    }

    @Override
    @Nullable
    public Object getSettings(@NotNull String variantSlug, @NotNull String controllerId, @NotNull String version,
                              @NotNull Map<String, String> extraHeaders, @NotNull Continuation<? super SettingsResponse> continuation) {
        // Segments are joined with single slashes and ".json" is appended, so base B, path P, slug
        // s, id c and version v give B/P/s/c/v.json. A trailing slash on B would produce a double
        // slash.
        String url = this.config.cdnBaseUrl() + '/' + Endpoints.instance.getEndpoint_settingsUrlPath() + '/' + variantSlug + '/' + controllerId + '/' + version + ".json";
        return this.client.getSync2(url, extraHeaders, continuation);
    }
}
