/*
 * Builds a SettingsDataSource backed by two fetchers: an EtagSettingsFetcher over a
 * ConfigApiClient, and a CachedSettingsFetcher over a SettingsApiClient. Both API clients are
 * built from the same HTTP instance and URL resolver value. Both fetchers share the container's
 * JSON parser, logger, etag cache storage and network strategy.
 */
package app.injection

import api.ConfigApiClient
import api.SettingsApiClient
import settingsfetch.CachedSettingsFetcher
import settingsfetch.EtagSettingsFetcher
import settingsdata.SettingsDataSource

class SettingsRepositoryFactory(
    private val container: ServiceContainer
) : () -> SettingsDataSource {
    
    override fun invoke(): SettingsDataSource {
        val settingsApiClient = SettingsApiClient(
            httpInstance = container.httpInstance,
            urls = container.networkResolver.value
        )
        
        val configApiClient = ConfigApiClient(
            httpInstance = container.httpInstance, 
            urls = container.networkResolver.value
        )
        
        // The EtagSettingsFetcher, which holds the config client, goes in as fetcher. The
        // CachedSettingsFetcher, which holds the settings client, goes in as cachedFetcher.
        // Swapping the two clients would point each fetcher at the other API.
        return SettingsDataSource(
            fetcher = EtagSettingsFetcher(
                client = configApiClient,
                jsonParser = container.jsonParserInstance,
                log = container.logger,
                storage = container.etagCacheStorage.value,
                networkStrategy = container.networkStrategy.value
            ),
            cachedFetcher = CachedSettingsFetcher(
                client = settingsApiClient,
                jsonParser = container.jsonParserInstance,
                log = container.logger,
                storage = container.etagCacheStorage.value,
                networkStrategy = container.networkStrategy.value
            )
        )
    }
}
