/*
 * Adapts the Vungle ads SDK to the mediation layer's NetworkInterface, handling banner,
 * interstitial and rewarded formats for one waterfall request. The companion's initialize sets up
 * the SDK once per process and pushes consent flags first. After that, the load methods build an
 * SDK ad object and attach an inner listener class. Each inner listener forwards SDK events to the
 * shared external listener singletons, stamping them with requestId and the load request time.
 * Nulling an external listener in a destroy method is the signal that every later callback for
 * that format returns early.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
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
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * One instance serves one waterfall request id; the same object can hold a banner, an interstitial
 * and a rewarded ad at once, and all three share the timing fields and extraInfo.
 */
class VungleAdsManager(private val currentWFRid: Int) : NetworkInterface {

    /**
     * Written by loadAdViewAd and cleared on the UI thread by runDestroyBanner, hence volatile.
     */
    @Volatile private var bannerAd: VungleBannerView? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    /**
     * Each of these three starts as the shared singleton and is set to null only by the matching
     * destroy method; a null value makes every callback and show call for that format a no-op.
     */
    @Volatile private var bannerAdListener: PSCustomAdapterBannerAdListener? = PSCustomAdapterBannerAdListener.getInstance()
    @Volatile private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? = PSCustomAdapterInterstitialAdListener.getInstance()
    @Volatile private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = PSCustomAdapterRewardedAdListener.getInstance()

    /**
     * Set just before every load call, so a callback passes the time of the latest request of any
     * format on this instance.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0
    /**
     * Copied once from the constructor argument and passed unchanged to every load-success and
     * load-failure callback.
     */
    private val requestId: Int = currentWFRid
    /**
     * Holds only a creative_id entry once some load has reported a non-empty creative id; it is
     * shared by all formats and is never cleared.
     */
    private var extraInfo: Bundle? = null
    /**
     * Stays null until the banner's onAdLoaded fires, so getBannerView returns null for a banner
     * that is requested but not loaded.
     */
    private var loadedBannerAdView: VungleBannerView? = null
    /**
     * Never reset here; it only grows through incrementNotShownCount, which the mediation layer
     * calls.
     */
    private var notShowCount = 0

    companion object {
        private const val ADAPTER_VERSION = "1.0.0.0"

        /**
         * The application context is passed to the SDK in place of the activity itself.
         */
        private fun getContext(activity: Activity): Context {
            return activity.applicationContext
        }

        /**
         * Called before init and before every load, so a consent change in the controller reaches
         * the SDK on the next request.
         */
        private fun updateUserPrivacySettings() {
            VunglePrivacySettings.setGDPRStatus(CustomAdapterController.instance.getUserConsentStatus(), "")
            // The do-not-sell flag is negated, so a user with do-not-sell set to true is reported
            // with CCPA status false.
            VunglePrivacySettings.setCCPAStatus(!CustomAdapterController.instance.getDoNotSellStatus())
            VunglePrivacySettings.setCOPPAStatus(CustomAdapterController.instance.getIsAgeRestrictedUserStatus())
        }

        /**
         * Builds the failure text for load callbacks from the SDK error code's range. For example,
         * code 2001 with message "expired" gives "AD_EXPIRED (2001: expired)", a code outside
         * every range gives "UNSPECIFIED (...)", and a null message leaves the text after the
         * colon empty.
         */
        private fun toMaxError(vungleError: VungleError): String {
            val vungleErrorCode = vungleError.code
            val vungleErrorCodeStr = when (vungleErrorCode) {
                in 1001..1013 -> "INVALID_CONFIGURATION"
                in 2001..2002 -> "AD_EXPIRED"
                in 3001..3001 -> "NOT_INITIALIZED"
                in 4001..4010 -> "INTERNAL_ERROR"
                in 5001..5004 -> "NO_CONNECTION"
                in 6001..6003 -> "SERVER_ERROR"
                in 7001..7002 -> "INVALID_LOAD_STATE"
                in 8001..8001 -> "WEBVIEW_ERROR"
                in 9001..9001 -> "TIMEOUT"
                else -> "UNSPECIFIED"
            }
            return "$vungleErrorCodeStr ($vungleErrorCode: ${vungleError.errorMessage ?: ""})"
        }

        /**
         * Needs an activity in the mediation settings and an app id in the controller's config. It
         * returns quietly if the SDK is already initialized or the config is null. Any exception
         * is logged, not thrown.
         */
        fun initialize() {
            try {
                val activity = AdmonMediationSettings.getInstance().activity ?: run {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init failed - no activity")
                    return
                }
                // Guards against a second SDK init; once the SDK reports initialized, this method
                // does nothing.
                if (!VungleAds.isInitialized()) {
                    val appIdConfig = CustomAdapterController.instance.getCustomAdapterAppIdConfig()

                    appIdConfig?.let { config ->
                        val appId = config.vungleAppId
                        // The return inside the inline let leaves initialize itself, so an absent
                        // app id is tracked and init is skipped.
                        if (appId.isNullOrEmpty()) {
                            TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "")
                            return
                        }
                        // Privacy flags are set before init so the SDK has them from its first
                        // request.
                        updateUserPrivacySettings()

                        // The result is asynchronous; loads made before onSuccess fail their
                        // isInitialized check and return false.
                        VungleAds.init(getContext(activity), appId, object : InitializationListener {
                            override fun onSuccess() {
                                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init success: ${VungleAds.isInitialized()}")
                                ExternalCustomAdapterController.sendCustomAdapterTracking("",
                                    "init_callback", "vungle", "success", "", "")
                            }

                            override fun onError(vungleError: VungleError) {
                                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init fail: ${vungleError.errorMessage}")
                                ExternalCustomAdapterController.sendCustomAdapterTracking("",
                                    "init_callback", "vungle", "fail", "", "")
                            }
                        })
                    }
                }
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
            }
        }

        /**
         * Lives in the companion but takes the manager so it can clear that manager's private
         * banner fields. It is posted to the UI thread because the banner is a view.
         */
        private fun runDestroyBanner(bannerAd: VungleBannerView, vungleNetwork: VungleAdsManager) {
            // The SDK listener is detached before finishAd, so teardown raises no callbacks into
            // BannerAdListener.
            bannerAd.adListener = null
            bannerAd.finishAd()
            vungleNetwork.bannerAd = null
            vungleNetwork.loadedBannerAdView = null
        }
    }

    override fun getLoadSuccessTime(): Long {
        return loadSuccessTime
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun getLoadRequestTime(): Long {
        return loadRequestTime
    }

    override fun getNotShowCount(): Int {
        return notShowCount
    }

    override fun incrementNotShownCount() {
        notShowCount++
    }

    /**
     * Returns true once the request has been issued, not once an ad has arrived. The result comes
     * later through BannerAdListener. It returns false without side effects if the listener is
     * cleared, the SDK is not initialized, the placement id is null or empty, or there is no
     * activity.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) { return false }
        if (!VungleAds.isInitialized()) { return false }
        if (placementInfo.placementId.isNullOrEmpty()) { return false }

        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: loading banner ad for placement: ${placementInfo.placementId}")

        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        Companion.updateUserPrivacySettings()
        // Tablets get the leaderboard size and other devices get the standard banner.
        val size = if (AndroidDeviceUtil.isTablet) VungleAdSize.BANNER_LEADERBOARD else VungleAdSize.BANNER
        // Each call replaces any earlier banner object without finishing it.
        bannerAd = VungleBannerView(getContext(activity), placementInfo.placementId, size)
        // The listener is attached before load so the load result cannot be missed.
        bannerAd?.adListener = BannerAdListener()
        // The request time is stamped immediately before load so that callbacks report this
        // request's time.
        setLoadRequestTime()
        bannerAd?.load(null)

        return true
    }

    /**
     * Works like loadAdViewAd for a full-screen ad, except that the activity is fetched before the
     * placement id check. It replaces any earlier interstitial held by this instance.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) { return false }
        if (!VungleAds.isInitialized()) { return false }
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        if (placementInfo.placementId.isNullOrEmpty()) { return false }

        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: loading interstitial ad for placement: ${placementInfo.placementId}")

        Companion.updateUserPrivacySettings()
        // A fresh InterstitialAdListener is built per load and wired in apply before the object is
        // stored.
        interstitialAd = InterstitialAd(getContext(activity), placementInfo.placementId, AdConfig()).apply {
            adListener = InterstitialAdListener()
        }
        setLoadRequestTime()
        interstitialAd?.load(null)

        return true
    }

    /**
     * Works like loadInterstitialAd. The new RewardedAdListener per load also means the reward
     * flag starts false for every load.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) { return false }
        if (!VungleAds.isInitialized()) { return false }
        if (placementInfo.placementId.isNullOrEmpty()) { return false }
        val activity = AdmonMediationSettings.getInstance().activity ?: return false

        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: loading rewarded ad for placement: ${placementInfo.placementId}")

        Companion.updateUserPrivacySettings()
        rewardedAd = RewardedAd(getContext(activity), placementInfo.placementId, AdConfig()).apply {
            adListener = RewardedAdListener()
        }
        setLoadRequestTime()
        rewardedAd?.load(null)

        return true
    }

    override fun getBannerView(): Any? {
        return loadedBannerAdView
    }

    /**
     * Returns an empty map when no creative id has been stored yet; otherwise it returns a single
     * creative_id entry.
     */
    override fun getExtraInfo(): Map<String, String> {
        return extraInfo?.let { bundle ->
            bundle.keySet().associateWith { key ->
                bundle[key] as String
            }
        } ?: emptyMap()
    }

    /**
     * Teardown and the clearing of bannerAdListener both run only when the settings hold an
     * activity. Exceptions are logged.
     */
    override fun destroyBanner() {
        try {
            AdmonMediationSettings.getInstance().activity?.apply {
                // The banner reference is captured here, so the posted teardown finishes this
                // exact view even if bannerAd changes before it runs.
                this@VungleAdsManager.bannerAd?.let { bannerAd ->
                    runOnUiThread { Companion.runDestroyBanner(bannerAd, this@VungleAdsManager) }
                }
                this@VungleAdsManager.bannerAdListener = null
            }
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
    }

    /**
     * Detaches the SDK listener and drops the ad. Clearing interstitialAdListener makes any later
     * show call or inner callback return early.
     */
    override fun destroyInterstitial() {
        interstitialAd?.let {
            it.adListener = null
            interstitialAd = null
        }
        interstitialAdListener = null
    }

    /**
     * Same teardown as destroyInterstitial, applied to the rewarded ad and its listener.
     */
    override fun destroyRewarded() {
        rewardedAd?.let {
            it.adListener = null
            rewardedAd = null
        }
        rewardedAdListener = null
    }

    // Display failures report -5603 when the ad cannot be shown and -5001 when there is no activity
    override fun showInterstitialAd(placementId: String) {
        // With a cleared listener nothing is reported at all; otherwise exactly one outcome
        // follows: a failure callback here, or a play whose events arrive through
        // InterstitialAdListener.
        if (interstitialAdListener != null) {
            if (!VungleAds.isInitialized()) {
                interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            } else {
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity == null) {
                    interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
                } else {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: showing interstitial ad for placement: $placementId")
                    val ad = interstitialAd
                    // The ad is read into a local so the null check and canPlayAd run on the same
                    // object.
                    if (ad != null && ad.canPlayAd()) {
                        interstitialAd?.play(activity)
                    } else {
                        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial ad not ready to show for placement: $placementId")
                        interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
                    }
                }
            }
        }
    }

    /**
     * Mirrors showInterstitialAd for the rewarded ad, using the same failure codes and the same
     * silent return when the listener is cleared.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener != null) {
            if (!VungleAds.isInitialized()) {
                rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            } else {
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity == null) {
                    rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
                } else {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: showing rewarded ad for placement: $placementId")
                    val ad = rewardedAd
                    if (ad != null && ad.canPlayAd()) {
                        rewardedAd?.play(activity)
                    } else {
                        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded ad not ready to show for placement: $placementId")
                        rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
                    }
                }
            }
        }
    }

    /**
     * This override only delegates to the interface's default implementation.
     */
    override fun sendBannerShowCall() {
        super.sendBannerShowCall()
    }

    /**
     * The result comes unchanged from the interface's default implementation.
     */
    override fun getActualShownCpm(adType: Int): Double {
        return super.getActualShownCpm(adType)
    }

    /**
     * Translates SDK rewarded events for one load into calls on rewardedAdListener. The reward is
     * held back until onAdEnd, so that it is reported after video completion and before hidden.
     */
    inner class RewardedAdListener : com.vungle.ads.RewardedAdListener  {
        /**
         * Set by onAdRewarded and read by onAdEnd; it is never reset, which is why a new listener
         * is built per load.
         */
        private var hasGrantedReward = false

        /**
         * On success it records the load time and stores the creative id when one is present. Then
         * it reports the placement, requestId and request time. Exceptions are logged and not
         * rethrown.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (rewardedAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLoaded: Listener is null")
                    return
                }

                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLoaded: ${baseAd.placementId}")
                setLoadSuccessTime()

                // An empty creative id leaves extraInfo as an earlier load on this instance left
                // it.
                if (!TextUtils.isEmpty(baseAd.creativeId)) {
                    val testingInfo = Bundle(1)
                    testingInfo.putString("creative_id", baseAd.creativeId)
                    extraInfo = testingInfo
                }

                rewardedAdListener?.onRewardedAdLoaded(baseAd.placementId, requestId, getLoadRequestTime())
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
            }
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdStart: rewardedAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdStart: ${baseAd.placementId}")
        }

        override fun onAdImpression(baseAd: BaseAd) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdImpression: rewardedListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdImpression: ${baseAd.placementId}")
            // Turns the stored bundle into a map, with a missing string becoming an empty string;
            // the value is null when no creative id was ever stored.
            val extraInfo = extraInfo?.let { bundle ->
                bundle.keySet().associateWith { key ->
                    bundle.getString(key) ?: ""
                }
            }
            rewardedAdListener?.onRewardedAdDisplayed(extraInfo)
        }

        /**
         * The order is video completed, then reward only if onAdRewarded fired earlier, then
         * hidden. If onAdRewarded never fired, only completed and hidden are sent.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdEnd: rewardedAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdEnd: ${baseAd.placementId}")
            rewardedAdListener?.onRewardedAdVideoCompleted()
            if (hasGrantedReward) {
                rewardedAdListener?.onUserRewarded()
            }
            rewardedAdListener?.onRewardedAdHidden()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdClicked: rewardedListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdClicked: ${baseAd.placementId}")
            rewardedAdListener?.onRewardedAdClicked()
        }

        /**
         * Only records the reward; the external listener hears about it in onAdEnd.
         */
        override fun onAdRewarded(baseAd: BaseAd) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdRewarded: rewardedAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdRewarded: ${baseAd.placementId}")
            hasGrantedReward = true
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLeftApplication: ${baseAd.placementId}")
        }

        /**
         * Reports the failure text built by toMaxError. An exception while reporting is logged as
         * a new exception carrying only its message.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, vungleError: VungleError) {
            try {
                if (rewardedAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToLoad: Listener is null")
                    return
                }

                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToLoad: ${baseAd.placementId} ${vungleError.errorMessage}")
                rewardedAdListener?.onRewardedAdLoadFailed(baseAd.placementId, requestId, getLoadRequestTime(), toMaxError(vungleError))
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external rewarded: vungle: onAdFailedToLoad: error: " + exception.message))
            }
        }

        /**
         * Display failures pass the raw SDK error code, unlike load failures, which pass
         * toMaxError's text.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, vungleError: VungleError) {
            if (rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToPlay: rewardedListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToPlay: ${baseAd.placementId}")
            rewardedAdListener?.onRewardedAdDisplayFailed(vungleError.code)
        }
    }

    /**
     * Forwards SDK interstitial events to interstitialAdListener. Load success and load failure
     * return silently when the listener is cleared; the other events log first.
     */
    inner class InterstitialAdListener : com.vungle.ads.InterstitialAdListener  {
        /**
         * Records the success time and the creative id in the same way as the rewarded listener,
         * then reports placement, requestId and request time.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (interstitialAdListener == null) {
                    return
                }

                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdLoaded: ${baseAd.placementId}")
                setLoadSuccessTime()

                if (!TextUtils.isEmpty(baseAd.creativeId)) {
                    val testingInfo = Bundle(1)
                    testingInfo.putString("creative_id", baseAd.creativeId)
                    extraInfo = testingInfo
                }

                interstitialAdListener?.onInterstitialAdLoaded(baseAd.placementId, requestId, getLoadRequestTime())
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
            }
        }

        /**
         * Only logs; it neither checks nor calls the external listener.
         */
        override fun onAdStart(baseAd: BaseAd) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdStart: ${baseAd.placementId}")
        }

        /**
         * Sends the stored creative id, if any, as a map with the displayed event.
         */
        override fun onAdImpression(baseAd: BaseAd) {
            if (interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdImpression: interstitialAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdImpression: ${baseAd.placementId}")
            val extraInfo = extraInfo?.let { bundle ->
                bundle.keySet().associateWith { key ->
                    bundle.getString(key) ?: ""
                }
            }
            interstitialAdListener?.onInterstitialAdDisplayed(extraInfo)
        }

        /**
         * The end of playback is reported as hidden; interstitials send no completion or reward
         * events.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            if (interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdEnd: interstitialAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdEnd: ${baseAd.placementId}")
            interstitialAdListener?.onInterstitialAdHidden()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdClicked: interstitialAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdClicked: ${baseAd.placementId}")
            interstitialAdListener?.onInterstitialAdClicked()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdLeftApplication: ${baseAd.placementId}")
        }

        /**
         * Load failure text comes from toMaxError; reporting errors are logged with their message
         * only.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, vungleError: VungleError) {
            try {
                if (interstitialAdListener == null) {
                    return
                }

                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToLoad: ${baseAd.placementId} ${vungleError.errorMessage}")
                interstitialAdListener?.onInterstitialAdLoadFailed(baseAd.placementId, requestId, getLoadRequestTime(), toMaxError(vungleError))
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external interstitial: vungle: onAdFailedToLoad: error: " + exception.message))
            }
        }

        /**
         * The raw SDK error code goes to the display-failed callback.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, vungleError: VungleError) {
            if (interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToPlay: interstitialAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToPlay: ${baseAd.placementId}")
            interstitialAdListener?.onInterstitialAdDisplayFailed(vungleError.code)
        }
    }

    /**
     * Forwards SDK banner events to bannerAdListener. A successful load also publishes the view
     * through loadedBannerAdView for getBannerView.
     */
    inner class BannerAdListener : com.vungle.ads.BannerAdListener  {
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (bannerAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLoaded: bannerAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLoaded: ${baseAd.placementId}")
                // The success time is recorded even when bannerAd has since been cleared and
                // nothing is reported.
                setLoadSuccessTime()

                // If runDestroyBanner has already nulled bannerAd, the block is skipped, so no
                // view is published and no loaded event is sent.
                bannerAd?.apply {
                    // The banner content is centred on both axes inside its view.
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    // The view is published only here, after a successful load.
                    loadedBannerAdView = this

                    if (!TextUtils.isEmpty(baseAd.creativeId)) {
                        val testingInfo = Bundle(1)
                        testingInfo.putString("creative_id", baseAd.creativeId)
                        extraInfo = testingInfo
                    }

                    bannerAdListener?.onAdViewAdLoaded(baseAd.placementId, requestId, getLoadRequestTime())
                }
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
            }
        }

        /**
         * Passes toMaxError's text to the load-failed callback; failures while reporting are
         * logged.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, vungleError: VungleError) {
            try {
                if (bannerAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: bannerAdListener is null")
                    return
                }

                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: ${baseAd.placementId} ${vungleError.errorMessage}")
                bannerAdListener?.onAdViewAdLoadFailed(baseAd.placementId, requestId, getLoadRequestTime(), toMaxError(vungleError))
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: error: " + exception.message))
            }
        }

        /**
         * A banner display failure passes the raw SDK error code.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, vungleError: VungleError) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToPlay: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToPlay: ${baseAd.placementId}")
            bannerAdListener?.onAdViewAdDisplayFailed(vungleError.code)
        }

        /**
         * Unlike the full-screen listeners, the banner impression sends no extra info.
         */
        override fun onAdImpression(baseAd: BaseAd) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdImpression: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdImpression: ${baseAd.placementId}")
            bannerAdListener?.onAdViewAdDisplayed()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdClicked: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdClicked: ${baseAd.placementId}")
            bannerAdListener?.onAdViewAdClicked()
        }

        /**
         * This event and the start and end events below only log; none of them reaches the
         * external listener.
         */
        override fun onAdLeftApplication(baseAd: BaseAd) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLeftApplication: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLeftApplication: ${baseAd.placementId}")
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdStart: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdStart: ${baseAd.placementId}")
        }

        override fun onAdEnd(baseAd: BaseAd) {
            if (bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdEnd: bannerAdListener is null")
                return
            }

            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdEnd")
        }
    }
}
