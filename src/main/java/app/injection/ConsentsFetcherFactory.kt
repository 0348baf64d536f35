/*
 * Builds a ConsentsFetcher from two HTTP components, ConsentsApi and ConsentsUploader, plus the
 * dispatcher, logger, storage and settings objects taken from the container.
 */
package app.injection

import consents.ConsentsFetcher
import consentsapi.ConsentsApi
import consentsapi.ConsentsUploader

internal class ConsentsFetcherFactory(
    private val container: ServiceContainer
) : () -> ConsentsFetcher {

    override fun invoke(): ConsentsFetcher {
        // Only ConsentsApi depends on the settings orchestrator; the uploader takes the user agent
        // provider instead.
        val consentsApi = ConsentsApi(
            container.httpInstance,
            container.networkResolver.value,
            container.jsonParserInstance,
            container.settingsOrchestrator.value,
        )

        val consentsUploader = ConsentsUploader(
            container.httpInstance,
            container.networkResolver.value,
            container.jsonParserInstance,
            container.userAgentProvider,
        )

        // settingsService is passed as it is, while settingsInstance and storageInstance are read
        // through value.
        return ConsentsFetcher(
            container.dispatcher,
            container.logger,
            consentsApi,
            consentsUploader,
            container.storageInstance.value,
            container.settingsService,
            container.settingsInstance.value
        )
    }
}
