/*
 * Runs one ad request at a time through a fixed path: it rejects the call when the API key is
 * missing or the device is offline, builds the payload, fetches ads and hands the response to a
 * processor that maps it to a result and a list of ads. The advertising ID comes in through a
 * callback and is kept for later requests. The factory builds the builder, network service and
 * processor around one shared settings object, session repository and regulatory service. It
 * returns the coordinator together with the developer utility it created.
 */
package com.evtavio.sdk.services

import android.content.Context

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.utility.DeveloperUtility
import com.evtavio.sdk.utility.InternetCheckService

/**
 * Coordinates ad requests by delegating to specialized services.
 *
 * This class handles:
 * - Setting advertising ID
 * - Checking prerequisites (API key, network)
 * - Delegating to service layer for actual work
 * - Coordinating request flow
 */
class AdRequestCoordinator(
    private val adRequestService: AdRequestService,
    private val adRequestBuilder: AdRequestBuilder,
    private val adResponseProcessor: AdResponseProcessor,
    private val internetCheckService: InternetCheckService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
) : IAdRequestManager, IAdvertisingIdClientCallback {

    /**
     * Only onAdvertisingIdRetrieve writes this, and each requestAd reads it. Until the callback
     * runs, requests carry the initial value.
     */
    private var advertisingId = ""

    /**
     * Overwrites any earlier ID, so the next request uses the latest one.
     */
    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId
    }

    /**
     * The result is a pair of status and ads, and the list is null on every failure path. For
     * example, a 200 response with an empty ads list goes to the failure handler's else branch and
     * returns FAILED. Because 200 lies outside 400 to 599, it is also recorded as an UnknownError.
     */
    override suspend fun requestAd(
        context: Context,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment?,
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {

        // Prerequisites validation
        if (evtavioSettings.apiKey == null) {
            // Uses print whatever isCached is, unlike the response processor, which logs cached
            // requests instead.
            amDebug.print("Can't request and play ad: API key or bundle ID is missing. Please ensure the initialize function is called.")
            return Pair(AdRequestResult.FAILED, null)
        }

        // Checked after the API key, so a missing key is the reason reported when both fail.
        if (!internetCheckService.isConnected()) {
            amDebug.print("Ad request failed: the internet is not reachable.")
            return Pair(AdRequestResult.FAILED, null)
        }

        // Reached only when both checks pass, so nothing is built or sent otherwise.
        amDebug.log("Ad request started.")

        // Build request
        val evtavioAdRequest = adRequestBuilder.buildAdRequest(
            context,
            advertisingId,
            isTestAds,
            isCached,
            adUnitId,
            moment
        )

        // Make request via service layer
        val response = adRequestService.fetchAds(
            adRequest = evtavioAdRequest,
            advertisingId = advertisingId
        )

        // Process and return response
        return adResponseProcessor.processResponse(response, isCached)
    }

    companion object {
        /**
         * Factory method for creating AdRequestCoordinator with all dependencies.
         *
         * This factory handles the complex initialization of service layer dependencies.
         */
        fun create(
            context: Context,
            networkModule: NetworkModule,
            sessionRepository: SessionRepository,
            evtavioSettings: EvtavioSettings,
            sdkVersion: String,
            deviceId: String?,
            advertisingIdUtility: IAdvertisingIdUtility,
            deviceUtility: IDeviceUtility,
            regulatoryService: IRegulatoryService,
            volumeService: VolumeService,
            frequencyCapService: FrequencyCapService,
            errorHandler: ErrorHandler,
            amDebug: IAMDebug,
            internetCheckService: InternetCheckService
        ): AdRequestCoordinatorResult {
            // Create service layer dependencies
            val adRequestService = AdRequestService(
                networkModule = networkModule,
                sessionRepository = sessionRepository,
                evtavioSettings = evtavioSettings,
                regulatoryService = regulatoryService
            )

            // This single instance goes to the builder and is also returned to the caller, so both
            // share it.
            val developerUtility = DeveloperUtility(context)

            // Shares settings, session repository and regulatory service with adRequestService.
            // The payload and the URL routing therefore read the same COPPA and tracking state.
            val adRequestBuilder = AdRequestBuilder(
                sdkVersion = sdkVersion,
                deviceId = deviceId,
                evtavioSettings = evtavioSettings,
                advertisingIdUtility = advertisingIdUtility,
                deviceUtility = deviceUtility,
                regulatoryService = regulatoryService,
                sessionRepository = sessionRepository,
                volumeService = volumeService,
                frequencyCapService = frequencyCapService,
                developerUtility = developerUtility
            )

            val adResponseProcessor = AdResponseProcessor(
                errorHandler = errorHandler,
                amDebug = amDebug
            )

            // The coordinator's API key check reads the same settings object that fetchAds uses
            // for the apiKey argument.
            val coordinator = AdRequestCoordinator(
                adRequestService = adRequestService,
                adRequestBuilder = adRequestBuilder,
                adResponseProcessor = adResponseProcessor,
                internetCheckService = internetCheckService,
                evtavioSettings = evtavioSettings,
                amDebug = amDebug
            )

            return AdRequestCoordinatorResult(
                coordinator = coordinator,
                developerUtility = developerUtility
            )
        }
    }
}
