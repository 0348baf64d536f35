/*
 * Builds a TranslationRepository on each invoke by wiring a TranslationFetcher into a
 * TranslationRemoteSource, taking every collaborator from the shared ServiceContainer. The fetcher
 * has to be built first because the remote source takes it as a constructor argument.
 */
package app.injection

import app.translations.TranslationFetcher
import translationremote.TranslationRemoteSource
import translationrepository.TranslationRepository

class ConfigServiceFactory(
    private val container: ServiceContainer
) : () -> TranslationRepository {
    
    override fun invoke(): TranslationRepository {

        val translationFetcher = TranslationFetcher(
            http = container.httpInstance,
            urls = container.networkResolver.value
        )
        
        // The etag cache storage and the network strategy are read through their value properties
        // when this method runs.
        val translationRemoteSource = TranslationRemoteSource(
            fetcher = translationFetcher,
            jsonParser = container.jsonParserInstance,
            log = container.logger,
            localData = container.etagCacheStorage.value,
            networkStrategy = container.networkStrategy.value
        )
        
        return TranslationRepository(remoteSource = translationRemoteSource)
    }
}
