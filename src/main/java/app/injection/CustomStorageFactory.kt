/*
 * Wraps the container's custom key-value storage value in a new CustomStorage on each invocation.
 */
package app.injection

import customstorage.CustomStorage

internal class CustomStorageFactory(
    private val container: ServiceContainer
) : () -> CustomStorage {

    override fun invoke(): CustomStorage {
        return CustomStorage(container.customKeyValueStorage.value)
    }
}
