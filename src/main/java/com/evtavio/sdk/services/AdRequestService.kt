package com.evtavio.sdk.services

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

import retrofit2.Response

/**
 * Handles ad request network logic.
 *
 * Responsible for:
 * - Making API calls to fetch ads
 * - Managing URL routing (tracking/non-tracking)
 * - Creating appropriate API clients
 */
class AdRequestService(
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val evtavioSettings: EvtavioSettings,
    private val regulatoryService: IRegulatoryService,
) : ISafeCall {

    /**
     * Checks if COPPA (Children's Online Privacy Protection Act) compliance is required.
     */
    private fun coppaApplies(): Boolean {
        // Either source reporting true is enough. A null from either one counts as not applying.
        return sessionRepository.coppaApplies == true || regulatoryService.getCoppaApplies() == true
    }

    /**
     * Determines the base URL for ad requests based on tracking preferences and COPPA status.
     */
    private fun getAdRequestBaseURL(advertisingId: String): String {
        // Tracking routing needs all three of these: a valid advertising ID, contextual-only
        // signals switched off, and COPPA not applying. Keep this condition identical to
        // getAdRequestPathURL so that the base URL and the path come from the same route.
        return if (evtavioSettings.isAdvertisingIdValid(advertisingId) &&
            !evtavioSettings.onlySendContextualSignals && !coppaApplies()
        ) {
            sessionRepository.baseTrackingURL
        } else {
            sessionRepository.baseNonTrackingURL
        }
    }

    /**
     * Determines the path URL for ad requests based on tracking preferences and COPPA status.
     */
    private fun getAdRequestPathURL(advertisingId: String): String {
        // Evaluated separately from the base URL, with the same condition, so a tracking path is
        // never paired with a non-tracking base.
        return if (evtavioSettings.isAdvertisingIdValid(advertisingId) &&
            !evtavioSettings.onlySendContextualSignals && !coppaApplies()
        ) {
            sessionRepository.pathTrackingURL
        } else {
            sessionRepository.pathNonTrackingURL
        }
    }

    /**
     * Fetches ads from the server.
     *
     * Creates a custom ads API client with dynamic base URL based on
     * tracking preferences, then makes the ad request.
     *
     * @param adRequest The ad request payload
     * @param advertisingId The advertising ID (used for URL routing)
     * @return Resource containing the API response
     */
    suspend fun fetchAds(
        adRequest: EvtavioAdRequest,
        advertisingId: String
    ): Resource<Response<EvtavioAds>> {
        // A new API client is built on every call, so the base URL and timeout are read per
        // request. The coordinator returns early on a null API key before reaching here, and the
        // empty-string fallback only satisfies the non-null parameter.
        return safeApiCall {
            // Create custom ads API client with dynamic base URL
            val adsApi = networkModule.provideAdsApi(
                RemoteDataSource(getAdRequestBaseURL(advertisingId)),
                sessionRepository.requestTimeout
            )

            // Make the ad request
            adsApi.getAd(
                urlPath = getAdRequestPathURL(advertisingId),
                requestPayload = adRequest,
                apiKey = evtavioSettings.apiKey ?: "",
                headers = sessionRepository.headers
            )
        }
    }
}
