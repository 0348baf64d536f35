/*
 * Each call makes a fresh SessionTimerFactory and returns the provider it builds around the
 * container's billing lifecycle callback.
 */
package app.injection

import app.session.SessionProvider
import app.session.SessionTimerFactory

internal class BillingSessionProviderFactory(
    private val container: ServiceContainer
) : () -> SessionProvider {
    override fun invoke(): SessionProvider = SessionTimerFactory().provide(container.billingSessionLifecycleCallback)
}
