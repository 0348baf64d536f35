/*
 * Abstracts where each backend lives, so callers such as SettingsReporter (billing) and
 * TranslationFetcher (cdn) read their base URL from one injected object.
 */
package app.config;

import org.jetbrains.annotations.NotNull;

/**
 * Base URLs of the backend services.
 **/
public interface ServiceUrls {

    @NotNull String billingBaseUrl();
    @NotNull String aggregatorBaseUrl();
    @NotNull String analyticsBaseUrl();
    @NotNull String getConsentsBaseUrl();
    @NotNull String saveConsentsBaseUrl();
    @NotNull String cdnBaseUrl();
}
