/*
 * Wires a SettingsLoader from two parallel fetch chains, one for settings and one for services,
 * each an API client wrapped by its own fetcher.
 */
package app.injection

import app.network.ServicesApi
import app.network.SettingsApiImpl
import app.settings2.SettingsLoader
import settingsfetch.ServicesFetcher
import settingsfetch.SettingsFetcher

internal class CacheBypassFactory(private val container: ServiceContainer) : () -> SettingsLoader {
    override fun invoke(): SettingsLoader {
        val settingsApi = SettingsApiImpl(
            container.httpInstance,
            container.networkResolver.value
        )

        // Both fetchers receive the same container JSON parser, logger, ETag cache storage value
        // and network strategy value, so they are set up in the same way.
        val settingsFetcher = SettingsFetcher(
            settingsApi,
            container.jsonParserInstance,
            container.logger,
            container.etagCacheStorage.value,
            container.networkStrategy.value
        )

        val servicesApi = ServicesApi(
            container.logger,
            container.networkResolver.value,
            container.httpInstance
        )

        val servicesFetcher = ServicesFetcher(
            servicesApi,
            container.jsonParserInstance,
            container.logger,
            container.etagCacheStorage.value,
            container.networkStrategy.value
        )

        // The cache bypass provider goes to the loader itself rather than to either fetcher.
        return SettingsLoader(
            settingsFetcher,
            servicesFetcher,
            container.cacheBypassProvider
        )
    }
}
