/*
 * Creates a UiApplication from the container's cookieInformationService and logger, passing the
 * logger level set in the container's options.
 */
package app.injection

import cookieinformation.UiApplication

class CookieInformationFactory(
    private val container: ServiceContainer
) : () -> UiApplication {
    
    override fun invoke(): UiApplication {
        return UiApplication(
            uis = container.cookieInformationService,
            log = container.logger,
            loggerLevel = container.options.loggerLevel
        )
    }
}
