/*
 * Each call returns a new LocationCacheImpl over the container's location cache and JSON parser.
 */
package app.injection

import locationcache.LocationCacheImpl

internal class LocationCacheFactory(private val container: ServiceContainer) : () -> LocationCacheImpl {
    override fun invoke() = LocationCacheImpl(container.locationCache, container.jsonParserInstance)
}
