/*
 * Passes the entire ServiceContainer, rather than selected services, to a new
 * SettingsOrchestratorImpl.
 */
package app.injection

import orchestration.SettingsOrchestratorImpl

internal class SettingsOrchestratorFactory(private val container: ServiceContainer) : () -> SettingsOrchestratorImpl {
    override fun invoke(): SettingsOrchestratorImpl {
        return SettingsOrchestratorImpl(container)
    }
}
