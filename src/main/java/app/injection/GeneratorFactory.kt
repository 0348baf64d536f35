/*
 * Builds a GeneratorService from the container's settings facade and the value of its generator
 * IDs.
 */
package app.injection

import settings.GeneratorService

internal class GeneratorFactory(
    private val container: ServiceContainer
) : () -> GeneratorService {

    override fun invoke(): GeneratorService {
        return GeneratorService(
            container.settingsFacade,
            container.generatorIds.value
        )
    }
}
