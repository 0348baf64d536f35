/*
 * Gets the RawHttpClient from LegalLink.provideHttpClient, passing the container's timeout in
 * milliseconds and its dispatcher.
 */
package app.injection

import app.consent.api.RawHttpClient

class HttpClientFactory(
    private val container: ServiceContainer
) : () -> RawHttpClient {
    
    override fun invoke(): RawHttpClient {
        return LegalLink.provideHttpClient(
            timeoutMillis = container.timeoutMillis,
            dispatcher = container.dispatcher
        )
    }
}
