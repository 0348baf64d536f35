/*
 * Builds a LocationClient from a LocationApi, wrapped by a LocationFetcher that adds the parser,
 * logger, ETag cache storage and network strategy, together with the container's location service.
 */
package app.injection

import app.consent.geo.LocationClient
import locationapi.LocationApi
import locationfetch.LocationFetcher

internal class LocationClientFactory(
    private val container: ServiceContainer
) : () -> LocationClient {

    override fun invoke(): LocationClient {
        val locationApi = LocationApi(
            container.logger,
            container.networkResolver.value,
            container.httpInstance,
        )

        val locationFetcher = LocationFetcher(
            locationApi,
            container.jsonParserInstance,
            container.logger,
            container.etagCacheStorage.value,
            container.networkStrategy.value
        )

        // The client only reaches the API through the fetcher; the API object is not passed to it
        // directly.
        return LocationClient(
            locationFetcher,
            container.locationService.value,
        )
    }
}
