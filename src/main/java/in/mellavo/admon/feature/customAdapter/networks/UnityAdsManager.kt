/*
 * Connects Unity Ads to the mediation layer's NetworkInterface. One instance loads and shows
 * banner, interstitial and rewarded ads for a single request id, and passes Unity's callbacks on
 * to the external listener objects. Each load first checks its listener, SDK initialization, the
 * placement id and the current activity. It then pushes privacy metadata, records the request time
 * and calls Unity, whose callbacks record the success time and forward the placement id, request
 * id and request time. The destroy methods null the listener fields, which turns later callbacks
 * into no-ops and makes later loads return false. The companion's initialize must have completed
 * before any load or show can proceed, because each of them checks UnityAds.isInitialized().
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.content.Context
import android.view.View

import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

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
 * The constructor argument is stored as both currentWFRid and requestId, and only requestId is
 * passed to listener callbacks here.
 */
class UnityAdsManager(currentWFRid: Int) : NetworkInterface {
    /**
     * Holds the banner view created by the most recent loadAdViewAd call. destroyBanner detaches
     * and destroys it.
     */
    private var bannerView: BannerView? = null
    /**
     * Set only in onBannerLoaded, so getBannerView returns null until a banner has loaded and
     * again after destroyBanner.
     */
    private var loadedBannerAdView: View? = null
    private val currentWFRid: Int
    private val requestId: Int
    /**
     * Only ever incremented here and never reset, so it counts calls over the whole life of this
     * instance.
     */
    private var notShowCount = 0
    /**
     * One field shared by all three formats, so each callback reports the time of the most recent
     * load started on this instance, whatever its format; it is 0 before any load.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0

    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener?

    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener?

    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener?

    init {
        // The three listener fields are assigned only here, so once a destroy method nulls one,
        // this instance cannot load or show that format again.
        this.currentWFRid = currentWFRid
        this.requestId = currentWFRid
        bannerAdListener = PSCustomAdapterBannerAdListener.getInstance()
        interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance()
        rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance()
    }

    /**
     * Delegates to the interface's default behaviour without adding anything.
     */
    override fun sendBannerShowCall() {
        super.sendBannerShowCall()
    }

    override fun setLoadRequestTime() {
        // Called right before each Unity load so the load callbacks can report when the request
        // began.
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        // Called from the loaded callbacks only, never on failure, so after a failed load it keeps
        // the previous success time or 0.
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    override fun getLoadRequestTime(): Long {
        return loadRequestTime
    }

    override fun getLoadSuccessTime(): Long {
        return loadSuccessTime
    }

    override fun getActualShownCpm(adType: Int): Double {
        // Delegates to the interface default; this adapter supplies no CPM of its own.
        return super.getActualShownCpm(adType)
    }

    override fun getNotShowCount(): Int {
        return notShowCount
    }

    override fun incrementNotShownCount() {
        ++this.notShowCount
    }

    /**
     * The view's listener is cleared before destroy so a late Unity callback cannot reach
     * BannerAdListener for a destroyed view. bannerAdListener is cleared even when no view exists,
     * so every later loadAdViewAd returns false.
     */
    override fun destroyBanner() {
        if (bannerView != null) {
            bannerView?.listener = null
            bannerView?.destroy()
            bannerView = null
            loadedBannerAdView = null
        }
        bannerAdListener = null
    }

    /**
     * No Unity object is released; nulling the listener is what silences pending load and show
     * callbacks.
     */
    override fun destroyInterstitial() {
        interstitialAdListener = null
    }

    override fun destroyRewarded() {
        rewardedAdListener = null
    }

    /**
     * Returns true once the load has started, not when it succeeds; the outcome arrives later
     * through BannerAdListener. It returns false, without any callback, if the listener was
     * destroyed, the SDK is not initialized, the placement id is empty or there is no current
     * activity.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) {
            return false
        }
        if (!UnityAds.isInitialized()) {
            return false
        }
        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        val activity = AdmonMediationSettings.instance.activity ?: return false
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: banner: unity: loading banner ad for placement: " + placementInfo.placementId
        )
        // Runs before every load, so consent changes made after initialization reach Unity on the
        // next request.
        updateUserPrivacySettings(getContext(activity))
        // Size depends only on device type: tablets get 728x90 and other devices get 320x50.
        val bannerSize =
            if (AndroidDeviceUtil.isTablet()) UnityBannerSize(728, 90) else UnityBannerSize(
                320,
                50
            )
        bannerView = BannerView(activity, placementInfo.placementId, bannerSize)
        // The listener is attached before load() so the loaded or failed callback for this request
        // is not missed.
        bannerView!!.listener = BannerAdListener()
        // The timestamp is taken after the view is built and before load(), so the reported
        // request time covers only the network load.
        setLoadRequestTime()
        if (bannerView != null) {
            bannerView!!.load()
        }
        return true
    }

    /**
     * Uses the same guards as the banner load. Unity loads by placement id alone, and
     * showInterstitialAd later shows by that same id. A true result only means the request was
     * sent.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) {
            return false
        }
        if (!UnityAds.isInitialized()) {
            return false
        }
        val activity = AdmonMediationSettings.instance.activity ?: return false
        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: unity: loading interstitial ad for placement: " + placementInfo.placementId
        )
        updateUserPrivacySettings(getContext(activity))
        setLoadRequestTime()
        UnityAds.load(placementInfo.placementId, object : IUnityAdsLoadListener {
            // The volatile listener is checked again before use because destroyInterstitial may
            // null it between the log and the call.
            override fun onUnityAdsAdLoaded(placementId: String) {
                try {
                    if (interstitialAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsAdLoaded: " + placementId
                        )
                        setLoadSuccessTime()
                        if (interstitialAdListener != null) {
                            interstitialAdListener!!.onInterstitialAdLoaded(
                                placementId,
                                requestId,
                                loadRequestTime
                            )
                        }
                    }
                } catch (exception: Exception) {
                    // Exceptions thrown by the listener are reported and swallowed so they do not
                    // reach the Unity SDK callback.
                    AdmonMediation.reportException(exception)
                }
            }

            // Only Unity's message text is forwarded; the error enum is dropped, and the load
            // success time is not touched.
            override fun onUnityAdsFailedToLoad(
                placementId: String,
                error: UnityAds.UnityAdsLoadError,
                message: String
            ) {
                try {
                    if (interstitialAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsFailedToLoad: " + placementId + " " + message
                        )
                        if (interstitialAdListener != null) {
                            interstitialAdListener!!.onInterstitialAdLoadFailed(
                                placementId,
                                requestId,
                                loadRequestTime,
                                message
                            )
                        }
                    }
                } catch (exception: Exception) {
                    AdmonMediation.reportException(exception)
                }
            }
        })
        return true
    }

    /**
     * Same flow as loadInterstitialAd, except that the placement id is checked before the
     * activity, so an empty id returns false even when there is no activity.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) {
            return false
        }
        if (!UnityAds.isInitialized()) {
            return false
        }
        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        val activity = AdmonMediationSettings.instance.activity ?: return false
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: rewarded: unity: loading rewarded ad for placement: " + placementInfo.placementId
        )
        updateUserPrivacySettings(getContext(activity))
        setLoadRequestTime()
        UnityAds.load(placementInfo.placementId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                try {
                    if (rewardedAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsAdLoaded: " + placementId
                        )
                        // Shares loadSuccessTime with the other formats, so a rewarded load
                        // overwrites the value set by any earlier interstitial or banner load.
                        setLoadSuccessTime()
                        if (rewardedAdListener != null) {
                            rewardedAdListener!!.onRewardedAdLoaded(
                                placementId,
                                requestId,
                                loadRequestTime
                            )
                        }
                    }
                } catch (exception: Exception) {
                    AdmonMediation.reportException(exception)
                }
            }

            // Failure forwards the message only; the error enum is ignored, just as for
            // interstitials.
            override fun onUnityAdsFailedToLoad(
                placementId: String,
                error: UnityAds.UnityAdsLoadError,
                message: String
            ) {
                try {
                    if (rewardedAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsFailedToLoad: " + placementId + " " + message
                        )
                        if (rewardedAdListener != null) {
                            rewardedAdListener!!.onRewardedAdLoadFailed(
                                placementId,
                                requestId,
                                loadRequestTime,
                                message
                            )
                        }
                    }
                } catch (exception: Exception) {
                    AdmonMediation.reportException(exception)
                }
            }
        })
        return true
    }

    /**
     * This adapter contributes no extra key-value data.
     */
    override fun getExtraInfo(): Map<String, String> {
        return emptyMap()
    }

    /**
     * Returned as Any, and holds the view only after a successful banner load.
     */
    override fun getBannerView(): Any? {
        return loadedBannerAdView
    }

    /**
     * If the listener is null the method returns silently with no callback. Otherwise every early
     * exit reports a display failure: the not-initialized constant when the SDK is not ready, or
     * -5001 when there is no activity. The placement id is passed to Unity without an emptiness
     * check.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialAdListener == null) {
            return
        }
        if (!UnityAds.isInitialized()) {
            if (interstitialAdListener != null) {
                interstitialAdListener!!.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            }
            return
        }
        val activity = AdmonMediationSettings.instance.activity
        if (activity == null) {
            if (interstitialAdListener != null) {
                interstitialAdListener!!.onInterstitialAdDisplayFailed(-5001)
            }
            return
        }
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: unity: showing interstitial ad for placement: $placementId"
        )
        UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowStart(placementId: String) {
                if (interstitialAdListener != null) {
                    // The displayed event carries null here because no ad info object is built
                    // from Unity's data.
                    interstitialAdListener!!.onInterstitialAdDisplayed(null)
                }
            }

            override fun onUnityAdsShowClick(placementId: String) {
                if (interstitialAdListener != null) {
                    interstitialAdListener!!.onInterstitialAdClicked()
                }
            }

            // The completion state is ignored, so a skipped ad and a fully watched ad are both
            // reported only as hidden.
            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                if (interstitialAdListener != null) {
                    interstitialAdListener!!.onInterstitialAdHidden()
                }
            }

            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
                if (interstitialAdListener != null) {
                    // The error's ordinal, its position in Unity's enum, is forwarded as the
                    // failure code, so the number seen by the listener follows that enum's
                    // declaration order.
                    interstitialAdListener!!.onInterstitialAdDisplayFailed(error.ordinal)
                }
            }
        })
    }

    /**
     * Same guards and failure codes as showInterstitialAd, sent to the rewarded listener.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener == null) {
            return
        }
        if (!UnityAds.isInitialized()) {
            if (rewardedAdListener != null) {
                rewardedAdListener!!.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            }
            return
        }
        val activity = AdmonMediationSettings.instance.activity
        if (activity == null) {
            if (rewardedAdListener != null) {
                rewardedAdListener!!.onRewardedAdDisplayFailed(-5001)
            }
            return
        }
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: rewarded: unity: showing rewarded ad for placement: $placementId"
        )
        UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowStart(placementId: String) {
                if (rewardedAdListener != null) {
                    rewardedAdListener!!.onRewardedAdDisplayed(null)
                }
            }

            override fun onUnityAdsShowClick(placementId: String) {
                if (rewardedAdListener != null) {
                    rewardedAdListener!!.onRewardedAdClicked()
                }
            }

            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                // A reward is granted only for COMPLETED. A skipped ad still produces the hidden
                // event but no reward, and when both happen the reward comes first.
                if (state === UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    if (rewardedAdListener != null) {
                        rewardedAdListener!!.onUserRewarded()
                    }
                }
                if (rewardedAdListener != null) {
                    rewardedAdListener!!.onRewardedAdHidden()
                }
            }

            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
                if (rewardedAdListener != null) {
                    // As with interstitials, the enum ordinal is the reported failure code.
                    rewardedAdListener!!.onRewardedAdDisplayFailed(error.ordinal)
                }
            }
        })
    }

    /**
     * An inner class so its callbacks read and write the outer instance's listener field,
     * timestamps and loadedBannerAdView.
     */
    inner class BannerAdListener : BannerView.IListener {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            try {
                // Returns early when destroyBanner has already run, so a late load does not store
                // a view on a destroyed adapter.
                if (bannerAdListener == null) {
                    return
                }
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: banner: unity: banner onBannerLoaded: " + bannerAdView.placementId
                )
                setLoadSuccessTime()
                if (bannerAdListener != null) {
                    bannerAdListener!!.onAdViewAdLoaded(
                        bannerAdView.placementId,
                        requestId,
                        loadRequestTime
                    )
                }
                // Assigned after the listener is notified, so getBannerView called from inside
                // onAdViewAdLoaded still returns the previous value, which is null on the first
                // load.
                loadedBannerAdView = bannerAdView
            } catch (exception: Exception) {
                AdmonMediation.reportException(exception)
            }
        }

        /**
         * Unity may give a null error message, which is replaced by "Unknown error" so the
         * listener always receives text. loadedBannerAdView is left unchanged on failure.
         */
        override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
            try {
                if (bannerAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: banner: unity: banner onBannerFailedToLoad: " + bannerAdView.placementId + " " + errorInfo.errorMessage
                    )
                    if (bannerAdListener != null) {
                        bannerAdListener!!.onAdViewAdLoadFailed(
                            bannerAdView.placementId,
                            requestId,
                            loadRequestTime,
                            errorInfo.errorMessage ?: "Unknown error"
                        )
                    }
                }
            } catch (exception: Exception) {
                AdmonMediation.reportException(exception)
            }
        }

        override fun onBannerClick(bannerAdView: BannerView) {
            if (bannerAdListener != null) {
                bannerAdListener!!.onAdViewAdClicked()
            }
        }

        /**
         * This event is only logged and is not passed on to the banner listener.
         */
        override fun onBannerLeftApplication(bannerAdView: BannerView) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: banner: unity: banner onBannerLeftApplication: " + bannerAdView.placementId
            )
        }

        /**
         * Unlike the load callbacks, this and onBannerClick have no try/catch, so an exception
         * from the listener propagates into the banner view's callback.
         */
        override fun onBannerShown(bannerAdView: BannerView) {
            if (bannerAdListener != null) {
                bannerAdListener!!.onAdViewAdDisplayed()
            }
        }
    }

    companion object {
        /**
         * Returns the application context rather than the activity, so the context given to
         * MetaData and UnityAds.initialize is not tied to the activity's lifecycle.
         */
        private fun getContext(activity: Activity): Context {
            return activity.applicationContext
        }

        // Passes the current consent flags to Unity Ads through its metadata
        private fun updateUserPrivacySettings(context: Context?) {
            // A null context skips all metadata writes and leaves Unity with whatever values were
            // committed before.
            if (context == null) {
                return
            }
            var metaData = MetaData(context)
            // Each key is committed on its own right after being set, and all four keys are
            // written in the same order on every call.
            metaData["gdpr.consent"] = CustomAdapterController.instance.getUserConsentStatus()
            metaData.commit()
            // Inverted flag: when the do-not-sell status is true, Unity receives privacy.consent
            // false.
            metaData["privacy.consent"] = !CustomAdapterController.instance.getDoNotSellStatus()
            metaData.commit()
            metaData["privacy.mode"] = "mixed"
            metaData.commit()
            // The age-restricted status is passed through directly as user.nonbehavioral.
            metaData["user.nonbehavioral"] =
                CustomAdapterController.instance.getIsAgeRestrictedUserStatus()
            metaData.commit()
        }

        /**
         * Returns without doing anything if there is no activity, the SDK is already initialized,
         * or there is no app id config. An empty or null Unity app id is tracked as no_app_id and
         * then returns. Exceptions are reported rather than thrown. The success and failure
         * callbacks only log and track, so nothing retries, and loads keep returning false until
         * initialization succeeds.
         */
        fun initialize() {
            try {
                val activity = AdmonMediationSettings.instance.activity
                if (activity == null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external unity: init failed - no activity"
                    )
                    return
                }
                if (UnityAds.isInitialized()) {
                    return
                }
                val appIdConfig = CustomAdapterController.instance.getCustomAdapterAppIdConfig()
                if (appIdConfig == null) {
                    return
                }
                val unityAppId = appIdConfig.unityAppId
                if (unityAppId == null || unityAppId.isEmpty()) {
                    TrackingManager.getInstance()
                        .track("ad_tracking_dev", "ps_custom_adapter", "unity", "no_app_id", "", "", "")
                    return
                }
                val context = getContext(activity)
                // Privacy metadata is committed before initialization so the first session already
                // carries the consent flags.
                updateUserPrivacySettings(context)
                // Identifies the mediation layer to Unity and records its version and the adapter
                // version before initialize is called.
                val mediationMetaData = MediationMetaData(context)
                mediationMetaData.setName("mellavoCustomMediation")
                mediationMetaData.setVersion("1.0.0")
                mediationMetaData["adapter_version"] = ADAPTER_VERSION
                mediationMetaData.commit()
                // The third argument is Unity's test-mode flag, passed as false here.
                UnityAds.initialize(
                    context,
                    unityAppId,
                    false,
                    object : IUnityAdsInitializationListener {
                        override fun onInitializationComplete() {
                            Logger.d(
                                "customAdapter: ",
                                "mediation log: max: customAdapter: external: unity: init success: " + UnityAds.isInitialized()
                            )
                            ExternalCustomAdapterController.sendCustomAdapterTracking(
                                "",
                                "init_callback",
                                "unity",
                                "success",
                                "",
                                ""
                            )
                        }

                        override fun onInitializationFailed(
                            error: UnityAds.UnityAdsInitializationError,
                            message: String
                        ) {
                            Logger.d(
                                "customAdapter: ",
                                "mediation log: max: customAdapter: external: unity: init fail: $message"
                            )
                            ExternalCustomAdapterController.sendCustomAdapterTracking(
                                "",
                                "init_callback",
                                "unity",
                                "fail",
                                "",
                                ""
                            )
                        }
                    })
            } catch (exception: Exception) {
                AdmonMediation.reportException(exception)
            }
        }

        /**
         * Sent to Unity as the adapter_version mediation metadata value.
         */
        private const val ADAPTER_VERSION = "1.0.0.0"
    }
}
