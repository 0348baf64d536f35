/*
 * Loads translations from the CDN, using a target formed by a_2.l from the cdn base URL, the
 * primary value and a fixed prefix and suffix. The caller's headers and Continuation are passed
 * through unchanged.
 */
package app.translations;

import java.util.Map;

import app.config.ServiceUrls;

import app.consent.api.HttpService;
import app.consent.api.SettingsResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import androidx.versionedparcelable.a_2;

public final class TranslationFetcher implements TranslationSource {

    public final HttpService httpService;
    public final ServiceUrls urls;

    public TranslationFetcher(@NotNull HttpService httpService,
                              @NotNull ServiceUrls urls) {
        this.httpService = httpService;
        this.urls = urls;
    }


    @Nullable
    @Override
    public Object getTranslations(@NotNull String primary, @NotNull Map<String, String> headers,
                                  @NotNull Continuation<? super SettingsResponse> onSuccess) {
        // The return value of getSync2 is passed back as is, so any result or suspension it
        // produces reaches the caller directly. The SettingsResponse is delivered through the
        // Continuation named onSuccess.
        return this.httpService.getSync2(a_2.l(urls.cdnBaseUrl(), "/translations/translations-", primary, ".json"), headers, onSuccess);
    }
}
