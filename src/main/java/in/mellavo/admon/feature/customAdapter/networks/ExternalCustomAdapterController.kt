/*
 * Routes custom-adapter events for banner, interstitial and rewarded ads to the matching
 * PSCustomAdapter*AdListener singleton, but only when CustomAdapterController reports the external
 * flow running for that ad type. startExternalWaterFall initializes the network managers, sends an
 * init tracking event and then starts each type's waterfall. Load events bump a per-ad-unit
 * request id and send compare tracking, while later request tracking and shown events go to the
 * same listeners. The class also keeps the last shown network name per ad type, written by
 * setNetworkShown and resetNetworkShown and read by getNetworkShown and sendBannerShowCall.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * The private constructor leaves getInstance as the only way to obtain the shared instance, so the
 * three network-shown fields are shared by all callers.
 */
class ExternalCustomAdapterController private constructor() {

    /**
     * An empty string means no network is recorded for banners; like its two siblings, it is a
     * plain var with no locking.
     */
    private var networkShownForBanner: String = ""

    private var networkShownForInterstitial: String = ""

    private var networkShownForRewarded: String = ""

    /**
     * Sends request tracking for the ad unit through the listener for that ad type and then resets
     * that unit's request data, in that order. Unknown ad types, or types whose external flow is
     * not running, do nothing.
     */
    fun fireRequestTrackingForExternalFlowLogic(adType: Int, adUnitId: String, isAdLoaded: Boolean) {

        val instance = CustomAdapterController.getInstance()

        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {

                if (instance.isExternalFlowRunningForInterstitial()) {
                    val responseTime = PSCustomAdapterInterstitialAdListener.getInstance()
                    // getInstance on the listener can return null, and the safe calls then skip
                    // both tracking and reset.
                    responseTime?.sendRequestTracking(adUnitId, isAdLoaded)
                    responseTime?.resetPsIdRequestData(adUnitId)
                }
            }

            MediationConstants.AD_TYPE_BANNER -> {

                if (instance.isExternalFlowRunningForBanners()) {
                    val responseTime = PSCustomAdapterBannerAdListener.getInstance()
                    responseTime?.sendRequestTracking(adUnitId, isAdLoaded)
                    responseTime?.resetPsIdRequestData(adUnitId)
                }
            }

            MediationConstants.AD_TYPE_REWARDED -> {

                if (instance.isExternalFlowRunningForRewarded()) {
                    val responseTime = PSCustomAdapterRewardedAdListener.getInstance()
                    responseTime?.sendRequestTracking(adUnitId, isAdLoaded)
                    responseTime?.resetPsIdRequestData(adUnitId)
                }
            }
        }
    }

    /**
     *
     * returns actual shown network cpm
     *
     * @param adType
     * @return the shown cpm, or -1.0 when it is not available
     */
    fun getAdShownNetworkCpm(adType: Int): Double {

        // Returns before any per-type check when no external flow is running for the user at all.
        if (!CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) {
            return -1.0
        }

        // Stays -1.0 for an unknown ad type, for a type whose flow is off, or, through the elvis
        // operators below, when the listener is null.
        var cpm = -1.0

        when (adType) {
            MediationConstants.AD_TYPE_BANNER -> {
                if (CustomAdapterController.getInstance().isExternalFlowRunningForBanners()) {
                    cpm = PSCustomAdapterBannerAdListener.getInstance()
                        ?.getShownPlacementCpm(adType) ?: -1.0
                }
            }

            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                if (CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial()) {
                    cpm = PSCustomAdapterInterstitialAdListener.getInstance()
                        ?.getShownPlacementCpm(adType) ?: -1.0
                }
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                if (CustomAdapterController.getInstance().isExternalFlowRunningForRewarded()) {
                    cpm = PSCustomAdapterRewardedAdListener.getInstance()
                        ?.getShownPlacementCpm(adType) ?: -1.0
                }
            }
        }
        return cpm
    }

    fun getCpmForPsPlacementId(placementId: String): Double {

        // the cpm is the second "_"-separated part of the placement id
        val strings = placementId.split("_")
        // Parses the second part: "ps_1.25_x" splits into ["ps", "1.25", "x"] and gives 1.25,
        // while "ps1.25" has one part and gives 0.0.
        if (strings.size >= 2) {
            return try {
                strings[1].toDouble()
            } catch (e: Exception) {
                0.0
            }
        }
        return 0.0
    }

    /**
     *
     * this is an async function with suspend modifier. It should be called inside a coroutine
     *
     * This gets the historic cpm average for the given ad type
     *
     * @return returns the average value multiplied by 1000, or -1.0 when it is not available
     */
    suspend fun getHistoricCpmAverage(adType: Int): Double {

        // -1 is the same value handleAdShownEvent treats as "no ad type", so no lookup is made for
        // it.
        if (adType == -1) {
            return -1.0
        }

        // Apart from adType, every argument to getAvgRevenue is a fixed value.
        var avgCpm = AdmonMediation.getInstance().featureController.historicalClient
            .getAvgRevenue(adType, -1, -1, 5, 25, 0)

        // A zero average counts as "no data" and becomes -1.0; otherwise 0.0025 becomes 2.5.
        // Negative averages are scaled too.
        if (avgCpm != 0.0) {
            avgCpm *= 1000
        } else {
            avgCpm = -1.0
        }

        return avgCpm
    }

    /**
     * Delegates directly to CustomAdapterController, so the count comes from that controller's
     * state, not from this class.
     */
    fun getLoadCountForAdUnit(adUnitId: String): Int {
        return CustomAdapterController.getInstance().getLoadCountForAdUnit(adUnitId)
    }

    /**
     * Returns an empty string both for unknown ad types and when nothing has been recorded for the
     * type.
     */
    fun getNetworkShown(adType: Int): String {
        var adNetwork = ""

        when (adType) {
            MediationConstants.AD_TYPE_BANNER -> {
                adNetwork = networkShownForBanner
            }

            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                adNetwork = networkShownForInterstitial
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                adNetwork = networkShownForRewarded
            }
        }
        return adNetwork
    }

    /**
     * Called when an ad is shown. It resolves the ad type from the unit name and tells that type's
     * listener to incrementAdNotShownAndDestroy with the shown network name. Unknown types (-1)
     * and an empty network name return early. Any exception is wrapped, logged through admonConfig
     * and not rethrown.
     */
    fun handleAdShownEvent(adUnitName: String, networkName: String) {

        try {
            val instance: CustomAdapterController = CustomAdapterController.getInstance()

            if (instance.isAnyExternalFlowLogicRunningForUser()) {

                val adType = MediationUtil.getAdTypeForAdUnitName(adUnitName)

                if (adType == -1) {
                    return
                }

                if (networkName.isEmpty()) {
                    return
                }

                when (adType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> {
                        if (instance.isExternalFlowRunningForInterstitial()) {
                            PSCustomAdapterInterstitialAdListener.getInstance()
                                ?.incrementAdNotShownAndDestroy(networkName)
                        }
                    }

                    MediationConstants.AD_TYPE_BANNER -> {
                        if (instance.isExternalFlowRunningForBanners()) {
                            PSCustomAdapterBannerAdListener.getInstance()
                                ?.incrementAdNotShownAndDestroy(networkName)
                        }
                    }

                    MediationConstants.AD_TYPE_REWARDED -> {
                        if (instance.isExternalFlowRunningForRewarded()) {
                            PSCustomAdapterRewardedAdListener.getInstance()
                                ?.incrementAdNotShownAndDestroy(networkName)
                        }
                    }

                    else -> {
                        // Reached only for an ad type other than -1 and the three handled ones;
                        // such events are logged and otherwise ignored.
                        Logger.d(
                            "Debug:",
                            "mediation log: max: customAdapter: wrong ad type passed in ad shown event: $adType"
                        )
                    }
                }
            }

        } catch (e: Exception) {
            // The prefix names this method, so the logged message shows where the failure came
            // from.
            val runtimeMsg =
                "mediation log: max: customAdapter: external: handleAdShownEvent: error: "
            val exception = Exception(runtimeMsg + e.message)

            val instance = AdmonMediation.getInstance()
            instance.admonConfig.logException(exception)
        }

    }

    /**
     * Handles an ad load request. Nothing happens unless some external flow is running and the ad
     * unit id is non-empty. The request id is then incremented before the per-type compare
     * tracking is sent.
     */
    fun processLoadAdEvent(adUnitId: String, adType: Int) {

        if (CustomAdapterController.getInstance().isAnyExternalFlowLogicRunningForUser()) {

            if (adUnitId.isEmpty()) {
                return
            }

            val instance: CustomAdapterController = CustomAdapterController.getInstance()

            // The increment comes before the per-type check, so the counter advances even for an
            // unknown ad type or a type whose external flow is off.
            CustomAdapterController.getInstance().incRequestIdForAdUnit(adUnitId)

            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {

                    if (instance.isExternalFlowRunningForInterstitial()) {
                        val adKwmeValue =
                            PSCustomAdapterInterstitialAdListener.getInstance()
                        adKwmeValue?.sendRequestCompareTracking(adUnitId)
                    }
                }

                MediationConstants.AD_TYPE_BANNER -> {

                    if (instance.isExternalFlowRunningForBanners()) {
                        val adKwmeValue =
                            PSCustomAdapterBannerAdListener.getInstance()
                        adKwmeValue?.sendRequestCompareTracking(adUnitId)
                    }
                }

                MediationConstants.AD_TYPE_REWARDED -> {

                    if (instance.isExternalFlowRunningForRewarded()) {
                        val adKwmeValue =
                            PSCustomAdapterRewardedAdListener.getInstance()
                        adKwmeValue?.sendRequestCompareTracking(adUnitId)
                    }
                }
            }
        }
    }

    /**
     * Clears the recorded network for the type so getNetworkShown returns an empty string; unknown
     * types are ignored.
     */
    fun resetNetworkShown(adType: Int) {
        when (adType) {
            MediationConstants.AD_TYPE_BANNER -> {
                networkShownForBanner = ""
            }

            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                networkShownForInterstitial = ""
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                networkShownForRewarded = ""
            }
        }
    }

    /**
     * Sends the banner show call when the banner was shown by chartboost
     */
    fun sendBannerShowCall() {

        // The show call is forwarded only when a banner listener exists and the recorded banner
        // network is exactly "chartboost" (case-sensitive). Any exception is logged rather than
        // thrown.
        try {
            val listener: PSCustomAdapterBannerAdListener? =
                PSCustomAdapterBannerAdListener.getInstance()
            if (listener != null) {
                val networkShown = networkShownForBanner
                if (networkShown == "chartboost") {
                    PSCustomAdapterBannerAdListener.getInstance()?.sendBannerShowCall()
                }
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }

    }

    /**
     * Stores the name without validation; passing an empty string has the same effect as
     * resetNetworkShown.
     */
    fun setNetworkShown(adType: Int, network: String) {
        when (adType) {
            MediationConstants.AD_TYPE_BANNER -> {
                networkShownForBanner = network
            }

            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                networkShownForInterstitial = network
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                networkShownForRewarded = network
            }
        }
    }

    /**
     * Runs only when an external flow is running for the user and the custom adapter config is
     * loaded; otherwise it returns without effect.
     */
    fun startExternalWaterFall() {

        val controller: CustomAdapterController = CustomAdapterController.getInstance()

        if (controller.isAnyExternalFlowLogicRunningForUser()
            && controller.getIsCustomAdapterConfigLoaded()
        ) {

            // The nine initialize calls run in this fixed order outside any try block, so an
            // exception from one of them escapes to the caller and skips the tracking and all
            // three waterfalls.
            InMobiAdsManager.initialize()
            VungleAdsManager.initialize()
            UnityAdsManager.initialize()
            FyberAdsManager.initialize()
            IronSourceAdsManager.initialize()
            ChartboostAdsManager.initialize()
            GoogleAdsManager.initialize()
            VerveAdsManager.initialize()
            BidMachineAdsManager.initialize()

            // Sent once every initialize call has returned, whatever their outcome, since no
            // result from them is checked.
            sendCustomAdapterTracking(
                "",
                "init_callback_eca",
                "",
                "success",
                "",
                ""
            )

            // Each ad type gets its own try block, so a failure starting the banner waterfall
            // still lets interstitial and rewarded start. The order is banner, interstitial,
            // rewarded.
            try {

                val bannerListener = PSCustomAdapterBannerAdListener.getInstance()
                val isBannerLogicRunning =
                    controller.isExternalFlowRunningForBanners()

                if (bannerListener != null && isBannerLogicRunning) {
                    Logger.d(
                        "Debug:",
                        "mediation log: max: customAdapter: external: starting waterfall now for banners"
                    )
                    // The listener is non-null here because of the check above, so it is called
                    // directly.
                    bannerListener.startWaterfall(true)
                }

            } catch (e: Exception) {
                val runtimeMsg =
                    "mediation log: max: customAdapter: external: startExternalWaterFall: error: "
                val exception = Exception(runtimeMsg + e.message)

                val instance = AdmonMediation.getInstance()
                instance.admonConfig.logException(exception)
            }

            try {

                val interstitialListener =
                    PSCustomAdapterInterstitialAdListener.getInstance()
                val isInterstitialLogicRunning =
                    controller.isExternalFlowRunningForInterstitial()
                if (interstitialListener != null && isInterstitialLogicRunning) {
                    Logger.d(
                        "Debug:",
                        "mediation log: max: customAdapter: external: starting waterfall now for interstitial"
                    )
                    interstitialListener.startWaterfall(true)
                }

            } catch (e: Exception) {
                val runtimeMsg =
                    "mediation log: max: customAdapter: external: startExternalWaterFall: error: "
                val exception = Exception(runtimeMsg + e.message)

                val instance = AdmonMediation.getInstance()
                instance.admonConfig.logException(exception)
            }

            try {

                val rewardedListener = PSCustomAdapterRewardedAdListener.getInstance()
                val isRewardedLogicRunning = controller.isExternalFlowRunningForRewarded()
                if (rewardedListener != null && isRewardedLogicRunning) {
                    Logger.d(
                        "Debug:",
                        "mediation log: max: customAdapter: external: starting waterfall now for rewarded"
                    )
                    rewardedListener.startWaterfall(true)
                }

            } catch (e: Exception) {
                val runtimeMsg =
                    "mediation log: max: customAdapter: external: startExternalWaterFall: error: "
                val exception = Exception(runtimeMsg + e.message)

                val instance = AdmonMediation.getInstance()
                instance.admonConfig.logException(exception)
            }

        }
    }

    companion object {

        @Volatile
        private var controllerInstance: ExternalCustomAdapterController? = null

        fun getInstance(): ExternalCustomAdapterController {
            // The first read skips the lock once the instance exists; the second read, under the
            // lock, catches an instance created by another thread in the meantime.
            return controllerInstance ?: synchronized(this) {
                controllerInstance ?: ExternalCustomAdapterController().also {
                    controllerInstance = it
                }
            }
        }

        /**
         * Forwards the six values in order to TrackingManager.track under the fixed event name
         * "ps_custom_adapter_external"; in startExternalWaterFall only the second and fourth
         * values are non-empty.
         */
        fun sendCustomAdapterTracking(
            trackP: String,
            trackC: String,
            trackO: String,
            trackF: String,
            trackG: String,
            trackS: String
        ) {

            TrackingManager.getInstance().track(
                "ps_custom_adapter_external",
                trackP,
                trackC,
                trackO,
                trackF,
                trackG,
                trackS
            )
        }
    }

}
