/*
 * Builds a SettingsReporter from the HTTP client and network resolver, plus the appID read from
 * what the user agent provider returns at build time.
 */
package app.injection

import app.config.SettingsReporter

internal class NetworkClientFactory(private val container: ServiceContainer) : () -> SettingsReporter {
    override fun invoke(): SettingsReporter {
        return SettingsReporter(
            container.httpInstance,
            container.networkResolver.value,
            container.userAgentProvider.provide().appID
        )
    }
}
