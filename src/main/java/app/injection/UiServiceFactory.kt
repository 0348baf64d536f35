/*
 * Returns a new UiService, built with no arguments, on every invoke.
 */
package app.injection

import uisettings.UiService

class UiServiceFactory : () -> UiService {
    override fun invoke(): UiService = UiService()
}
