/*
 * Holds one shared UsercentricsSdkHolder in its companion and caches on it a ConsentService and a
 * RawHttpClient, each built on first request. setInitialValues must come before the first provide,
 * as options is force-unwrapped; new options, a new provider or tearDown drop the cached service
 * so the next provide rebuilds it, and tearDown also discards the holder together with its HTTP
 * client.
 */
package app.injection

import android.content.Context
import app.consent.api.RawHttpClient
import com.usercentrics.sdk.UsercentricsOptions
import dispatch.Dispatcher
import http.HttpClientFactory

class UsercentricsSdkHolder {
    internal var application: ConsentService? = null
    internal var options: UsercentricsOptions? = null
    private var httpClient: RawHttpClient? = null
    private var context: Context? = null

    private fun provide(): ConsentService {
        return application ?: run {
            // The default factory is remembered as the provider once it has been created
            val usercentricsApplicationFactory = provider ?: UsercentricsConsentServiceFactory().also { provider = it }
            val app = usercentricsApplicationFactory.provide(options!!, context)
            application = app
            app
        }
    }

    /**
     * Once a client is cached, later calls return it and ignore their timeoutMillis and dispatcher
     * arguments.
     */
    private fun provideHttpClient(timeoutMillis: Long, dispatcher: Dispatcher): RawHttpClient {
        return httpClient ?: run {
            val factory = HttpClientFactory()
            val client = factory.buildHttpClient(timeoutMillis, dispatcher)
            httpClient = client
            client
        }
    }

    internal fun tearDownApplication(wasInitiatedInternally: Boolean) {
        // runCatching swallows any exception from tearDown, so application is cleared even when
        // teardown fails.
        runCatching { application?.tearDown(wasInitiatedInternally) }
        application = null
    }

    companion object {
        internal var instance: UsercentricsSdkHolder? = null
            private set
        private var provider: ConsentServiceFactory2? = null

        internal val Provider: ConsentServiceFactory2? get() = provider

        internal fun instance(): UsercentricsSdkHolder {
            val current = instance
            if (current != null) return current
            val newHolder = UsercentricsSdkHolder()
            instance = newHolder
            return newHolder
        }

        fun provide(): ConsentService {
            return instance().provide()
        }

        fun provideHttpClient(timeoutMillis: Long, dispatcher: Dispatcher): RawHttpClient {
            return instance().provideHttpClient(timeoutMillis, dispatcher)
        }

        fun setInitialValues(options: UsercentricsOptions, context: Context?) {
            val holder = instance()
            holder.context = context
            // Options compare by equals: a first call with A only stores it; a later B stores B
            // and tears down the app built from A; repeating A changes only context.
            if (holder.options != options) {
                val shouldTearDownApp = holder.options != null
                holder.options = options
                if (shouldTearDownApp) {
                    holder.tearDownApplication(wasInitiatedInternally = false)
                }
            }
        }

        fun setProvider(provider: ConsentServiceFactory2?) {
            Companion.provider = provider
            // Uses instance rather than instance(), so no holder is created when none exists yet.
            instance?.tearDownApplication(wasInitiatedInternally = false)
        }

        fun tearDown(wasInitiatedInternally: Boolean) {
            instance?.tearDownApplication(wasInitiatedInternally)
            instance = null
        }
    }
}
