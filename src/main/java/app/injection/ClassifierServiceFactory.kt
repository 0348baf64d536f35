/*
 * Builds a PreferenceVariantStore from the container's class locator and custom key-value storage,
 * both read through their value properties.
 */
package app.injection

import consent.ui3.PreferenceVariantStore

internal class ClassifierServiceFactory(
    private val container: ServiceContainer
) : () -> PreferenceVariantStore {

    override fun invoke(): PreferenceVariantStore {
        return PreferenceVariantStore(
            container.classLocator.value,
            container.customKeyValueStorage.value,
        )
    }
}
