/*
 * Delegates to the container's storageProvider and returns whatever its provideDefault call
 * yields, without building storage itself.
 */
package app.injection

import storage.PreferenceStorage

class DefaultStorageFactory(
    private val container: ServiceContainer
) : () -> PreferenceStorage {
    
    override fun invoke(): PreferenceStorage {
        return container.storageProvider.provideDefault()
    }
}
