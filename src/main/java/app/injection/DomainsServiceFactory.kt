/*
 * Builds a DomainsService for the container's app ID and domain set.
 */
package app.injection

import app.config.DomainsService
import app.consent3.DefaultDomains

internal class DomainsServiceFactory(
    private val container: ServiceContainer
) : () -> DomainsService {

    override fun invoke(): DomainsService {
        // Domains set in the options take precedence; when they are null, DefaultDomains.factory()
        // supplies the set.
        val domains = container.options.domains ?: DefaultDomains.factory()

        return DomainsService(
            container.appId,
            domains
        )
    }
}
