/*
 * Wraps the container's locationRepository, used directly without value, in a new
 * LocationRepository each call.
 */
package app.injection

import location.LocationRepository

internal class LocationRepositoryFactory(
    private val container: ServiceContainer
) : () -> LocationRepository {

    override fun invoke(): LocationRepository {
        return LocationRepository(container.locationRepository)
    }
}
