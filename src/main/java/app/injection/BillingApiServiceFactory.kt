/*
 * Builds a BillingApiService from the container's billing service and settings orchestrator, both
 * read through their value properties.
 */
package app.injection

import app.session.BillingApiService

internal class BillingApiServiceFactory(
    private val container: ServiceContainer
) : () -> BillingApiService {

    override fun invoke(): BillingApiService {
        return BillingApiService(
            container.billingService.value,
            container.settingsOrchestrator.value,
        )
    }
}
