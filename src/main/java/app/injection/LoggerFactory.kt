/*
 * Delegates to container.buildLogger with the logger level set in the container's options.
 */
package app.injection

import logging.Logger3

internal class LoggerFactory(private val container: ServiceContainer) : () -> Logger3 {
    override fun invoke() = container.buildLogger(container.options.loggerLevel)
}
