/*
 * Builds a FileCacheService over the container's file storage value and passes in the container's
 * dispatcher.
 */
package app.injection

import cache.FileCacheService

class FileCacheServiceFactory(
    private val container: ServiceContainer
) : () -> FileCacheService {
    
    override fun invoke(): FileCacheService {
        return FileCacheService(
            fs = container.fileStorage.value,
            dispatcher = container.dispatcher
        )
    }
}
