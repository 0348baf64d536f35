/*
 * Turns a failure description into a report request and hands it to the dispatcher, attaching a
 * failure handler for when sending fails. The request and the handler each receive this reporter,
 * and its public final fields are what they can read from it.
 */
package consent.reporting;

import app.consent3.LegalLinkType;
import app.settings2.SettingsRepository;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import logging.Logger3;
import api.ReportEndpoint;
import dispatch.Dispatcher;

public final class ReportingErrorReporter implements ErrorReporter {
    public final ReportEndpoint endpoint;
    public final SettingsRepository scheduler;
    public final Dispatcher dispatcher;
    public final Logger3 logger;

    public ReportingErrorReporter(
        @NotNull ReportEndpoint endpoint,
        @NotNull SettingsRepository scheduler,
        @NotNull Dispatcher dispatcher,
        @NotNull Logger3 logger
    ) {
        this.endpoint = endpoint;
        this.scheduler = scheduler;
        this.dispatcher = dispatcher;
        this.logger = logger;
    }

    @Override
    public void report(@NotNull LegalLinkType linkType, @NotNull String message, @Nullable String technicalDetails) {
        // The technical details pass through unchanged and may be null; the last argument is
        // always null here.
        ReportRequest request = new ReportRequest(this, linkType, message, technicalDetails, null);

        ReportFailureHandler failureHandler = new ReportFailureHandler(this);
        // The handler is attached to whatever dispatch returns, so the dispatch outcome alone
        // decides whether it runs.
        dispatcher.dispatch(request).onFailure(failureHandler);
    }
}
