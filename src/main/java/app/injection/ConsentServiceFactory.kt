/*
 * Builds a LanguageService in three layers: a LanguageClient over the HTTP client and network
 * resolver, a LanguageRepository wrapping it with the JSON parser, logger, ETag cache storage and
 * network strategy, and the service combining that repository with storage and the logger.
 */
package app.injection

import data.language.LanguageRepository
import languageapi.LanguageClient
import languageservice.LanguageService

internal class ConsentServiceFactory(
    private val container: ServiceContainer
) : () -> LanguageService {

    override fun invoke(): LanguageService {
        val client = LanguageClient(
            container.httpInstance,
            container.networkResolver.value
        )

        val repository = LanguageRepository(
            client,
            container.jsonParserInstance,
            container.logger,
            container.etagCacheStorage.value,
            container.networkStrategy.value
        )

        return LanguageService(
            repository,
            container.storageInstance.value,
            container.logger,
        )
    }
}
