/*
 * Adapts the BidMachine SDK to the mediation's NetworkInterface for banner, interstitial and
 * rewarded ads. The public load, show and destroy methods check the format's external listener,
 * the shared initialization flag, the placement and the current activity, then post the real work
 * to the UI thread with runOnUiThread. The private run* methods create a fresh SDK ad object,
 * attach an inner listener and load a request built with an optional price floor and the current
 * privacy settings. The inner listeners store the loaded ad, timestamps and creative id, then
 * forward events to the singleton external listeners. After a format's destroy method nulls its
 * listener field, later loads of that format return false and its callbacks go nowhere.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.os.Bundle
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.InitializationCallback
import io.bidmachine.PriceFloorParams
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerSize
import io.bidmachine.banner.BannerView
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance handles one waterfall request id and holds at most one ad object per format; the
 * SDK initialization state lives in the companion and is shared by all instances.
 */
class BidMachineAdsManager(
    private val currentWFRid: Int
) : NetworkInterface {

    companion object {

        /**
         * Set to true as soon as a caller claims initialization, cleared again when configuration
         * is missing, and set again by the SDK success callback; loads and shows check it.
         */
        private val initialized = AtomicBoolean(false)

        /**
         * Returns quietly when there is no activity, and compareAndSet lets only the first of
         * several concurrent callers go on. The flag is cleared when the config or source id is
         * missing, so a later call can try again. Any exception is reported rather than thrown to
         * the caller.
         */
        fun initialize() {
            try {
                val activity: Activity = AdmonMediationSettings.getInstance().activity ?: return
                if (!initialized.compareAndSet(false, true)) return
                val customAdapterAppIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig()
                if (customAdapterAppIdConfig == null) {
                    initialized.set(false)
                    return
                }
                val sourceId = customAdapterAppIdConfig.bidMachineSourceId
                if (sourceId.isNullOrEmpty()) {
                    // A missing or empty source id is tracked as a failed init with the reason
                    // no_source_id before giving up.
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "bidmachine", "fail", "no_source_id", "")
                    initialized.set(false)
                    return
                }

                // The SDK start is posted to the UI thread, so this method returns before
                // BidMachine has finished initializing.
                activity.runOnUiThread(Runnable { initialize(activity, sourceId) })
            } catch (e: Exception) {
                AdmonMediation.reportException(e)
            }
        }

        /**
         * Runs on the UI thread and passes the application context, not the activity, to the SDK.
         * Logging is turned on and test mode off before initialize is called. Only success is
         * handled; the callback logs it, sends success tracking and sets the flag.
         */
        fun initialize(activity: Activity, sourceId: String) {
            BidMachine.setLoggingEnabled(true)
            BidMachine.setTestMode(false)
            BidMachine.initialize(activity.applicationContext, sourceId, object : InitializationCallback {
                override fun onInitialized() {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: BidMachine: init success")
                    ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "bidmachine", "success", "", "")
                    initialized.set(true)
                }
            })
        }
    }

    /**
     * The current SDK ad object for each format; each is replaced on every load and set to null by
     * the matching runDestroy method.
     */
    private var mAdViewAd: BannerView? = null
    private var mInterstitialAd: InterstitialAd? = null
    private var mRewardedAd: RewardedAd? = null

    /**
     * The listener fields are volatile because the destroy methods null them on the calling thread
     * while UI-thread callbacks read them; a null field makes loads return false and drops events.
     */
    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener? = PSCustomAdapterBannerAdListener.getInstance()

    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? = PSCustomAdapterInterstitialAdListener.getInstance()

    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = PSCustomAdapterRewardedAdListener.getInstance()

    /**
     * Holds the creative id of the most recently loaded ad, whatever its format, or null when that
     * ad had no valid creative id.
     */
    private var extraBundle: Bundle? = null
    /**
     * A copy of the waterfall request id, passed back in every load success and failure callback.
     */
    private val requestId = currentWFRid
    private var loadRequestTime: Long = 0L
    override fun getLoadRequestTime(): Long = loadRequestTime
    private var loadSuccessTime: Long = 0L
    override fun getLoadSuccessTime(): Long = loadSuccessTime
    /**
     * Only ever incremented here; the count is read by the caller through getNotShowCount.
     */
    private var notShowCount: Int = 0
    override fun getNotShowCount(): Int = notShowCount

    // Set once the rewarded ad reports a reward; reported to the listener when the ad closes.
    private var hasGrantedReward = false

    /**
     * Returns the SDK BannerView for the host to place in its layout, or null when no banner is
     * loaded.
     */
    override fun getBannerView(): Any? = mAdViewAd

    /**
     * Copies only entries whose value Bundle.getString can read as a string; with no bundle the
     * result is an empty map.
     */
    override fun getExtraInfo(): Map<String, String> {
            val bundle = extraBundle ?: return emptyMap()
            val extraInfo = mutableMapOf<String, String>()
            bundle.keySet().forEach { key ->
                bundle.getString(key)?.let { extraInfo[key] = it }
            }
            return extraInfo
        }

    /**
     * Returns the winning auction price of the ad for the given format, or -1.0 when that ad, its
     * auction result or the format is missing. For example, a loaded interstitial that won at 2.4
     * gives 2.4 for AD_TYPE_INTERSTITIAL.
     */
    override fun getActualShownCpm(adType: Int): Double {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> mInterstitialAd?.auctionResult?.price ?: -1.0
            MediationConstants.AD_TYPE_BANNER -> mAdViewAd?.auctionResult?.price ?: -1.0
            MediationConstants.AD_TYPE_REWARDED -> mRewardedAd?.auctionResult?.price ?: -1.0
            else -> -1.0
        }
    }

    /**
     * The SDK teardown is posted to the UI thread, but the listener is nulled right away, so from
     * then on this instance refuses banner loads and no banner events reach the host. With no
     * activity, only the listener is cleared.
     */
    override fun destroyBanner() {
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            activity?.runOnUiThread(Runnable { runDestroyBanner() })
            bannerAdListener = null
        } catch (e: Exception) {
            AdmonMediation.reportException(e)
        }
    }

    /**
     * Same order as destroyBanner: teardown posted to the UI thread, interstitial listener nulled
     * at once.
     */
    override fun destroyInterstitial() {
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            activity?.runOnUiThread(Runnable { runDestroyInterstitial() })
            interstitialAdListener = null
        } catch (e: Exception) {
            AdmonMediation.reportException(e)
        }
    }

    /**
     * Same order as destroyBanner: teardown posted to the UI thread, rewarded listener nulled at
     * once.
     */
    override fun destroyRewarded() {
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            activity?.runOnUiThread(Runnable { runDestroyRewarded() })
            rewardedAdListener = null
        } catch (e: Exception) {
            AdmonMediation.reportException(e)
        }
    }

    /**
     * Returns true only when the load was posted, not when it succeeds; the result comes later
     * through BannerAdListener. Unlike the other formats, the request time is stamped inside
     * runLoadAdViewAd on the UI thread.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) return false
        if (!initialized.get()) return false
        if (placementInfo.placementId.isEmpty()) return false
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: BidMachine: loading banner ad for placement: ${placementInfo.placementId}")
        activity.runOnUiThread(Runnable { runLoadAdViewAd(placementInfo, activity) })
        return true
    }

    /**
     * The activity is checked before the placement id here, but the result is the same: false when
     * any check fails, true once the load is posted.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) return false
        if (!initialized.get()) return false
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        if (placementInfo.placementId.isEmpty()) return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: BidMachine: loading interstitial ad for placement: ${placementInfo.placementId}")
        // The request time is stamped before posting, so it also counts the wait for the UI
        // thread.
        setLoadRequestTime()
        activity.runOnUiThread(Runnable { runLoadInterstitialAd(placementInfo, activity) })
        return true
    }

    /**
     * Same checks as loadInterstitialAd; the outcome comes later through RewardedAdListener.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) return false
        if (!initialized.get()) return false
        if (placementInfo.placementId.isEmpty()) return false
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: BidMachine: loading rewarded ad for placement: ${placementInfo.placementId}")
        setLoadRequestTime()
        activity.runOnUiThread(Runnable { runLoadRewardedAd(placementInfo, activity) })
        return true
    }

    override fun incrementNotShownCount() {
        notShowCount++
    }

    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * With no listener nothing is reported at all; when not initialized, or when there is no
     * activity, a display failure is reported at once instead of posting the show.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialAdListener == null) return
        if (!initialized.get()) {
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }
        val activity = AdmonMediationSettings.getInstance().activity
        if (activity != null) {
            activity.runOnUiThread(Runnable { runShowInterstitialAd() })
        } else {
            interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
        }
    }

    /**
     * Same flow as showInterstitialAd, reporting through the rewarded listener.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener == null) return
        if (!initialized.get()) {
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }
        val activity = AdmonMediationSettings.getInstance().activity
        if (activity != null) {
            activity.runOnUiThread(Runnable { runShowRewardedAd() })
        } else {
            rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
        }
    }

    /**
     * A tablet gets a 728x90 banner and other devices get 320x50. The old banner is destroyed
     * first, so its listener is detached before mAdViewAd is replaced.
     */
    private fun runLoadAdViewAd(placementInfo: PlacementInfo, activity: Activity) {
        val adSize = if (AndroidDeviceUtil.isTablet()) BannerSize.Size_728x90 else BannerSize.Size_320x50
        runDestroyBanner()
        mAdViewAd = BannerView(activity.applicationContext)
        mAdViewAd?.setListener(BannerAdListener(placementInfo.placementId))
        setLoadRequestTime()
        val request = createBannerRequestWithParameters(adSize, placementInfo)
        mAdViewAd?.load(request)
    }

    /**
     * Destroying first detaches the previous interstitial's listener, so a late callback from it
     * cannot overwrite the new ad or fire events for it.
     */
    private fun runLoadInterstitialAd(placementInfo: PlacementInfo, activity: Activity) {
        runDestroyInterstitial()
        mInterstitialAd = InterstitialAd(activity.applicationContext)
        mInterstitialAd?.setListener(InterstitialAdListener(placementInfo.placementId))
        val request = createInterstitialRequestWithParameters(placementInfo)
        mInterstitialAd?.load(request)
    }

    /**
     * Same steps as runLoadInterstitialAd, using the rewarded ad types.
     */
    private fun runLoadRewardedAd(placementInfo: PlacementInfo, activity: Activity) {
        runDestroyRewarded()
        mRewardedAd = RewardedAd(activity.applicationContext)
        mRewardedAd?.setListener(RewardedAdListener(placementInfo.placementId))
        val request = createRewardedRequestWithParameters(placementInfo)
        mRewardedAd?.load(request)
    }

    /**
     * Expiry is checked before canShow, so an expired ad reports AD_EXPIRED rather than
     * AD_NOT_READY; a missing ad also reports AD_NOT_READY.
     */
    private fun runShowInterstitialAd() {
        val interstitialAd = mInterstitialAd
        if (interstitialAd != null) {
            if (interstitialAd.isExpired) {
                interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_EXPIRED)
                return
            }
            if (interstitialAd.canShow()) {
                mInterstitialAd?.show()
                return
            }
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
            return
        }
        interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
    }

    /**
     * Same checks and order as runShowInterstitialAd, reporting through the rewarded listener.
     */
    private fun runShowRewardedAd() {
        val rewardedAd = mRewardedAd
        if (rewardedAd != null) {
            if (rewardedAd.isExpired) {
                rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_EXPIRED)
                return
            }
            if (rewardedAd.canShow()) {
                mRewardedAd?.show()
                return
            }
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
            return
        }
        rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
    }

    /**
     * The listener is cleared before destroy so that teardown cannot call back into this instance.
     */
    private fun runDestroyBanner() {
        mAdViewAd?.setListener(null)
        mAdViewAd?.destroy()
        mAdViewAd = null
    }

    private fun runDestroyInterstitial() {
        mInterstitialAd?.setListener(null)
        mInterstitialAd?.destroy()
        mInterstitialAd = null
    }

    private fun runDestroyRewarded() {
        mRewardedAd?.setListener(null)
        mRewardedAd?.destroy()
        mRewardedAd = null
    }

    /**
     * The floor sits 0.01 above the placement cpm; cpm 1.5 gives a floor of 1.51. A cpm of zero or
     * less adds neither a floor nor the mediation_mode custom param. Privacy settings are pushed
     * to the SDK before the request is built.
     */
    private fun createBannerRequestWithParameters(bannerSize: BannerSize, placementInfo: PlacementInfo): BannerRequest {
        val requestBuilder = BannerRequest.Builder().apply {
            setSize(bannerSize)
            if (placementInfo.cpm > 0) {
                setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                setCustomParams(CustomParams().addParam("mediation_mode", "mellavoCustomMediation"))
            }
        }
        updatePrivacySettings()
        return requestBuilder.build()
    }

    /**
     * Same floor and custom-param rule as the banner request, without a size.
     */
    private fun createInterstitialRequestWithParameters(placementInfo: PlacementInfo): InterstitialRequest {
        val requestBuilder = InterstitialRequest.Builder().apply {
            if (placementInfo.cpm > 0) {
                setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                setCustomParams(CustomParams().addParam("mediation_mode", "mellavoCustomMediation"))
            }
        }
        updatePrivacySettings()
        return requestBuilder.build()
    }

    /**
     * Same floor and custom-param rule as the interstitial request.
     */
    private fun createRewardedRequestWithParameters(placementInfo: PlacementInfo): RewardedRequest {
        val requestBuilder = RewardedRequest.Builder().apply {
            if (placementInfo.cpm > 0) {
                setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                setCustomParams(CustomParams().addParam("mediation_mode", "mellavoCustomMediation"))
            }
        }
        updatePrivacySettings()
        return requestBuilder.build()
    }

    private fun getCreativeId(auctionResult: AuctionResult?): String? {
        return auctionResult?.creativeId
    }

    // Maps a BidMachine error code to a MAX-style error name, followed by the code and message.
    private fun toMaxError(bmError: BMError): String {
        // For example, a BMError with code 103 and message "No fill" becomes "NO_FILL (103: No
        // fill)", and an unlisted code such as 999 becomes "UNSPECIFIED (999: ...)".
        return when (bmError.code) {
            100 -> "NO_CONNECTION"
            107 -> "AD_EXPIRED"
            200, 109 -> "SERVER_ERROR"
            101, 106, 108 -> "INTERNAL_ERROR"
            103 -> "NO_FILL"
            102 -> "TIMEOUT"
            110 -> "BAD_REQUEST"
            else -> "UNSPECIFIED"
        } + " (${bmError.code}: ${bmError.message})"
    }

    /**
     * Sets global SDK state, not per-request state, on every request build. The user consent
     * status goes to setConsentConfig with a null consent string. The US privacy string is "1YY-"
     * when do-not-sell is true and "1YN-" otherwise.
     */
    private fun updatePrivacySettings() {
        val customAdapterController = CustomAdapterController.getInstance()
        BidMachine.setConsentConfig(customAdapterController.getUserConsentStatus(), null)
        val dnaSS = customAdapterController.getDoNotSellStatus()
        val dnsString = if (dnaSS) "1YY-" else "1YN-"
        BidMachine.setUSPrivacyString(dnsString)
    }

    /**
     * Each listener keeps the placement id it was created with, so callbacks report that placement
     * even if later loads use another.
     */
    inner class BannerAdListener(private val placementId: String) : BannerListener {

        override fun onAdExpired(bannerView: BannerView) = Unit

        /**
         * Records the success time and the loaded view, then resets extraBundle before setting it,
         * so a creative id from an earlier ad cannot carry over. An exception here is reported,
         * and then the host gets no loaded callback.
         */
        override fun onAdLoaded(bnView: BannerView) {
            try {
                setLoadSuccessTime()
                mAdViewAd = bnView
                val auctionResult = mAdViewAd?.auctionResult
                extraBundle = null
                val creativeId = getCreativeId(auctionResult)
                if (MediationUtil.isValidString(creativeId)) {
                    extraBundle = Bundle(1).apply { putString("creative_id", creativeId) }
                }
                bannerAdListener?.onAdViewAdLoaded(placementId, requestId, loadRequestTime)
            } catch (e: Exception) {
                AdmonMediation.reportException(e)
            }
        }

        override fun onAdLoadFailed(bannerView: BannerView, bmError: BMError) {
            bannerAdListener?.onAdViewAdLoadFailed(placementId, requestId, loadRequestTime, toMaxError(bmError))
        }

        override fun onAdShowFailed(bannerView: BannerView, bmError: BMError) {
            // A banner show failure is reported through the same load-failed callback as a load
            // failure.
            bannerAdListener?.onAdViewAdLoadFailed(placementId, requestId, loadRequestTime, toMaxError(bmError))
        }

        override fun onAdClicked(bannerView: BannerView) {
            bannerAdListener?.onAdViewAdClicked()
        }

        override fun onAdImpression(bannerView: BannerView) {
            // The SDK impression event is passed to the host as the banner displayed event.
            bannerAdListener?.onAdViewAdDisplayed()
        }
    }

    inner class InterstitialAdListener(private val placementId: String) : InterstitialListener {

        override fun onAdExpired(interstitialAd: InterstitialAd) = Unit

        /**
         * Same steps as the banner onAdLoaded: timestamp, store the ad, reset and refill the
         * creative id bundle, then notify the host.
         */
        override fun onAdLoaded(itAd: InterstitialAd) {
            try {
                setLoadSuccessTime()
                mInterstitialAd = itAd
                val auctionResult = itAd.auctionResult
                extraBundle = null
                val creativeId = getCreativeId(auctionResult)
                if (MediationUtil.isValidString(creativeId)) {
                    extraBundle = Bundle(1).apply { putString("creative_id", creativeId) }
                }
                interstitialAdListener?.onInterstitialAdLoaded(placementId, requestId, loadRequestTime)
            } catch (e: Exception) {
                AdmonMediation.reportException(e)
            }
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            interstitialAdListener?.onInterstitialAdLoadFailed(placementId, requestId, loadRequestTime, toMaxError(bmError))
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            // Passes the raw BidMachine error code, not the text from toMaxError.
            interstitialAdListener?.onInterstitialAdDisplayFailed(bmError.code)
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            interstitialAdListener?.onInterstitialAdClicked()
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            // Converts the bundle to a map, using "" for a key with no string value; the host gets
            // null when no creative id was stored.
            val extraInfo = extraBundle?.let { bundle -> bundle.keySet().associateWith { bundle.getString(it) ?: "" } }
            interstitialAdListener?.onInterstitialAdDisplayed(extraInfo)
        }

        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            // Reports hidden whether or not the ad finished; the finished flag is ignored.
            interstitialAdListener?.onInterstitialAdHidden()
        }
    }

    inner class RewardedAdListener(private val placementId: String) : RewardedListener {

        override fun onAdExpired(rewardedAd: RewardedAd) = Unit

        /**
         * Same steps as the interstitial onAdLoaded, for the rewarded ad.
         */
        override fun onAdLoaded(rvAd: RewardedAd) {
            try {
                setLoadSuccessTime()
                mRewardedAd = rvAd
                val auctionResult = rvAd.auctionResult
                extraBundle = null
                val creativeId = getCreativeId(auctionResult)
                if (MediationUtil.isValidString(creativeId)) {
                    extraBundle = Bundle(1).apply { putString("creative_id", creativeId) }
                }
                rewardedAdListener?.onRewardedAdLoaded(placementId, requestId, loadRequestTime)
            } catch (e: Exception) {
                AdmonMediation.reportException(e)
            }
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
            rewardedAdListener?.onRewardedAdLoadFailed(placementId, requestId, loadRequestTime, toMaxError(bmError))
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
            rewardedAdListener?.onRewardedAdDisplayFailed(bmError.code)
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            rewardedAdListener?.onRewardedAdClicked()
        }

        override fun onAdImpression(rewardedAd: RewardedAd) {
            val extraInfo = extraBundle?.let { bundle -> bundle.keySet().associateWith { bundle.getString(it) ?: "" } }
            rewardedAdListener?.onRewardedAdDisplayed(extraInfo)
        }

        override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
            // The reward is reported before the hidden event. The flag is then reset, so the next
            // show starts without a reward.
            if (hasGrantedReward) {
                rewardedAdListener?.onUserRewarded()
            }
            hasGrantedReward = false
            rewardedAdListener?.onRewardedAdHidden()
        }

        override fun onAdRewarded(rewardedAd: RewardedAd) {
            // Only records the reward; it is passed to the host when the ad closes.
            hasGrantedReward = true
        }
    }
}
