/*
 * Assembles a ConsentFacade on each invoke. It first builds three initial-view resolvers, one each
 * for CCPA, TCF and GDPR, and then passes them into the facade along with services from the
 * container. All three resolvers share the container's logger and storageInstance value. Only the
 * CCPA resolver also receives the container's ccpa consent data.
 */
package app.injection

import app.initialview.CcpaInitialViewResolver
import app.initialview.GdprInitialViewResolver
import app.initialview.TcfInitialViewResolver
import facade.ConsentFacade

class ConsentFacadeFactory(
    private val container: ServiceContainer
) : () -> ConsentFacade {
    
    override fun invoke(): ConsentFacade {
        val ccpaInitialViewResolver = CcpaInitialViewResolver(
            logger = container.logger,
            storage = container.storageInstance.value,
            consentData = container.ccpaInstance.value
        )
        val tcfInitialViewResolver = TcfInitialViewResolver(
            logger = container.logger,
            storage = container.storageInstance.value
        )
        val gdprInitialViewResolver = GdprInitialViewResolver(
            logger = container.logger,
            storage = container.storageInstance.value
        )

        // The CCPA and GDPR resolvers go in under the ccpa and gdpr parameters. The tcf parameter
        // takes the container's TCF instance, and the TCF resolver is passed separately as
        // tcfInitialViewResolver.
        return ConsentFacade(
            provider = container.dataFacadeInstance,
            storage = container.storageInstance.value,
            uiSettings = container.settingsInstance.value,
            ls = container.locationService.value, 
            tcf = container.tcfInstance.value,
            ccpa = ccpaInitialViewResolver,
            tcfInitialViewResolver = tcfInitialViewResolver,
            gdpr = gdprInitialViewResolver,
            settingsOrchestrator = container.settingsOrchestrator.value,
            additionalConsentModeService = container.additionalConsentModeService.value,
            log = container.logger,
        )
    }
}
