/*
 * Builds an HttpServiceImpl on top of the container's raw HTTP client value and adds the
 * container's user agent provider and dispatcher.
 */
package app.injection

import app.consent.api.HttpServiceImpl

class HttpRequestServiceFactory(
    private val container: ServiceContainer
) : () -> HttpServiceImpl {
    
    override fun invoke(): HttpServiceImpl {
        return HttpServiceImpl(
            httpClient = container.httpClient.value,
            userAgentProvider = container.userAgentProvider, 
            dispatcher = container.dispatcher
        )
    }
}
