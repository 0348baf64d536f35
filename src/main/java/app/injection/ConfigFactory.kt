/*
 * Stateless factory object returning a new, default-constructed SettingsConfig on each invocation.
 */
package app.injection

import app.settings2.SettingsConfig

internal object ConfigFactory : () -> SettingsConfig {
    override fun invoke(): SettingsConfig = SettingsConfig()
}
