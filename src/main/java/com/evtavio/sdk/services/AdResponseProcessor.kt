package com.evtavio.sdk.services

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.AdResponse
import com.evtavio.sdk.data.responses.AdResponseAdUnit
import com.evtavio.sdk.data.responses.EvtavioAds
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.ApiStatusCodes

import retrofit2.Response

/**
 * Processes ad responses and handles errors.
 *
 * Responsible for:
 * - Processing successful responses
 * - Handling various error codes
 * - Converting API responses to internal models
 * - Logging and error reporting
 */
class AdResponseProcessor(
    private val errorHandler: ErrorHandler,
    private val amDebug: IAMDebug,
) {

    /**
     * Creates an InternalAudioAd from API response data.
     */
    private fun createAudioAd(
        adUnit: AdResponseAdUnit,
        ad: AdResponse,
        isCached: Boolean,
    ): InternalAudioAd {
        // The arguments are positional, so their order must match the InternalAudioAd constructor.
        // Ad fields come first, then the ad unit fields, then isCached.
        return InternalAudioAd(
            ad.id,
            ad.ecpm,
            ad.creative,
            ad.verification,
            ad.trackingEvents,
            ad.features,
            adUnit.id,
            adUnit.placement,
            adUnit.bannerSize,
            isCached
        )
    }

    /**
     * Handles ad request failures based on error codes.
     *
     * Returns appropriate error result and logs the error.
     */
    private fun handleAdRequestFailure(
        errorCode: Int?,
        errorMessage: String?,
        isCached: Boolean,
        adRequestId: String? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        val adRequest: AdRequestResult
        // A null code, as from a caught exception, falls to the else branch.
        when (errorCode) {
            204 -> {
                logAdResult(isCached, "Ad request ended: no ad available.")
                adRequest = AdRequestResult.NO_AD_AVAILABLE
            }

            401 -> {
                logAdResult(
                    isCached,
                    "Ad request failed: authentication error, please check that you have added your asset to the dashboard and your API key is correct."
                )
                adRequest = AdRequestResult.FAILED
            }

            422 -> {
                logAdResult(isCached, "Ad request failed: invalid ad unit.")
                adRequest = AdRequestResult.INVALID_AD_UNIT
            }

            410 -> {
                logAdResult(isCached, "Ad request failed: ad unit not found.")
                adRequest = AdRequestResult.AD_UNIT_NOT_FOUND
            }

            412 -> {
                logAdResult(isCached, "Ad request failed: device not audible, ad request not made.")
                adRequest = AdRequestResult.DEVICE_NOT_AUDIBLE
            }

            429 -> {
                logAdResult(isCached, "Ad request failed: frequency cap reached for this session.")
                adRequest = AdRequestResult.FREQUENCY_CAP_REACHED
            }

            else -> {
                // This branch always uses log rather than print, whatever isCached is. A non-null
                // code outside 400 to 599 is recorded here without adRequestId.
                logAdResult(true, "Ad request failed. Error: $errorMessage")
                if (errorCode != null && errorCode !in 400..<600) {
                    errorHandler.recordError(UnknownError(errorCode, errorMessage))
                }
                adRequest = AdRequestResult.FAILED
            }
        }

        // Record client and server errors other than the ad unit, audibility and frequency cap codes
        if (errorCode != null && errorCode in 400..<600 && errorCode !in listOf(
                410,
                412,
                422,
                429
            )
        ) {
            // The range covers 400 to 599. For example, 401 is recorded once, here, and 429 is
            // never recorded. A code such as 500 also went through the else branch above, but it is
            // recorded only here, with adRequestId.
            errorHandler.recordError(
                UnknownError(errorCode, errorMessage),
                adRequestId = adRequestId
            )
        }

        // A failure never carries an ad list, not even an empty one.
        return Pair(adRequest, null)
    }

    /**
     * Handles successful ad response from the server.
     *
     * Extracts audio ads from the response and returns them.
     */
    private fun handleAdRequestSuccess(
        response: Response<EvtavioAds>,
        isCached: Boolean,
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        val audioAds: MutableList<InternalAudioAd> = mutableListOf()

        // Any other code, including another 2xx, goes through the failure mapping. For example,
        // 204 maps to NO_AD_AVAILABLE.
        if (response.code() == ApiStatusCodes.SUCCESS_CODE) {
            // A null body and an empty ads list are both treated as failure. The success code is
            // passed on, along with the body's id when there is one.
            if (!response.body()?.ads.isNullOrEmpty()) {
                // Every ad in one response shares that response's single adUnit and the request's
                // isCached flag.
                response.body()?.ads?.forEach { ad ->
                    audioAds.add(createAudioAd(response.body()!!.adUnit, ad, isCached))
                }
                amDebug.log("Ad request completed.")
                return Pair(AdRequestResult.FINISHED, audioAds)
            } else {
                return handleAdRequestFailure(
                    response.code(),
                    "response.body()?.ads is null or empty",
                    isCached,
                    response.body()?.id
                )
            }
        } else {
            return handleAdRequestFailure(
                response.code(),
                response.message(),
                isCached
            )
        }
    }

    /**
     * Logs ad result based on whether it's cached or not.
     */
    private fun logAdResult(isCached: Boolean, message: String) {
        // Cached requests use log and uncached requests use print.
        if (isCached) {
            amDebug.log(message)
        } else {
            amDebug.print(message)
        }
    }

    /**
     * Processes ad response and returns appropriate result.
     *
     * Handles both success and error cases with comprehensive error handling.
     *
     * @param resource The API response resource
     * @param isCached Whether this is a cached ad request
     * @return Pair of AdRequestResult and list of InternalAudioAd (null if failed)
     */
    fun processResponse(
        resource: Resource<Response<EvtavioAds>>,
        isCached: Boolean
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Any exception thrown while mapping the response, such as from body()!!, becomes a
        // failure rather than propagating.
        return try {
            // Loading is not a final result here, so it is reported as FAILED without logging.
            when (resource) {
                is Resource.Success -> handleAdRequestSuccess(resource.value, isCached)

                is Resource.Failed -> handleAdRequestFailure(
                    resource.errorType,
                    resource.message,
                    isCached
                )

                is Resource.Loading -> Pair(AdRequestResult.FAILED, null)
            }
        } catch (e: Exception) {
            // With a null code this goes to the else branch, returns FAILED and records no error.
            handleAdRequestFailure(null, e.message, isCached)
        }
    }
}
