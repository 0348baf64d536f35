/*
 * Single-method hook that hands off a consent entity string; SettingsReporter implements it with
 * an HTTP call.
 */
package app.config;

import org.jetbrains.annotations.NotNull;

public interface ReportSink {

    void report(@NotNull String consentEntity);

}
