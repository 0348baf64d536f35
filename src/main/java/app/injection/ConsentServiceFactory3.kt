/*
 * Builds a TcfConsentManager on each invoke. It wraps the container's TCF service in an adapter
 * and combines it with the container's logger, storage, consents, location, settings and
 * dispatcher services.
 */
package app.injection

import app.consent4.TcfConsentManager
import tcfadapter.TcfServiceAdapter
import threading.UpdateEventBus

class ConsentServiceFactory3(
    private val container: ServiceContainer
) : () -> TcfConsentManager {
    
    override fun invoke(): TcfConsentManager {
        val tcfServiceAdapter = TcfServiceAdapter(container.tcfService)
        // A new UpdateEventBus is created on every invoke, so each manager gets its own bus
        // instead of one held by the container.
        val updateEventBus = UpdateEventBus()
        return TcfConsentManager(
            log = container.logger,
            settingsService = container.settingsService,
            storage = container.storageInstance.value,
            cs = container.consentsService.value,
            ls = container.locationService.value,
            acms = container.additionalConsentModeService.value,
            tcfService = tcfServiceAdapter,
            dispatcher = container.dispatcher,
            updateEventBus = updateEventBus,
            settingsOrchestrator = container.settingsOrchestrator.value
        )
    }
}
