/*
 * Returns the custom preference storage that the container's storage provider gives for the name
 * usercentrics.
 */
package app.injection

import storage.PreferenceStorage

internal class UsercentricsStorageFactory(
    private val container: ServiceContainer
) : () -> PreferenceStorage {

    override fun invoke(): PreferenceStorage {
        return container.storageProvider.provideCustom("usercentrics")
    }
}
