/*
 * Fetches the languages available for a language and country, decodes the JSON body into
 * LanguageData, and wraps the list with the parsed location and a load-from-API flag. The request
 * and its headers go through BaseRepository's resolveHttp2 and getApiHeaders.
 */
package data.language

import app.base.BaseRepository
import app.injection.OfflineState
import app.language.service.LanguageService
import app.logging.Logger
import app.network.ApiClient
import app.network.JsonHolder
import app.offline.OfflineStagingCache
import com.usercentrics.sdk.v2.language.data.LanguageData
import data.language.result.LanguagesResult
import kotlinx.serialization.decodeFromString

internal class LanguageRepository(
    private val languageService: LanguageService,
    apiClient: ApiClient,
    logger: Logger,
    offlineStagingCache: OfflineStagingCache,
    offlineState: OfflineState
) : BaseRepository(logger, offlineStagingCache, offlineState), LanguageDataSource {

    override suspend fun fetchAvailableLanguages(
        language: String,
        country: String,
        loadFromApi: Boolean
    ): LanguagesResult {
        // resolveHttp2 receives loadFromApi and the service call as a lambda; its response
        // supplies the body, location and status code used below.
        val response = resolveHttp2(loadFromApi, {
            languageService.getAvailableLanguages(language, country, getApiHeaders())
        })
        // Decoding throws if the body does not match LanguageData.
        val body = JsonHolder.json.decodeFromString<LanguageData>(response.body)
        // The third value is true when the caller asked for API loading or when shouldLoadFromApi
        // accepts the response status code.
        return LanguagesResult(
            body.languagesAvailable,
            response.parseLocation(),
            loadFromApi || shouldLoadFromApi(response.statusCode)
        )
    }

    override val endpointName: String get() = "languages"
}
