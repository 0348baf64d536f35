/*
 * Assembles a BillingService from the container's dispatcher, the value of its storage instance
 * and its billing API.
 */
package app.injection

import billing.BillingService

internal class BillingServiceFactory(
    private val container: ServiceContainer
) : () -> BillingService {

    override fun invoke(): BillingService {
        return BillingService(
            container.dispatcher,
            container.storageInstance.value,
            container.billingApi
        )
    }
}
