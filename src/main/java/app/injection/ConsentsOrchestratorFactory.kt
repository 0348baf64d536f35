/*
 * Builds a ConsentsOrchestrator from the container's consents, settings, storage, TCF and
 * additional consent mode services; settingsService and the logger are passed directly, the others
 * through their value properties.
 */
package app.injection

import consentsorchestration.ConsentsOrchestrator

internal class ConsentsOrchestratorFactory(
    private val container: ServiceContainer
) : () -> ConsentsOrchestrator {

    override fun invoke(): ConsentsOrchestrator {
        return ConsentsOrchestrator(
            container.consentsService.value,
            container.settingsInstance.value,
            container.settingsService,
            container.storageInstance.value,
            container.tcfInstance.value,
            container.additionalConsentModeService.value,
            container.logger,
        )
    }
}
