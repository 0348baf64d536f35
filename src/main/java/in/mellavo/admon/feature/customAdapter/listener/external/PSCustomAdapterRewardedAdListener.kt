/*
 * Control enters through processLoadRequest or processDisplayRequest, which wrap the caller's
 * rewarded listener and hand it to the parent's waterfall. The parent then calls the overridden
 * load, show and destroy hooks. Network callbacks come back through the onRewarded* methods into
 * the parent's interstitial handlers. The video-completed and reward events skip the parent. They
 * reach the game only while the parent's interstitialListener holds a RewardedEvents. One instance
 * is shared by all callers; it is created on the first access that finds the external flow config.
 */
package `in`.mellavo.admon.feature.customAdapter.listener.external

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.ExternalFlowWCConfig
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.networks.NetworkInterface
import `in`.mellavo.admon.util.Logger

/**
 * The rewarded waterfall: the interstitial listener's logic over the networks' rewarded calls, with the caller's
 * rewarded listener behind the interstitial callbacks, plus the video-completed and reward callbacks.
 */
class PSCustomAdapterRewardedAdListener private constructor(
    wfConfig: ExternalFlowWCConfig
) : PSCustomAdapterInterstitialAdListener(wfConfig, MediationConstants.AD_TYPE_REWARDED) {

    /**
     * This runs after the parent constructor, so it overwrites whatever list the parent set.
     * toMutableList makes a separate list, so currentWFConfig and the config's videoConfig can
     * change independently.
     */
    init {
        // Only the video part of the flow config is used, and it is fixed once at construction.
        currentWFConfig = wfConfig.videoConfig.toMutableList()
    }

    /**
     * This is the hook the parent waterfall calls for each network it tries; here it requests a
     * rewarded ad instead of an interstitial.
     */
    override fun load(network: NetworkInterface, placementInfo: PlacementInfo) = network.loadRewardedAd(placementInfo)

    /**
     * A null network is ignored.
     */
    override fun destroy(network: NetworkInterface?) { network?.destroyRewarded() }

    override fun show(network: NetworkInterface, placementId: String) { network.showRewardedAd(placementId) }

    /** The caller's rewarded listener, called where the shared code calls an interstitial listener. */
    private class RewardedEvents(val rewarded: EcaRewardedAdListener) : EcaInterstitialAdListener {
        /**
         * Each override maps one interstitial event to its rewarded counterpart, passing the same
         * argument through.
         */
        override fun onInterstitialAdLoaded(extraInfo: Map<String, String>?) = rewarded.onRewardedAdLoaded(extraInfo)
        override fun onInterstitialAdLoadFailed(errorCode: Int) = rewarded.onRewardedAdLoadFailed(errorCode)
        override fun onInterstitialAdDisplayed(extraInfo: Map<String, String>?) = rewarded.onRewardedAdDisplayed(extraInfo)
        override fun onInterstitialAdDisplayFailed(errorCode: Int) = rewarded.onRewardedAdDisplayFailed(errorCode)
        override fun onInterstitialAdClicked() = rewarded.onRewardedAdClicked()
        override fun onInterstitialAdHidden() = rewarded.onRewardedAdHidden()
    }

    /* ---------------- VENDOR CALLBACKS ---------------- */

    fun onRewardedAdLoaded(placementId: String, requestId: Int, loadRequestTime: Long) =
        onInterstitialAdLoaded(placementId, requestId, loadRequestTime)

    fun onRewardedAdLoadFailed(placementId: String, requestId: Int, loadRequestTime: Long, error: String) =
        onInterstitialAdLoadFailed(placementId, requestId, loadRequestTime, error)

    /**
     * extraInfo defaults to null, so a vendor with no extra data can call it without arguments.
     */
    fun onRewardedAdDisplayed(extraInfo: Map<String, String>? = null) = onInterstitialAdDisplayed(extraInfo)

    fun onRewardedAdHidden() = onInterstitialAdHidden()

    fun onRewardedAdClicked() = onInterstitialAdClicked()

    fun onRewardedAdDisplayFailed(errorCode: Int) = onInterstitialAdDisplayFailed(errorCode)

    /**
     * The wrapper is reached through the parent's interstitialListener; if that is null or not a
     * RewardedEvents, the event is dropped without notice.
     */
    fun onRewardedAdVideoCompleted() {
        // An exception from the game's listener is logged and not rethrown, so the vendor's
        // callback returns normally.
        try {
            (interstitialListener as? RewardedEvents)?.rewarded?.onRewardedAdVideoCompleted()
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
        // Same route and same silent drop as onRewardedAdVideoCompleted.
        try {
            (interstitialListener as? RewardedEvents)?.rewarded?.onUserRewarded(null)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: onUserRewarded: error: ${e.message}")
            )
        }
    }

    /* ------------- MAX LOAD AND DISPLAY REQUESTS ------------- */

    fun processLoadRequest(rewardedListener: EcaRewardedAdListener, psPlacementId: String, maxAdUnitId: String): Boolean =
        processLoadRequest(RewardedEvents(rewardedListener), psPlacementId, maxAdUnitId)

    /**
     * The listener is wrapped the same way as in processLoadRequest, so display-time callbacks
     * reach the same rewarded methods.
     */
    fun processDisplayRequest(rewardedListener: EcaRewardedAdListener, psPlacementId: String, maxAdUnitId: String) =
        processDisplayRequest(RewardedEvents(rewardedListener), psPlacementId, maxAdUnitId)

    /* ------------- SINGLETON ------------- */

    companion object {

        // Volatile, so the unlocked first read in getInstance sees an instance published by
        // another thread.
        @Volatile
        private var INSTANCE: PSCustomAdapterRewardedAdListener? = null

        // Java reaches this property as instanceOf(). Every read goes through getInstance, so a
        // read can build the instance or return null.
        @get:JvmName("instanceOf")
        val instance: PSCustomAdapterRewardedAdListener? get() = getInstance()

        /**
         * Null while the external flow config is absent; built on the first call that finds it, then kept.
         */
        fun getInstance(): PSCustomAdapterRewardedAdListener? = try {
            // This is double-checked locking: INSTANCE is read without the lock first, then again
            // inside it, so two racing threads build only one instance. The config is used only on
            // that first build; later calls with another config object get the existing instance.
            CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig()
                ?.let { config -> INSTANCE ?: synchronized(this) { INSTANCE ?: PSCustomAdapterRewardedAdListener(config).also { INSTANCE = it } } }
                ?: run {
                    // This is logged at debug level only; every caller must handle the null.
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: getInstance called on null")
                    null
                }
        } catch (e: Exception) {
            // Any exception, including one from CustomAdapterController, yields null instead of
            // propagating.
            AdmonMediation.getInstance().admonConfig.logException(
                Exception("mediation log: max: customAdapter: external: rewarded: getInstance: error: ${e.message}")
            )
            null
        }
    }
}
