/*
 * Checks banner, interstitial and rewarded ad load and show requests, then hands those that pass
 * to the external listener singleton for each format. Each load method runs its checks in a fixed
 * order: the caller's listener must be present, the controller must report that format's external
 * flow running and the config loaded, the external listener singleton must exist, and both ids
 * must be non-empty. The first check that fails reports an error code to the caller's listener and
 * stops the request. A load that passes is processed by the external listener, and its status is
 * recorded with a timestamp. Show methods skip the controller check. initialize starts the network
 * managers only when the controller allows it.
 */
package `in`.mellavo.admon.feature.customAdapter

import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaEventManagerInterface
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.networks.BidMachineAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.ChartboostAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.FyberAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.GoogleAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.InMobiAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.IronSourceAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.UnityAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VerveAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VungleAdsManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Event manager for Custom Adapter.
 * Delegates ad load and show requests to the external ad listeners when the
 * external flow is running and the custom adapter config is loaded.
 */
class ECAEventManager : EcaEventManagerInterface {

    /**
     * Error codes passed to the caller listeners' failure callbacks. NOT_INITIALIZED covers flow,
     * config or external listener being unavailable on load, and BAD_REQUEST covers missing ids.
     * Show methods use BAD_REQUEST for every failure.
     */
    companion object {
        const val MAX_ADAPTER_ERROR_BAD_REQUEST = -5003
        const val MAX_ADAPTER_ERROR_NOT_INITIALIZED = -5009
    }

    // ##### Init #####

    override fun initialize(activity: Any?): Boolean {
        val controller = CustomAdapterController.getInstance()
        // Both conditions must hold. If any external flow is running but the config is not loaded
        // yet, initialize returns false and no network manager is touched.
        val shouldInitialize = controller.isAnyExternalFlowLogicRunningForUser() && controller.getIsCustomAdapterConfigLoaded()
        
        if (shouldInitialize) {
            // Initialize all network managers
            InMobiAdsManager.initialize()
            // The managers are started one after another in this fixed order. An exception from
            // one of them propagates out of initialize, so the managers after it are not started
            // and true is not returned.
            VungleAdsManager.initialize()
            UnityAdsManager.initialize()
            FyberAdsManager.initialize()
            IronSourceAdsManager.initialize()
            ChartboostAdsManager.initialize()
            GoogleAdsManager.initialize()
            VerveAdsManager.initialize()
            BidMachineAdsManager.initialize()
            // true is returned only after all nine initialize calls have returned.
            return true
        }
        return false
    }

    // ##### Banner #####

    override fun loadAdView(
        bannerEventListener: EcaBannerAdListener?,
        psPlacementId: String?,
        adUnitId: String?
    ) {
        // With no caller listener there is nowhere to report a failure, so the request is only
        // logged and then dropped.
        if (bannerEventListener == null) {
            Logger.d("Debug:", "mediation log: max: customAdapter: external banner: bannerEventListener is NULL, returning")
            return
        }

        Logger.d("Debug:", "mediation log: max: customAdapter: external banner: loadAdViewAd: $psPlacementId")

        val controller = CustomAdapterController.getInstance()
        // The fail reason starts as NOT_INITIALIZED (-5009) and is switched to BAD_REQUEST (-5003)
        // only by the id checks below.
        var adLoadFailReason = MAX_ADAPTER_ERROR_NOT_INITIALIZED
        // Banners use the banner-specific flow check. If either condition is false the request
        // fails with -5009, for example when the flow is running but the config is not yet loaded.
        if (!controller.isExternalFlowRunningForBanners() || !controller.getIsCustomAdapterConfigLoaded()) {
            bannerEventListener.onAdViewAdLoadFailed(adLoadFailReason)
            return
        }

        val externalAdListener = PSCustomAdapterBannerAdListener.getInstance()
        if (externalAdListener == null) {
            bannerEventListener.onAdViewAdLoadFailed(adLoadFailReason)
            return
        }

        // isNullOrEmpty also smart-casts the id to a non-null String for the calls below. For
        // example, psPlacementId "" fails here with -5003 and never reaches the external listener.
        if (psPlacementId.isNullOrEmpty()) {
            adLoadFailReason = MAX_ADAPTER_ERROR_BAD_REQUEST
            bannerEventListener.onAdViewAdLoadFailed(adLoadFailReason)
            return
        }
        
        if (adUnitId.isNullOrEmpty()) {
            adLoadFailReason = MAX_ADAPTER_ERROR_BAD_REQUEST
            bannerEventListener.onAdViewAdLoadFailed(adLoadFailReason)
            return
        }

        // The timestamp is taken before the request is processed, so the recorded time marks when
        // the load started.
        val currentTime = MediationUtil.getCurrentTimestamp()
        // Banners go through processMaxLoadRequest, while interstitial and rewarded use
        // processLoadRequest. The status it returns is only recorded here, not inspected.
        val status = externalAdListener.processMaxLoadRequest(bannerEventListener, psPlacementId, adUnitId)
        // A status is recorded per adUnitId and psPlacementId only for requests that passed every
        // check. Rejected requests leave no entry.
        externalAdListener.appendPsIdLoadStatus(adUnitId, psPlacementId, status, currentTime)
    }

    // ##### Interstitial #####

    override fun loadInterstitialAd(
        interstitialEventListener: EcaInterstitialAdListener?,
        psPlacementId: String?,
        adUnitId: String?
    ) {
        if (interstitialEventListener == null) {
            Logger.d("Debug:", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning")
            return
        }

        Logger.d("Debug:", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: $psPlacementId")

        val controller = CustomAdapterController.getInstance()
        // The checks run in the same order as for banners but use the interstitial flow flag. The
        // error constants are passed directly instead of through a variable.
        if (!controller.isExternalFlowRunningForInterstitial() || !controller.getIsCustomAdapterConfigLoaded()) {
            interstitialEventListener.onInterstitialAdLoadFailed(MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val externalAdListener = PSCustomAdapterInterstitialAdListener.getInstance()
        if (externalAdListener == null) {
            interstitialEventListener.onInterstitialAdLoadFailed(MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        if (psPlacementId.isNullOrEmpty()) {
            interstitialEventListener.onInterstitialAdLoadFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }
        
        if (adUnitId.isNullOrEmpty()) {
            interstitialEventListener.onInterstitialAdLoadFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        val currentTime = MediationUtil.getCurrentTimestamp()
        // The status comes back from the external listener and is appended together with the
        // timestamp captured just before the call.
        val status = externalAdListener.processLoadRequest(interstitialEventListener, psPlacementId, adUnitId)
        externalAdListener.appendPsIdLoadStatus(adUnitId, psPlacementId, status, currentTime)
    }

    // ##### Rewarded #####

    override fun loadRewardedAd(
        rewardedEventListener: EcaRewardedAdListener?,
        psPlacementId: String?,
        adUnitId: String?
    ) {
        if (rewardedEventListener == null) {
            Logger.d("Debug:", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning")
            return
        }

        Logger.d("Debug:", "mediation log: max: customAdapter: external rewarded: loadRewardedAd: $psPlacementId")

        val controller = CustomAdapterController.getInstance()
        // The rewarded load mirrors the interstitial path, using the rewarded flow flag for its
        // gate.
        if (!controller.isExternalFlowRunningForRewarded() || !controller.getIsCustomAdapterConfigLoaded()) {
            rewardedEventListener.onRewardedAdLoadFailed(MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val externalAdListener = PSCustomAdapterRewardedAdListener.getInstance()
        if (externalAdListener == null) {
            rewardedEventListener.onRewardedAdLoadFailed(MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        if (psPlacementId.isNullOrEmpty()) {
            rewardedEventListener.onRewardedAdLoadFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }
        
        if (adUnitId.isNullOrEmpty()) {
            rewardedEventListener.onRewardedAdLoadFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        val currentTime = MediationUtil.getCurrentTimestamp()
        // Processing and status recording follow the same order as the other formats: take the
        // timestamp, process the request, then append the status.
        val status = externalAdListener.processLoadRequest(rewardedEventListener, psPlacementId, adUnitId)
        externalAdListener.appendPsIdLoadStatus(adUnitId, psPlacementId, status, currentTime)
    }

    // ##### Show #####

    override fun showInterstitialAd(
        interstitialEventListener: EcaInterstitialAdListener?,
        psPlacementId: String?,
        adUnitId: String?
    ) {
        if (interstitialEventListener == null) {
            Logger.d("Debug:", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning")
            return
        }

        Logger.d("Debug:", "mediation log: max: customAdapter: external: interstitial: showInterstitialAd: $psPlacementId")

        // Show does not consult the controller. A missing external listener is reported as
        // BAD_REQUEST here, while the load path reports it as NOT_INITIALIZED.
        val externalAdListener = PSCustomAdapterInterstitialAdListener.getInstance()
        if (externalAdListener == null) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        if (psPlacementId.isNullOrEmpty()) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }
        
        if (adUnitId.isNullOrEmpty()) {
            interstitialEventListener.onInterstitialAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        // Display requests record no load status and pass no timestamp.
        externalAdListener.processDisplayRequest(interstitialEventListener, psPlacementId, adUnitId)
    }

    /**
     * This mirrors showInterstitialAd with rewarded types: no controller gate, and every failure
     * is reported through onRewardedAdDisplayFailed with -5003.
     */
    override fun showRewardedAd(
        rewardedEventListener: EcaRewardedAdListener?,
        psPlacementId: String?,
        adUnitId: String?
    ) {
        if (rewardedEventListener == null) {
            Logger.d("Debug:", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning")
            return
        }

        Logger.d("Debug:", "mediation log: max: customAdapter: external rewarded: showRewardedAd: $psPlacementId")

        val externalAdListener = PSCustomAdapterRewardedAdListener.getInstance()
        if (externalAdListener == null) {
            rewardedEventListener.onRewardedAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        if (psPlacementId.isNullOrEmpty()) {
            rewardedEventListener.onRewardedAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }
        
        if (adUnitId.isNullOrEmpty()) {
            rewardedEventListener.onRewardedAdDisplayFailed(MAX_ADAPTER_ERROR_BAD_REQUEST)
            return
        }

        // Only requests with a listener, an external listener instance and two non-empty ids reach
        // this call.
        externalAdListener.processDisplayRequest(rewardedEventListener, psPlacementId, adUnitId)
    }
}
