package `in`.mellavo.admon.feature.customAdapter.listener.external

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.ExternalFlowWCConfig
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.networks.BidMachineAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.ChartboostAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.FyberAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.GoogleAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.InMobiAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.IronSourceAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.NetworkInterface
import `in`.mellavo.admon.feature.customAdapter.networks.UnityAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VerveAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VungleAdsManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.AndroidDeviceUtil.getAvailableMemory

class PSCustomAdapterRewardedAdListener private constructor(
    wfConfig: ExternalFlowWCConfig
) : PSCustomAdapterAdListener(3) {

    /**
     * This is set in processDisplayRequest and cleared on hide or display failure.
     */
    private var rewardedListener: EcaRewardedAdListener? = null

    init {
        // Only the video part of the flow config is used, and it is fixed once at construction.
        currentWFConfig = wfConfig.videoConfig.toMutableList()
    }

    /* ---------------- DESTROY ---------------- */

    override fun destroyRequest(
        requestInfo: Pair<PlacementInfo, NetworkInterface>,
        sendTracking: Boolean,
        destroyReason: String
    ): Boolean = try {

        // If either half is null, nothing is destroyed or removed and false is returned.
        if (requestInfo.first == null || requestInfo.second == null) false
        else {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Rewarded: Destroying request: ${requestInfo.first?.placementId}"
            )

            // Memory is sampled only when tracking is sent; -1 marks that no sample was taken.
            val memoryBefore = if (sendTracking) getAvailableMemory() else -1L

            // The network object is destroyed first, then the request is dropped from every set,
            // including adUnitsLoadAcknowledged, so the acknowledged count in processLoadRequest
            // stays in step with loadedRequests.
            requestInfo.second?.destroyRewarded()
            liveRequests.remove(requestInfo)
            loadedRequests.remove(requestInfo)
            cancelScheduledDestroy(requestInfo)
            adUnitsLoadAcknowledged.remove(requestInfo)

            if (sendTracking) {
                val memoryAfter = getAvailableMemory()
                val mappingValue = requestInfo.first?.cpm.toString()
                // Sent as "before@after", for example "1024@980".
                val memoryDiff = "$memoryBefore@$memoryAfter"

                CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "ad_flushed",
                    requestInfo.first.networkName,
                    mappingValue, memoryDiff, destroyReason
                )
            }
            true
        }
    } catch (e: Exception) {
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: Exception while destroying request: ${e.message}"
        )
        AdmonMediation.getInstance().admonConfig.logException(
            Exception("mediation log: max: customAdapter: external: rewarded: destroyRequest: error: ${e.message}")
        )
        false
    }

    /* ---------------- LOAD ---------------- */

    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            // Network names match exactly and are case-sensitive. An unknown name yields null, so
            // no live request is added.
            val partner: NetworkInterface? = when (placementInfo.networkName) {

                "inmobi" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to inmobi"
                    )
                    // A new manager is built per load. It is kept only if loadRewardedAd
                    // returns true; otherwise it is dropped and never tracked.
                    InMobiAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "ironsource" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to IronSource")
                    IronSourceAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "vungle" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to vungle")
                    VungleAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "gam" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to GAM")
                    GoogleAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "fyber" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Fyber")
                    FyberAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "unity" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to unity")
                    UnityAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "verve" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Verve")
                    VerveAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "bidmachine" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to BidMachine")
                    BidMachineAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                "chartboost" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Chartboost")
                    ChartboostAdsManager(currentWFRid).takeIf { it.loadRewardedAd(placementInfo) }
                }

                else -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: no valid network name: ${placementInfo.networkName}"
                    )
                    null
                }
            }

            // A request only joins liveRequests here. It moves to the loaded state through
            // onRewardedAdLoaded, not at this point.
            partner?.let {
                liveRequests.add(Pair(placementInfo, it))
            }

        } catch (e: Exception) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: error in sending load request ${e.message}"
            )
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: loadAdForPlacement: error: ${e.message}")
            )
        }
    }

    /* ---------------- VENDOR CALLBACKS ---------------- */

    fun onRewardedAdLoaded(
        placementId: String,
        requestId: Int,
        loadRequestTime: Long
    ) {
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            "load_success"
        )
        onAdLoaded(placementId)
    }

    fun onRewardedAdLoadFailed(
        placementId: String,
        requestId: Int,
        loadRequestTime: Long,
        error: String
    ) {
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            error
        )
        onAdLoadFailed(placementId)
    }

    fun onRewardedAdDisplayed(creativeInfo: Map<String, String>? = null) {
        try {
            rewardedListener?.let { listener ->
                currentShownRequest?.first?.let {
                    ExternalCustomAdapterController.getInstance()
                        .setNetworkShown(3, it.networkName)
                }
                listener.onRewardedAdDisplayed(creativeInfo)
                onAdDisplayed()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayed: error: ${e.message}")
            )
        }
    }

    fun onRewardedAdVideoCompleted() {
        try {
            rewardedListener?.onRewardedAdVideoCompleted()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdVideoCompleted: error: ${e.message}")
            )
        }
    }

    /**
     * The networks report no amount, so the grant is passed on without one.
     */
    fun onUserRewarded() {
        try {
            rewardedListener?.onUserRewarded(null)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onUserRewarded: error: ${e.message}")
            )
        }
    }

    fun onRewardedAdHidden() {
        try {
            rewardedListener?.onRewardedAdHidden()
            rewardedListener = null
            onAdHidden()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdHidden: error: ${e.message}")
            )
        }
    }

    fun onRewardedAdClicked() {
        try {
            rewardedListener?.onRewardedAdClicked()
            onAdClicked()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdClicked: error: ${e.message}")
            )
        }
    }

    fun onRewardedAdDisplayFailed(errorCode: Int) {
        try {
            rewardedListener?.onRewardedAdDisplayFailed(errorCode)
            rewardedListener = null
            onAdDisplayFailed(errorCode.toString())
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayFailed: error: ${e.message}")
            )
        }
    }

    /* ------------- MAX LOAD REQUEST ------------- */
    fun processLoadRequest(
        rewardedListener: EcaRewardedAdListener,
        psPlacementId: String,
        maxAdUnitId: String
    ): Boolean {
        return try {
            Logger.d(
                "customAdapter: ",
                "mediation log: customAdapter: external: received load request from max for ps placement id: $psPlacementId"
            )

            val realCpm = ExternalCustomAdapterController.getInstance()
                .getCpmForPsPlacementId(psPlacementId)

            val bestRequest = getMaxCpmLoadedRequest()
            val bestPlacement = bestRequest?.first

            if (bestRequest == null || bestPlacement == null) {
                rewardedListener.onRewardedAdLoadFailed(204)
                return false
            }

            // The check compares counts, not membership: with two loaded requests and two already
            // acknowledged, a further load request fails with 204 even though a best request
            // exists.
            if (adUnitsLoadAcknowledged.size >= loadedRequests.size) {
                rewardedListener.onRewardedAdLoadFailed(204)
                return false
            }

            // A tie counts as a win: a best cpm of 2.5 against a real cpm of 2.5 reports success
            // to the caller.
            if (bestPlacement.cpm >= realCpm) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load success: ${bestPlacement.cpm} $realCpm ${bestPlacement.placementId} ${bestPlacement.networkName}"
                )

                val info = bestRequest.second!!.getExtraInfo()
                // An empty extra-info map is passed on as null.
                if (info.isNotEmpty())
                    rewardedListener.onRewardedAdLoaded(info)
                else
                    rewardedListener.onRewardedAdLoaded(null)

                // Recorded only after success is reported, so the count check above also covers
                // this request on the next call.
                adUnitsLoadAcknowledged.add(bestRequest)
                sendLoadMaxSuccessTracking(maxAdUnitId, psPlacementId, bestRequest)
                true
            } else {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load fail: ${bestPlacement.cpm} $realCpm ${bestPlacement.placementId} ${bestPlacement.networkName}"
                )
                rewardedListener.onRewardedAdLoadFailed(204)
                false
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: processMaxLoadRequest: error: ${e.message}")
            )
            // Any exception reports -5209 instead of the 204 no-fill code, so the caller can tell
            // the two apart.
            rewardedListener.onRewardedAdLoadFailed(-5209)
            false
        }
    }

    /* ------------- MAX DISPLAY REQUEST ------------- */
    fun processDisplayRequest(
        rewardedListener: EcaRewardedAdListener,
        psPlacementId: String,
        maxAdUnitId: String
    ) {
        // -5602 is reported both when nothing is loaded and when the best request is incomplete.
        if (loadedRequests.isEmpty()) {
            rewardedListener.onRewardedAdDisplayFailed(-5602)
            return
        }

        val bestRequest = getMaxCpmLoadedRequest()

        if (bestRequest?.first != null && bestRequest.second != null) {

            // The listener is stored only when a show is attempted. Vendor display, reward, click and
            // hide callbacks reach the caller through it.
            this.rewardedListener = rewardedListener

            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: rewarded: display request ${bestRequest.first!!.networkName}"
            )

            // The order matters. The scheduled destroy is cancelled so the shown ad is not flushed
            // mid-display, and removing it from loadedRequests keeps it from being offered to a
            // later load or display request.
            bestRequest.second?.showRewardedAd(bestRequest.first!!.placementId)
            cancelScheduledDestroy(bestRequest)
            currentShownRequest = bestRequest
            loadedRequests.remove(bestRequest)

            val realCpm = ExternalCustomAdapterController.getInstance()
                .getCpmForPsPlacementId(psPlacementId)
            val encodedId = getEncodedRequestIdForAdUnit(maxAdUnitId)

            reqTrackS =
                "$maxAdUnitId@$psPlacementId@$encodedId@${bestRequest.first!!.placementId}"
            reqTrackF = "$realCpm@${bestRequest.first!!.cpm}"

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "view_request",
                bestRequest.first!!.networkName,
                "", "", reqTrackS
            )

        } else {
            rewardedListener.onRewardedAdDisplayFailed(-5602)
        }
    }

    /* ------------- SINGLETON ------------- */

    companion object {

        @Volatile
        private var INSTANCE: PSCustomAdapterRewardedAdListener? = null

        @get:JvmName("instanceOf")
        val instance: PSCustomAdapterRewardedAdListener? get() = getInstance()

        /**
         * This returns null while the external flow config is absent. The instance is built on the
         * first call that finds the config, and later calls return that same instance.
         */
        fun getInstance(): PSCustomAdapterRewardedAdListener? {
            return try {
                val wfConfig = CustomAdapterController.getInstance()
                    .getCustomAdapterExternalFlowWCConfig() ?: run {

                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: getInstance called on null"
                    )
                    null
                } ?: return null

                if (INSTANCE == null) {
                    INSTANCE = PSCustomAdapterRewardedAdListener(wfConfig)
                }

                INSTANCE
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: external: rewarded: getInstance: error: ${e.message}")
                )
                null
            }
        }
    }
}
