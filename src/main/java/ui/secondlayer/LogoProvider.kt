/*
 * Yields the custom logo when one is set; otherwise it yields the logo the state builds from the
 * settings' logo URL.
 */
package ui.secondlayer

import app.consent3.LogoData

internal class LogoProvider(
    private val state: SecondLayerState,
) : Function0<LogoData?> {

    override fun invoke(): LogoData? =
        state.customization.customLogo
            ?: state.getLogoFromUrl(state.settings.logoURL)
}
