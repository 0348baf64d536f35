/*
 * Runs the interstitial side of an external ad waterfall. loadAdForPlacement picks a network
 * manager by the placement's network name, starts a load and records the pair in liveRequests, and
 * the vendor callbacks log timing before passing on to the base class's onAdLoaded and
 * onAdLoadFailed. processLoadRequest answers an outside load query by comparing the highest-cpm
 * loaded request with the cpm set for a ps placement id. processDisplayRequest then shows that
 * request and moves it from loadedRequests to currentShownRequest. destroyRequest clears a pair
 * from every tracking collection, and a single shared instance exists only while a flow config is
 * available.
 */
package `in`.mellavo.admon.feature.customAdapter.listener.external

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.ExternalFlowWCConfig
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaInterstitialAdListener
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

/**
 * The interstitial waterfall; PSCustomAdapterRewardedAdListener runs the same logic for rewarded ads (adType 3) over
 * the networks' rewarded calls (load, destroy, show below).
 */
open class PSCustomAdapterInterstitialAdListener protected constructor(
    wfConfig: ExternalFlowWCConfig, adType: Int = MediationConstants.AD_TYPE_INTERSTITIAL
) : PSCustomAdapterAdListener(adType) {

    /**
     * Set only by processDisplayRequest and cleared after hidden or display-failed events, so
     * callbacks from a finished show no longer reach the previous caller.
     */
    protected var interstitialListener: EcaInterstitialAdListener? = null

    init {
        // toMutableList builds a new list, so later edits to currentWFConfig leave the config
        // object's own list unchanged.
        currentWFConfig = wfConfig.interstitialConfig.toMutableList()
    }

    /**
     * Overridable hook whose Boolean result decides, through takeIf in loadAdForPlacement, whether
     * the manager is kept as a live request.
     */
    protected open fun load(network: NetworkInterface, placementInfo: PlacementInfo) = network.loadInterstitialAd(placementInfo)

    /**
     * Overridable hook. A null network is ignored, so destroyRequest can pass its pair's second
     * element straight through.
     */
    protected open fun destroy(network: NetworkInterface?) { network?.destroyInterstitial() }

    /**
     * Overridable hook called by processDisplayRequest with the best loaded request's placement
     * id.
     */
    protected open fun show(network: NetworkInterface, placementId: String) { network.showInterstitialAd(placementId) }

    /* ---------------- DESTROY ---------------- */

    override fun destroyRequest(
        requestInfo: Pair<PlacementInfo, NetworkInterface>,
        sendTracking: Boolean,
        destroyReason: String
    ): Boolean = try {

        if (requestInfo.first == null || requestInfo.second == null) false
        else {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Interstitial: Destroying request: ${requestInfo.first?.placementId}"
            )

            // -1 marks "not measured" when tracking is off, which avoids the memory query when
            // nothing will be reported.
            val memoryBefore = if (sendTracking) getAvailableMemory() else -1L

            // The network ad is destroyed first, and then the pair is dropped from live, loaded
            // and acknowledged sets and any scheduled destroy is cancelled. This keeps a destroyed
            // ad from being picked by getMaxCpmLoadedRequest or counted in processLoadRequest's
            // acknowledged check.
            destroy(requestInfo.second)
            liveRequests.remove(requestInfo)
            loadedRequests.remove(requestInfo)
            cancelScheduledDestroy(requestInfo)
            adUnitsLoadAcknowledged.remove(requestInfo)

            if (sendTracking) {
                val memoryAfter = getAvailableMemory()
                val mappingValue = requestInfo.first?.cpm.toString()
                // Packs both readings into one field as "before@after", for example
                // "812000@845000". With tracking off this line is never reached, so the -1
                // sentinel is not sent.
                val memoryDiff = "$memoryBefore@$memoryAfter"

                CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "ad_flushed",
                    requestInfo.first.networkName,
                    mappingValue, memoryDiff, destroyReason
                )
            }
            // true means the cleanup ran. Any exception on the way returns false after logging, so
            // some collections may already have been updated.
            true
        }
    } catch (e: Exception) {
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: Exception while destroying request: ${e.message}"
        )
        AdmonMediation.getInstance().admonConfig.logException(
            Exception("mediation log: max: customAdapter: external: interstitial: destroyRequest: error: ${e.message}")
        )
        false
    }

    /* ---------------- LOAD ---------------- */

    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            // The network name is matched against exact lowercase strings. Any other value,
            // including a different case, falls to the else branch and nothing is loaded.
            val partner: NetworkInterface? = when (placementInfo.networkName) {

                "inmobi" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to inmobi"
                    )
                    // takeIf keeps the new manager only when load returns true. Otherwise partner
                    // becomes null and the manager is not tracked anywhere.
                    InMobiAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "ironsource" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to IronSource")
                    IronSourceAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "vungle" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to vungle")
                    VungleAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "gam" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to GAM")
                    GoogleAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "fyber" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Fyber")
                    FyberAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "unity" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to unity")
                    UnityAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "verve" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Verve")
                    VerveAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "bidmachine" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to BidMachine")
                    BidMachineAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                "chartboost" -> {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Chartboost")
                    ChartboostAdsManager(currentWFRid).takeIf { load(it, placementInfo) }
                }

                else -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: no valid network name: ${placementInfo.networkName}"
                    )
                    null
                }
            }

            // Only a started load is tracked. Moving the pair on to loadedRequests is left to the
            // base class's onAdLoaded, which is reached through the vendor callbacks below.
            partner?.let {
                liveRequests.add(Pair(placementInfo, it))
            }

        } catch (e: Exception) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: error in sending load request ${e.message}"
            )
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: loadAdForPlacement: error: ${e.message}")
            )
        }
    }

    /* ---------------- VENDOR CALLBACKS ---------------- */

    fun onInterstitialAdLoaded(
        placementId: String,
        requestId: Int,
        loadRequestTime: Long
    ) {
        // Records how long the load took, measured from the time the request was sent, tagged
        // "load_success", before the base class updates its state for this placement.
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            "load_success"
        )
        onAdLoaded(placementId)
    }

    fun onInterstitialAdLoadFailed(
        placementId: String,
        requestId: Int,
        loadRequestTime: Long,
        error: String
    ) {
        // Uses the vendor's error text as the tracking outcome, so failure records carry the
        // network's own reason in place of a fixed label.
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            error
        )
        onAdLoadFailed(placementId)
    }

    fun onInterstitialAdDisplayed(extraInfo: Map<String, String>? = null) {
        try {
            // Nothing is forwarded and onAdDisplayed is not called unless processDisplayRequest
            // has set a listener first.
            interstitialListener?.let { listener ->

                currentShownRequest?.first?.let {
                    ExternalCustomAdapterController.getInstance()
                        .setNetworkShown(adType, it.networkName)
                }

                listener.onInterstitialAdDisplayed(extraInfo)
                onAdDisplayed()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayed: error: ${e.message}")
            )
        }
    }

    fun onInterstitialAdHidden() {
        try {
            interstitialListener?.onInterstitialAdHidden()
            // Cleared before onAdHidden, so a hidden event that repeats after the show has ended
            // reaches nobody.
            interstitialListener = null
            onAdHidden()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdHidden: error: ${e.message}")
            )
        }
    }

    fun onInterstitialAdClicked() {
        try {
            // The listener is kept here, because a click happens during a show and the hidden
            // event still has to be delivered afterwards.
            interstitialListener?.onInterstitialAdClicked()
            onAdClicked()
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdClicked: error: ${e.message}")
            )
        }
    }

    fun onInterstitialAdDisplayFailed(errorCode: Int) {
        try {
            interstitialListener?.onInterstitialAdDisplayFailed(errorCode)
            // Dropped after a failed show, just as after hidden, and the numeric code is passed to
            // the base class as a string.
            interstitialListener = null
            onAdDisplayFailed(errorCode.toString())
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayFailed: error: ${e.message}")
            )
        }
    }

    /* ------------- MAX LOAD REQUEST ------------- */
    fun processLoadRequest(
        interstitialListener: EcaInterstitialAdListener,
        psPlacementId: String,
        maxAdUnitId: String
    ): Boolean {
        return try {
            Logger.d(
                "customAdapter: ",
                "mediation log: customAdapter: external: received load request from max for ps placement id: $psPlacementId"
            )

            // The threshold cpm configured for this ps placement id. A loaded ad must at least
            // match it to be reported as loaded.
            val realCpm = ExternalCustomAdapterController.getInstance()
                .getCpmForPsPlacementId(psPlacementId)

            val bestRequest = getMaxCpmLoadedRequest()
            val bestPlacement = bestRequest?.first

            // No loaded request at all means no fill, and the caller learns this through its
            // listener as well as the false result.
            if (bestRequest == null || bestPlacement == null) {
                interstitialListener.onInterstitialAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_NO_FILL)
                return false
            }

            // Every loaded request has already been acknowledged to an earlier load query. With 2
            // loaded and 2 acknowledged, this query gets no fill.
            if (adUnitsLoadAcknowledged.size >= loadedRequests.size) {
                interstitialListener.onInterstitialAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_NO_FILL)
                return false
            }

            // Ties count as success: a best cpm of 2.0 against a threshold of 2.0 loads, while 1.5
            // against 2.0 reports no fill.
            if (bestPlacement.cpm >= realCpm) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load success: ${bestPlacement.cpm} $realCpm ${bestPlacement.placementId} ${bestPlacement.networkName}"
                )

                // Network extra info is passed on only when it is non-empty. An empty map becomes
                // null for the listener.
                val info = bestRequest.second!!.getExtraInfo()
                if (info.isNotEmpty())
                    interstitialListener.onInterstitialAdLoaded(info)
                else
                    interstitialListener.onInterstitialAdLoaded(null)

                // Counting this pair as acknowledged is what feeds the size check above on later
                // queries.
                adUnitsLoadAcknowledged.add(bestRequest)
                sendLoadMaxSuccessTracking(maxAdUnitId, psPlacementId, bestRequest)
                true
            } else {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load fail: ${bestPlacement.cpm} $realCpm ${bestPlacement.placementId} ${bestPlacement.networkName}"
                )
                interstitialListener.onInterstitialAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_NO_FILL)
                false
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: interstitial: processMaxLoadRequest: error: ${e.message}")
            )
            // Any exception is reported to the caller as an internal error rather than no fill, so
            // the two cases can be told apart.
            interstitialListener.onInterstitialAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_INTERNAL_ERROR)
            false
        }
    }

    /* ------------- MAX DISPLAY REQUEST ------------- */
    fun processDisplayRequest(
        interstitialListener: EcaInterstitialAdListener,
        psPlacementId: String,
        maxAdUnitId: String
    ) {
        // With nothing loaded the caller is told at once, and its listener is not kept.
        if (loadedRequests.isEmpty()) {
            interstitialListener.onInterstitialAdDisplayFailed(-5602)
            return
        }

        val bestRequest = getMaxCpmLoadedRequest()

        // Both the placement and the network must be present, otherwise the display fails with the
        // same code as an empty load list.
        if (bestRequest?.first != null && bestRequest.second != null) {

            // Stored before show is called, so display or failure callbacks that the network fires
            // during show reach this caller.
            this.interstitialListener = interstitialListener

            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: interstitial: display request ${bestRequest.first!!.networkName}"
            )

            bestRequest.second?.let { show(it, bestRequest.first!!.placementId) }
            // The shown request stops being subject to a pending destroy and leaves
            // loadedRequests, so later load or display queries cannot pick the same ad again.
            cancelScheduledDestroy(bestRequest)
            currentShownRequest = bestRequest
            loadedRequests.remove(bestRequest)

            val realCpm = ExternalCustomAdapterController.getInstance()
                .getCpmForPsPlacementId(psPlacementId)
            // The encoded request id for the ad unit is folded into the tracking string below.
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
            interstitialListener.onInterstitialAdDisplayFailed(-5602)
        }
    }

    /* ------------- SINGLETON ------------- */

    companion object {

        /**
         * Volatile so the double-checked creation below publishes a fully built instance to other
         * threads.
         */
        @Volatile
        private var INSTANCE: PSCustomAdapterInterstitialAdListener? = null

        /**
         * Gives Java callers instanceOf() as well as getInstance(). Both run the same config check
         * on every access.
         */
        @get:JvmName("instanceOf")
        val instance: PSCustomAdapterInterstitialAdListener? get() = getInstance()

        fun getInstance(): PSCustomAdapterInterstitialAdListener? {
            return try {
                // The config is fetched on every call. When it is null the log runs, and the
                // second elvis returns null even if an instance was already built.
                val wfConfig = CustomAdapterController.getInstance()
                    .getCustomAdapterExternalFlowWCConfig() ?: run {

                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: getInstance called on null"
                    )
                    null
                } ?: return null

                // Double-checked locking: only the first call with a config builds the instance,
                // and configs passed on later calls are ignored.
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = PSCustomAdapterInterstitialAdListener(wfConfig)
                        }
                    }
                }

                INSTANCE
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: external: interstitial: getInstance: error: ${e.message}")
                )
                // Errors while fetching the config or building the instance are logged, and
                // callers get null, the same result as having no config.
                null
            }
        }
    }
}
