/*
 * Builds a TranslationService whose generator ID resolver is layered on a GeneratorIdMapper; the
 * mapper and the resolver both read the same generatorIds value from the container.
 */
package app.injection

import settings.GeneratorIdMapper
import settings.GeneratorIdResolver
import translation.TranslationService

internal class TranslationServiceFactory(
    private val container: ServiceContainer
) : () -> TranslationService {

    override fun invoke(): TranslationService {
        val generatorIdMapper = GeneratorIdMapper(container.generatorIds.value)

        val generatorIdResolver = GeneratorIdResolver(
            container.logger,
            generatorIdMapper,
            container.generatorIds.value
        )

        // Both settingsService and the container's translationService go into the new service,
        // along with the cache bypass provider.
        return TranslationService(
            container.settingsService,
            container.translationService,
            generatorIdResolver,
            container.cacheBypassProvider,
        )
    }
}
