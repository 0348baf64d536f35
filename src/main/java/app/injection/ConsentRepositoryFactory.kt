/*
 * Builds a Loader on top of a consent fetch chain: a ConsentApi over the shared HTTP client feeds
 * a ConsentFetcher, which the Loader pairs with storage and the logger.
 */
package app.injection

import app.loading.Loader
import consentapi.ConsentApi
import consentfetch.ConsentFetcher

internal class ConsentRepositoryFactory(private val container: ServiceContainer) : () -> Loader {
    override fun invoke(): Loader {
        val api = ConsentApi(container.httpInstance, container.networkResolver.value)
        val fetcher = ConsentFetcher(
            api,
            container.jsonParserInstance,
            container.logger,
            container.etagCacheStorage.value,
            container.networkStrategy.value
        )
        return Loader(fetcher, container.storageInstance.value, container.logger)
    }
}
