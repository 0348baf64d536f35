/*
 * Implements ReportSink by sending one HTTP GET per report, built from the billing base URL and
 * the fixed appId. No response data is returned to the caller, because completion goes to shared
 * callback singletons.
 */
package app.config;

import androidx.core.provider.b_2;

import app.consent.api.HttpService;

import org.jetbrains.annotations.NotNull;

public final class SettingsReporter implements ReportSink {

    public final HttpService httpService;
    public final ServiceUrls urls;
    public final String appId;

    public SettingsReporter(@NotNull HttpService httpService,
                            @NotNull ServiceUrls urls,
                            @NotNull String appId) {
        this.httpService = httpService;
        this.urls = urls;
        this.appId = appId;
    }

    @Override
    public void report(@NotNull String consentEntity) {
        // The first argument comes from b_2.o, given the billing base URL followed by the appId
        // and settingsId query pieces. The second argument is null, and the success and error
        // handlers are shared INSTANCE objects, so every report uses the same callbacks.
        httpService.get(
                b_2.o(urls.billingBaseUrl(), "?appId=", appId, "&settingsId=", consentEntity),
                null, ReportSuccessCallback.INSTANCE, ReportErrorCallback.INSTANCE);
    }

}
