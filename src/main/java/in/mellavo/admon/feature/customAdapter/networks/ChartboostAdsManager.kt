/*
 * Adapts the Chartboost SDK to the mediation layer's NetworkInterface, and each instance holds at
 * most one banner, one interstitial and one rewarded ad. A companion-level initialize starts the
 * SDK once, using the configured "appId:signature" string, and pushes consent flags to it. Each
 * load method needs a started SDK, an activity and a non-empty placement id; it then refreshes
 * consent, builds the ad with an inner callback object and calls cache(). The inner listener
 * classes receive SDK events, stamp timing, translate errors and forward everything to shared
 * listener singletons captured at construction. The destroy methods null those listener
 * references, after which loads of that type return false and shows do nothing.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR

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

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

class ChartboostAdsManager(private val currentWFRid: Int) : NetworkInterface {

    /**
     * Set by onRewardEarned and consumed by onAdDismiss, so the user reward is reported at most
     * once per dismissal and only after the SDK signalled an earned reward.
     */
    private var hasGrantedReward = false
    /**
     * Each load replaces the reference for its ad type with a freshly built object; the previous
     * object is not cleared by the load.
     */
    private var bannerAd: Banner? = null
    private var interstitialAd: Interstitial? = null
    private var rewardedAd: Rewarded? = null

    //Ad listeners
    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener? = null

    /**
     * Listener references are volatile because destroyBanner clears its reference from a UI-thread
     * runnable while other threads may read it; null also serves as the destroyed marker that load
     * and show methods check first.
     */
    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? = null

    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = null

    /**
     * Echoed back in every load-success and load-failure callback so the receiver can match
     * results to the request that created this instance.
     */
    private var requestId: Int = 0
    /**
     * Stamped just before each cache() call and passed along with both load outcomes; its unit is
     * whatever MediationUtil.getCurrentTimestamp returns.
     */
    private var loadRequestTime: Long = 0
    override fun getLoadRequestTime(): Long = loadRequestTime
    /**
     * Updated only when a cache callback arrives without an error.
     */
    private var loadSuccessTime: Long = 0
    override fun getLoadSuccessTime(): Long = loadSuccessTime
    /**
     * Only ever increases, through incrementNotShownCount; nothing in this class resets it.
     */
    private var notShowCount: Int = 0
    override fun getNotShowCount(): Int = notShowCount
    /**
     * Shared by all three inner listeners, so it holds the creative id of the most recent
     * impression of any ad type.
     */
    private var extraInfo: Bundle? = null

    /**
     * If any singleton is null at this point, the matching load method returns false for the life
     * of this instance.
     */
    init {
        bannerAdListener = PSCustomAdapterBannerAdListener.instance
        interstitialAdListener = PSCustomAdapterInterstitialAdListener.instance
        rewardedAdListener = PSCustomAdapterRewardedAdListener.instance
        //Requests
        requestId = currentWFRid
    }

    companion object {
        /**
         * Mediation info passed with every Chartboost ad
         */
        private val MEDIATION_PROVIDER = Mediation("mellavoCustomMediation", "1.0.0", "1.0.0")
        /**
         * A non-null StartError means the SDK did not start; both outcomes are logged and sent as
         * an init_callback tracking event marked fail or success.
         */
        private fun onStartResultBody(e: StartError?) {
            if (e != null) {
                //Error
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: Chartboost: init fail: $e")
                ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "fail", "", "")
            } else {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: Chartboost: init success")
                ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "chartboost", "success", "", "")
            }
        }

        /**
         * A true consent flag maps to behavioral GDPR consent, otherwise non-behavioral; a true
         * do-not-sell flag maps to CCPA opt-out, otherwise opt-in. Called before start and before
         * every load so that changed flags reach the SDK, and it throws if the controller
         * singleton is null.
         */
        private fun updateUserPrivacySettings(activity: Activity) {
            Chartboost.addDataUseConsent(activity, GDPR(if (CustomAdapterController.instance!!.getUserConsentStatus()) GDPR.GDPR_CONSENT.BEHAVIORAL else GDPR.GDPR_CONSENT.NON_BEHAVIORAL))
            Chartboost.addDataUseConsent(activity, CCPA(if (CustomAdapterController.instance!!.getDoNotSellStatus()) CCPA.CCPA_CONSENT.OPT_OUT_SALE else CCPA.CCPA_CONSENT.OPT_IN_SALE))
        }

        /**
         * A missing activity, an already started SDK, a null config or a null id all return
         * without starting the SDK and without a tracking event.
         */
        fun initialize() {
            try {
                val activity = AdmonMediationSettings.instance.activity
                //Initialize only if it's not initialized already
                if (activity != null && !Chartboost.isSdkStarted()) {
                    val adapterConfig = CustomAdapterController.instance!!.getCustomAdapterAppIdConfig()
                    if (adapterConfig == null) return
                    // the configured id has the form "appId:signature"
                    val appId = adapterConfig.chartboostAppId
                    if (appId != null) {
                        // Example: "abc:def" gives appId "abc" and signature "def"; "abc" or
                        // "a:b:c" give one or three parts and fall through without starting the
                        // SDK or tracking anything.
                        val splits = appId.split(":").toTypedArray()
                        if (splits.size == 2) {
                            val appId = splits[0]
                            val signature = splits[1]
                            // Kotlin's split keeps empty parts, so "abc:" yields two parts with an
                            // empty signature and is reported as no_app_id.
                            if (appId.isEmpty() || signature.isEmpty()) {
                                TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "chartboost", "no_app_id", "", "", "")
                                return
                            }
                            // Consent is registered before start so it is in place for the first
                            // request.
                            updateUserPrivacySettings(activity)
                            // The start result arrives later through the callback, so initialize
                            // returns before the SDK is usable.
                            Chartboost.startWithAppId(activity, appId, signature) { startError -> onStartResultBody(startError) }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception here, including a null controller singleton, is reported instead
                // of reaching the caller.
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
    }

    /**
     * Builds a category label followed by the SDK code and the error text; for example NO_AD_FOUND
     * gives "NO_FILL (<code>: <error>)". Internet-unavailable and network-failure errors share
     * NO_CONNECTION, and codes not listed become UNSPECIFIED.
     */
    private fun toMaxError(chartboostError: CacheError): String {
        val errorCode: String = when (chartboostError.code) {
            CacheError.Code.INTERNAL -> "INTERNAL_ERROR"
            CacheError.Code.INTERNET_UNAVAILABLE,CacheError.Code.NETWORK_FAILURE -> "NO_CONNECTION"
            CacheError.Code.NO_AD_FOUND -> "NO_FILL"
            CacheError.Code.SESSION_NOT_STARTED -> "NOT_INITIALIZED"
            CacheError.Code.SERVER_ERROR -> "SERVER_ERROR"
            else -> "UNSPECIFIED"
        }

        return errorCode + " (" + chartboostError.code.errorCode + ": " + chartboostError + ")"
    }

    /**
     * Detaching runs on the UI thread because the banner is a view, and the listener is cleared
     * there as well, so until the runnable runs a load can still pass the listener check. A null
     * activity makes the non-null assertion throw, which is reported, and then nothing is torn
     * down.
     */
    override fun destroyBanner() {
        try {
            val activity: Activity = AdmonMediationSettings.instance.activity!!
            activity.runOnUiThread {
                bannerAd?.detach()
                bannerAd?.clearCache()
                bannerAd = null
                bannerAdListener = null
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    /**
     * Unlike the banner, interstitial and rewarded teardown runs directly on the caller's thread.
     */
    override fun destroyInterstitial() {
        try {
            interstitialAd?.clearCache()
            interstitialAd = null
            interstitialAdListener = null
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    override fun destroyRewarded() {
        try {
            rewardedAd?.clearCache()
            rewardedAd = null
            rewardedAdListener = null
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    /**
     * Defers to the interface default; this class keeps no CPM data.
     */
    override fun getActualShownCpm(adType: Int): Double {
        return super.getActualShownCpm(adType)
    }

    /**
     * Returns the Banner object itself for the caller to place; it is null before any load or
     * after destroyBanner has run.
     */
    override fun getBannerView(): Any? {
        return bannerAd
    }

    /**
     * Copies the Bundle into a map, dropping keys without a string value; the map is empty until
     * an impression with a non-empty id has been recorded.
     */
    override fun getExtraInfo(): Map<String, String> {
        return extraInfo?.let {
            it.keySet().mapNotNull { key ->
                    it.getString(key)?.let { value -> key to value }
                }.toMap()
        } ?: emptyMap()
    }

    override fun incrementNotShownCount() {
        notShowCount++
    }

    /**
     * Checks run in the order listener, SDK started, placement id, activity, and any failure
     * returns false without a callback. True only means cache() was requested; the outcome arrives
     * later in BannerAdListener.onAdLoaded.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) return false
        if (!Chartboost.isSdkStarted()) return false
        if(placementInfo.placementId.isEmpty()) return false
        val activity = AdmonMediationSettings.instance.activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: Chartboost: loading banner ad for placement: ${placementInfo.placementId}")
        updateUserPrivacySettings(activity)
        // Tablets get the leaderboard size, all other devices the standard size.
        val size = if (AndroidDeviceUtil.isTablet()) Banner.BannerSize.LEADERBOARD else Banner.BannerSize.STANDARD
        bannerAd = Banner(activity, placementInfo.placementId, size, BannerAdListener(), MEDIATION_PROVIDER)
        setLoadRequestTime()
        bannerAd?.cache()
        return true
    }

    /**
     * Same contract as the banner load; the activity is only checked here, since the Interstitial
     * constructor does not take it.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) return false
        if (!Chartboost.isSdkStarted()) return false
        val activity: Activity = AdmonMediationSettings.instance.activity ?: return false
        if(placementInfo.placementId.isEmpty()) return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: Chartboost: loading interstitial ad for placement: ${placementInfo.placementId}")
        updateUserPrivacySettings(activity)
        interstitialAd = Interstitial(placementInfo.placementId, InterstitialAdListener(), MEDIATION_PROVIDER)
        setLoadRequestTime()
        interstitialAd?.cache()
        return true
    }

    /**
     * Same contract as the interstitial load; the result arrives in RewardedAdListener.onAdLoaded.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) return false
        if (!Chartboost.isSdkStarted()) return false
        if(placementInfo.placementId.isEmpty()) return false
        val activity = AdmonMediationSettings.instance.activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: Chartboost: loading rewarded ad for placement: ${placementInfo.placementId}")
        updateUserPrivacySettings(activity)
        rewardedAd = Rewarded(placementInfo.placementId, RewardedAdListener(), MEDIATION_PROVIDER)
        setLoadRequestTime()
        rewardedAd?.cache()
        return true
    }

    /**
     * Does nothing when no banner exists; display failures come back through
     * BannerAdListener.onAdShown.
     */
    override fun sendBannerShowCall() {
        bannerAd?.show()
    }

    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Does nothing if destroyInterstitial has cleared the listener. Otherwise a failed
     * precondition reports a display failure instead of showing, with not-initialized checked
     * before the missing activity and ad-not-ready checked last. The placementId argument is
     * ignored, and the ad from the last load is the one shown.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialAdListener != null) {
           if (!Chartboost.isSdkStarted()) {
                interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            } else if (AdmonMediationSettings.instance.activity == null) {
                interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
            } else {
                // isCached separates a loaded ad from one whose cache() is still pending or has
                // failed.
                if (interstitialAd != null && interstitialAd!!.isCached) {
                    interstitialAd?.show()
                } else {
                    interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
                }
            }
        }
    }

    /**
     * Mirrors showInterstitialAd, reporting failures through the rewarded listener.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener != null) {
            if (!Chartboost.isSdkStarted()) {
                rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            } else if (AdmonMediationSettings.instance.activity == null) {
                rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
            } else {
                if (rewardedAd != null && rewardedAd!!.isCached) {
                    rewardedAd?.show()
                } else {
                    rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
                }
            }
        }
    }
    /**
     * Ad Listeners
     */
    inner class BannerAdListener : BannerCallback {
        /**
         * Only a ShowError is forwarded, as its numeric SDK code; a successful display is reported
         * from onImpressionRecorded instead.
         */
        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            showError?.let {
                bannerAdListener?.onAdViewAdDisplayFailed(it.code.errorCode)
            }
        }

        /**
         * The ad's location is the placement id passed to the constructor, and it is sent back
         * together with requestId and the request timestamp.
         */
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                cacheError?.let {
                    bannerAdListener?.onAdViewAdLoadFailed(cacheEvent.ad.location, requestId, loadRequestTime,
                        toMaxError(it))
                } ?: run {
                    setLoadSuccessTime()
                    bannerAdListener?.onAdViewAdLoaded(cacheEvent.ad.location, requestId, loadRequestTime)
                }
            } catch (e: Exception) {
                // If forwarding throws, the exception is reported and no load callback reaches the
                // listener.
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        /**
         * Clicks that carry a ClickError are dropped silently.
         */
        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                bannerAdListener?.onAdViewAdClicked()
            }
        }

        /**
         * An empty ad id leaves any earlier extraInfo in place. The banner's displayed callback
         * takes no arguments, so callers read the creative id through getExtraInfo.
         */
        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                extraInfo = Bundle(1).apply {
                    putString("creative_id", impressionEvent.adID)
                }
            }
            bannerAdListener?.onAdViewAdDisplayed()
        }
    }

    inner class InterstitialAdListener : InterstitialCallback {
        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            showError?.let {
                interstitialAdListener?.onInterstitialAdDisplayFailed(it.code.errorCode)
            }
        }

        /**
         * Same load handling as the banner, forwarded to the interstitial listener.
         */
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                cacheError?.let {
                    interstitialAdListener?.onInterstitialAdLoadFailed(cacheEvent.ad.location, requestId, loadRequestTime,toMaxError(it))
                } ?: run {
                    setLoadSuccessTime()
                    interstitialAdListener?.onInterstitialAdLoaded(cacheEvent.ad.location, requestId, loadRequestTime)
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }

        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                interstitialAdListener?.onInterstitialAdClicked()
            }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        /**
         * Every dismissal reports the ad as hidden, whether or not it was clicked.
         */
        override fun onAdDismiss(dismissEvent: DismissEvent) {
            interstitialAdListener?.onInterstitialAdHidden()
        }

        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                extraInfo = Bundle(1).apply {
                    putString("creative_id", impressionEvent.adID)
                }
            }
            // Passes null when no creative id has ever been stored; a key whose value is missing
            // maps to an empty string.
            interstitialAdListener?.onInterstitialAdDisplayed(
                extraInfo?.keySet()?.associateWith { extraInfo?.getString(it) ?: "" }
            )
        }
    }

    inner class RewardedAdListener : RewardedCallback {
        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            showError?.let{
                rewardedAdListener?.onRewardedAdDisplayFailed(it.code.errorCode)
            }
        }

        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                cacheError?.let{
                    rewardedAdListener?.onRewardedAdLoadFailed(cacheEvent.ad.location, requestId, loadRequestTime,toMaxError(it))
                } ?: run {
                    setLoadSuccessTime()
                    rewardedAdListener?.onRewardedAdLoaded(cacheEvent.ad.location, requestId, loadRequestTime)
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                rewardedAdListener?.onRewardedAdClicked()
            }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        /**
         * Only records the flag; the reward is delivered to the listener when the ad is dismissed.
         */
        override fun onRewardEarned(rewardEvent: RewardEvent) {
            hasGrantedReward = true
        }

        /**
         * The reward is reported before the hidden event, and the flag is reset so that a later
         * dismissal without a new reward grants nothing.
         */
        override fun onAdDismiss(dismissEvent: DismissEvent) {
            if (hasGrantedReward) {
                hasGrantedReward = false
                rewardedAdListener?.onUserRewarded()
            }
            rewardedAdListener?.onRewardedAdHidden()
        }

        /**
         * Works like the interstitial impression handler but forwards to the rewarded listener.
         */
        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                extraInfo = Bundle(1).apply {
                    putString("creative_id", impressionEvent.adID)
                }
            }

            rewardedAdListener?.onRewardedAdDisplayed(
                extraInfo?.keySet()?.associateWith { extraInfo?.getString(it) ?: "" }
            )

        }

    }
}
