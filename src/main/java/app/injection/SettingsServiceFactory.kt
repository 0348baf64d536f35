/*
 * Builds a ReportingErrorReporter around a ReportingEndpoint made from the network resolver, HTTP
 * client and the user agent provider's appID, adding the settings service, dispatcher and logger.
 */
package app.injection

import consent.reporting.ReportingErrorReporter
import reportingapi.ReportingEndpoint

internal class SettingsServiceFactory(
    private val container: ServiceContainer
) : () -> ReportingErrorReporter {

    override fun invoke(): ReportingErrorReporter {
        val api = ReportingEndpoint(
            container.networkResolver.value,
            container.httpInstance,
            container.userAgentProvider.provide().appID
        )

        return ReportingErrorReporter(
            api,
            container.settingsService,
            container.dispatcher,
            container.logger,
        )
    }
}
