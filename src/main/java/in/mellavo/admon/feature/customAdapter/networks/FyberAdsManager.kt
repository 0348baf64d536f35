/*
 * Adapts the Inneractive SDK to the mediation's NetworkInterface for banner, interstitial and
 * rewarded ads. The companion's initialize must start the SDK first, because each load method
 * returns false until InneractiveAdManager.wasInitialized() is true. Each load refreshes privacy
 * settings, creates a fresh ad spot with a unit controller, and attaches a request listener that
 * forwards the outcome to the shared PS listener singletons. The show methods attach event
 * listeners to the spot's selected unit controller only at show time, so load must come before
 * show. All three formats share the timestamps, the creative-id extras and the not-shown counter,
 * and each destroy call nulls its format's listener, which blocks further loads of that format on
 * the instance.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * One instance serves one waterfall request: currentWFRid is copied into requestId and passed back
 * in every load callback, so results can be matched to the request that caused them.
 */
class FyberAdsManager(private val currentWFRid: Int) : NetworkInterface {

    /**
     * Set just before each requestAd and read by the load callbacks; stays 0 until the first load
     * is issued.
     */
    private var loadRequestTime: Long = 0L
    /**
     * Stamped when a load succeeds, including a banner success that then fails the readiness
     * check.
     */
    private var loadSuccessTime: Long = 0L
    private var notShowCount = 0
    private var bannerAd: InneractiveAdSpot? = null
    private var interstitialAd: InneractiveAdSpot? = null
    private var rewardedAd: InneractiveAdSpot? = null
    /**
     * Reset at each rewarded show, set by the SDK's rewarded callback, and read on dismissal to
     * decide whether onUserRewarded fires.
     */
    private var hasGrantedReward = false
    /**
     * Created before the banner request and bound to the unit controller only on a successful,
     * ready load; getBannerView exposes it from creation onward.
     */
    private var loadedBannerAdView: ViewGroup? = null
    /**
     * Shared by all three formats and replaced by the latest impression that carries a non-empty
     * creative id; nothing here clears it.
     */
    private var extraInfo: android.os.Bundle? = null

    /**
     * Each listener starts as its format's singleton and becomes null only in the matching destroy
     * method; a null listener makes that format's load return false and its show return silently.
     */
    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener? = PSCustomAdapterBannerAdListener.getInstance()

    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? =
        PSCustomAdapterInterstitialAdListener.getInstance()

    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = PSCustomAdapterRewardedAdListener.getInstance()

    private val requestId: Int = currentWFRid

    /**
     * Returns false with no request sent when the listener is gone, the SDK isn't initialized, the
     * placement id is empty or no activity is set. True means only that a request was sent; the
     * result arrives later through the request listener.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) return false
        if (!InneractiveAdManager.wasInitialized()) return false
        if (placementInfo.placementId.isEmpty()) return false

        val act = AdmonMediationSettings.getInstance().activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: Fyber: loading banner ad for placement: " + placementInfo.placementId)

        // Refreshed before every request so the SDK carries the current consent and do-not-sell
        // values, not the ones from initialization.
        updateUserPrivacySettings()

        val unitController = InneractiveAdViewUnitController()
        unitController.setEventsListener(getBannerViewListener())

        // The container exists before the request so the success callback has a view to bind the
        // ad into.
        loadedBannerAdView = RelativeLayout(act)
        bannerAd = InneractiveAdSpotManager.get().createSpot()
        bannerAd?.addUnitController(unitController)

        bannerAd?.setRequestListener(object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
                try {
                    if (bannerAdListener == null) return
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded")
                    setLoadSuccessTime()
                    // Readiness is checked again because the spot can change between request and
                    // callback; for example, if destroyBanner ran meanwhile, bannerAd is null, the
                    // listener is null too, and the callback returns early above.
                    if (bannerAd?.isReady == true && loadedBannerAdView != null) {
                        unitController.bindView(loadedBannerAdView)
                        bannerAdListener?.onAdViewAdLoaded(
                            adSpot.requestedSpotId,
                            requestId,
                            getLoadRequestTime()
                        )
                    } else {
                        bannerAdListener?.onAdViewAdLoadFailed(
                            adSpot.requestedSpotId,
                            requestId,
                            getLoadRequestTime(),
                            "Invalid load state"
                        )
                    }
                } catch (ex: Exception) {
                    // Exceptions thrown by the mediation listener are reported here and never
                    // propagate back into the SDK's callback.
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onInneractiveFailedAdRequest(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveErrorCode
            ) {
                try {
                    // The failure text comes from toMaxError, so NO_FILL arrives as "NO_FILL
                    // (NO_FILL)".
                    bannerAdListener?.onAdViewAdLoadFailed(
                        adSpot.requestedSpotId,
                        requestId,
                        getLoadRequestTime(),
                        toMaxError(errorCode)
                    )
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }
        })

        // Stamped just before requestAd so the load callbacks report when this request started.
        setLoadRequestTime()
        val adRequest = InneractiveAdRequest(placementInfo.placementId)
        bannerAd?.requestAd(adRequest)
        return true
    }

    /**
     * After this call, in-flight callbacks for the banner become no-ops through the null listener,
     * and loadAdViewAd on this instance returns false from then on.
     */
    override fun destroyBanner() {
        try {
            bannerAd?.destroy()
            bannerAd = null
            loadedBannerAdView = null
            bannerAdListener = null
        } catch (ex: Exception) {
            AdmonMediation.getInstance().reportException(ex)
        }
    }

    /**
     * Same flow as the banner load, but with a fullscreen unit controller and no container view.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) return false
        if (!InneractiveAdManager.wasInitialized()) return false
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        if (placementInfo.placementId.isEmpty()) return false

        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: Fyber: loading interstitial ad for placement: " + placementInfo.placementId
        )

        updateUserPrivacySettings()

        // Each load creates a new spot and replaces the reference, so show always uses the spot
        // from the latest load.
        interstitialAd = InneractiveAdSpotManager.get().createSpot()
        val unitController = InneractiveFullscreenUnitController()
        // The video content controller is added to the fullscreen unit before it goes into the
        // spot.
        unitController.addContentController(InneractiveFullscreenVideoContentController())
        interstitialAd?.addUnitController(unitController)

        interstitialAd?.setRequestListener(object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
                try {
                    // Unlike the banner path, success is forwarded without checking isReady;
                    // readiness is checked at show time instead.
                    if (interstitialAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: interstitial: Fyber: interstitial onAdLoaded"
                        )
                        setLoadSuccessTime()
                        interstitialAdListener?.onInterstitialAdLoaded(
                            adSpot.requestedSpotId,
                            requestId,
                            getLoadRequestTime()
                        )
                    }
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onInneractiveFailedAdRequest(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveErrorCode
            ) {
                try {
                    interstitialAdListener?.onInterstitialAdLoadFailed(
                        adSpot.requestedSpotId,
                        requestId,
                        getLoadRequestTime(),
                        toMaxError(errorCode)
                    )
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }
        })

        setLoadRequestTime()
        val adRequest = InneractiveAdRequest(placementInfo.placementId)
        interstitialAd?.requestAd(adRequest)
        return true
    }

    /**
     * Failures are reported through onInterstitialAdDisplayFailed, except when the listener is
     * already gone, where nothing is called.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialAdListener == null) return
        if (!InneractiveAdManager.wasInitialized()) {
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val activity = AdmonMediationSettings.getInstance().activity ?: run {
            interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }

        // The events listener is attached to the spot's selected unit controller just before
        // showing, so impressions, clicks and dismissals go to the listener current at show time.
        if (interstitialAd != null && interstitialAd!!.isReady) {
            val unitController = interstitialAd!!.selectedUnitController as? InneractiveFullscreenUnitController
            unitController?.setEventsListener(getInterstitialAdEventListener())
            unitController?.show(activity)
        } else {
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * Nulls the listener as well as the spot, so loadInterstitialAd on this instance returns false
     * afterwards.
     */
    override fun destroyInterstitial() {
        try {
            interstitialAd?.destroy()
            interstitialAd = null
            interstitialAdListener = null
        } catch (ex: Exception) {
            AdmonMediation.getInstance().reportException(ex)
        }
    }

    /**
     * Mirrors the interstitial load; the reward itself is wired up in showRewardedAd, not here.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) return false
        if (!InneractiveAdManager.wasInitialized()) return false
        if (placementInfo.placementId.isEmpty()) return false
        val activity = AdmonMediationSettings.getInstance().activity ?: return false

        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external rewarded: Fyber: loading rewarded ad for placement: " + placementInfo.placementId
        )

        updateUserPrivacySettings()

        rewardedAd = InneractiveAdSpotManager.get().createSpot()
        val unitController = InneractiveFullscreenUnitController()
        unitController.addContentController(InneractiveFullscreenVideoContentController())
        rewardedAd?.addUnitController(unitController)

        rewardedAd?.setRequestListener(object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
                try {
                    if (rewardedAdListener != null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: rewarded: Fyber: onAdLoaded"
                        )
                        // The success time is stamped only while a listener is still attached.
                        setLoadSuccessTime()
                        rewardedAdListener?.onRewardedAdLoaded(
                            adSpot.requestedSpotId,
                            requestId,
                            getLoadRequestTime()
                        )
                    }
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onInneractiveFailedAdRequest(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveErrorCode
            ) {
                try {
                    rewardedAdListener?.onRewardedAdLoadFailed(
                        adSpot.requestedSpotId,
                        requestId,
                        getLoadRequestTime(),
                        toMaxError(errorCode)
                    )
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }
        })

        setLoadRequestTime()
        val adRequest = InneractiveAdRequest(placementInfo.placementId)
        rewardedAd?.requestAd(adRequest)
        return true
    }

    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener == null) return
        if (!InneractiveAdManager.wasInitialized()) {
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val activity = AdmonMediationSettings.getInstance().activity ?: run {
            rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
            return
        }

        // Same readiness rule as the interstitial show: a missing spot or one not yet ready gives
        // the ad-not-ready failure.
        if (rewardedAd != null && rewardedAd!!.isReady) {
            val unitController = rewardedAd!!.selectedUnitController as? InneractiveFullscreenUnitController
            // Reset before each show so a reward granted during an earlier show can't trigger
            // onUserRewarded for this one.
            hasGrantedReward = false
            unitController?.setEventsListener(getRewardedAdEventListener())
            // The SDK's rewarded callback only sets the flag; the mediation listener learns of the
            // reward at dismissal.
            unitController?.setRewardedListener { spot ->
                onRewardGranted(spot)
            }
            unitController?.show(activity)
        } else {
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * Nulls the listener as well as the spot, so loadRewardedAd on this instance returns false
     * afterwards.
     */
    override fun destroyRewarded() {
        try {
            rewardedAd?.destroy()
            rewardedAd = null
            rewardedAdListener = null
        } catch (ex: Exception) {
            AdmonMediation.getInstance().reportException(ex)
        }
    }

    /**
     * The timestamps are shared by all formats, so a later load of any format overwrites the
     * request time an earlier one used.
     */
    override fun getLoadRequestTime(): Long = loadRequestTime

    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun getLoadSuccessTime(): Long = loadSuccessTime

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Turns the extras bundle into a map, keeping only keys with non-null string values; for
     * example, a bundle holding creative_id "abc" gives {creative_id=abc}. Before any impression
     * with a creative id, it returns an empty map.
     */
    override fun getExtraInfo(): Map<String, String> {
        return extraInfo?.let { bundle ->
            bundle.keySet().mapNotNull { key ->
                bundle.getString(key)?.let { key to it }
            }.toMap()
        } ?: emptyMap()
    }

    /**
     * Only changes through incrementNotShownCount; nothing in this class resets it.
     */
    override fun getNotShowCount(): Int = notShowCount

    override fun incrementNotShownCount() {
        notShowCount++
    }

    /**
     * Returns the container even before a load has succeeded, when it is still empty.
     */
    override fun getBannerView(): Any? = loadedBannerAdView

    /**
     * Only the impression-data impression, click and error events reach the banner listener; the
     * other callbacks are empty overrides.
     */
    private fun getBannerViewListener(): InneractiveAdViewEventsListenerWithImpressionData {
        return object : InneractiveAdViewEventsListenerWithImpressionData {
            override fun onAdImpression(adSpot: InneractiveAdSpot) {}

            /**
             * The SDK reports impressions through two overloads; only this one, which carries
             * ImpressionData, forwards the event.
             */
            override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
                try {
                    // Store creative id in the extra info.
                    val creativeId = impressionData.creativeId
                    if (!creativeId.isNullOrEmpty()) {
                        // The whole bundle is replaced rather than merged, so it holds at most the
                        // latest creative id.
                        extraInfo = android.os.Bundle(1).apply { putString("creative_id", creativeId) }
                    }
                    // Banner display passes no extras; callers read them through getExtraInfo.
                    bannerAdListener?.onAdViewAdDisplayed()
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onAdClicked(adSpot: InneractiveAdSpot) {
                bannerAdListener?.onAdViewAdClicked()
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveUnitController.AdDisplayError
            ) {
                // The SDK's error code is not forwarded; every display error maps to the same
                // fixed code.
                bannerAdListener?.onAdViewAdDisplayFailed(-5603)
            }

            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}

            override fun onAdResized(adSpot: InneractiveAdSpot) {}

            override fun onAdCollapsed(adSpot: InneractiveAdSpot) {}

            override fun onAdExpanded(adSpot: InneractiveAdSpot) {}
        }
    }

    private fun getInterstitialAdEventListener(): InneractiveFullscreenAdEventsListenerWithImpressionData {
        return object : InneractiveFullscreenAdEventsListenerWithImpressionData {
            override fun onAdImpression(adSpot: InneractiveAdSpot) {}

            override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
                try {
                    // Store creative id in the extra info.
                    val creativeId = impressionData.creativeId
                    if (!creativeId.isNullOrEmpty()) {
                        extraInfo = android.os.Bundle(1).apply { putString("creative_id", creativeId) }
                    }
                    // Passes the bundle as a map, turning null values into empty strings; when no
                    // creative id has ever been seen, extraInfo is null and null is passed.
                    interstitialAdListener?.onInterstitialAdDisplayed(
                        extraInfo?.keySet()?.associateWith { k -> extraInfo?.getString(k) ?: "" }
                    )
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onAdClicked(adSpot: InneractiveAdSpot) {
                interstitialAdListener?.onInterstitialAdClicked()
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveUnitController.AdDisplayError
            ) {
                // As for banners, the SDK's display error is replaced by one fixed code.
                interstitialAdListener?.onInterstitialAdDisplayFailed(-5603)
            }

            override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                // Dismissal is the only event that maps to hidden.
                interstitialAdListener?.onInterstitialAdHidden()
            }

            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
        }
    }

    private fun getRewardedAdEventListener(): InneractiveFullscreenAdEventsListenerWithImpressionData {
        return object : InneractiveFullscreenAdEventsListenerWithImpressionData {
            override fun onAdImpression(adSpot: InneractiveAdSpot) {}

            /**
             * Same creative-id capture as the other formats, writing into the same shared
             * extraInfo.
             */
            override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
                try {
                    // Store creative id in the extra info.
                    val creativeId = impressionData.creativeId
                    if (!creativeId.isNullOrEmpty()) {
                        extraInfo = android.os.Bundle(1).apply { putString("creative_id", creativeId) }
                    }
                    rewardedAdListener?.onRewardedAdDisplayed(
                        extraInfo?.keySet()?.associateWith { k -> extraInfo?.getString(k) ?: "" }
                    )
                } catch (ex: Exception) {
                    AdmonMediation.getInstance().reportException(ex)
                }
            }

            override fun onAdClicked(adSpot: InneractiveAdSpot) {
                rewardedAdListener?.onRewardedAdClicked()
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot,
                errorCode: InneractiveUnitController.AdDisplayError
            ) {
                rewardedAdListener?.onRewardedAdDisplayFailed(-5603)
            }

            override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                // The reward is reported before the hidden event, and only if the rewarded
                // callback fired during this show.
                if (hasGrantedReward) {
                    rewardedAdListener?.onUserRewarded()
                }
                rewardedAdListener?.onRewardedAdHidden()
            }

            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
        }
    }

    /**
     * The spot argument is ignored; only the flag matters, read by onAdDismissed.
     */
    private fun onRewardGranted(adSpot: InneractiveAdSpot) {
        hasGrantedReward = true
    }

    /**
     * Groups SDK error codes into mediation error names and appends the original name; for
     * example, CONNECTION_TIMEOUT gives "TIMEOUT (CONNECTION_TIMEOUT)", and any code not listed
     * gives "INTERNAL_ERROR (<name>)".
     */
    private fun toMaxError(error: InneractiveErrorCode): String {
        val maxCode = when (error) {
            InneractiveErrorCode.NO_FILL -> "NO_FILL"
            InneractiveErrorCode.SERVER_INTERNAL_ERROR -> "SERVER_ERROR"
            InneractiveErrorCode.SERVER_INVALID_RESPONSE -> "BAD_REQUEST"
            InneractiveErrorCode.LOAD_TIMEOUT, InneractiveErrorCode.CONNECTION_TIMEOUT, InneractiveErrorCode.IN_FLIGHT_TIMEOUT -> "TIMEOUT"
            InneractiveErrorCode.CONNECTION_ERROR -> "NO_CONNECTION"
            InneractiveErrorCode.SDK_NOT_INITIALIZED, InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR -> "NOT_INITIALIZED"
            else -> "INTERNAL_ERROR"
        }
        return "$maxCode (${error.name})"
    }

    companion object {

        /**
         * Does nothing when there is no activity, the SDK is already initialized or the app-id
         * config is null; an empty or null app id is tracked instead. Any exception is reported,
         * so callers never see a failure directly.
         */
        fun initialize() {
            try {
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity != null && !InneractiveAdManager.wasInitialized()) {
                    val customAdapterAppIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig()
                    if (customAdapterAppIdConfig != null) {
                        val appId = customAdapterAppIdConfig.fyberAppId
                        if (!appId.isNullOrEmpty()) {
                            // Privacy values are set before the SDK initializes, so its first
                            // requests already carry them.
                            updateUserPrivacySettings()

                            // The mediation name and version are set before initialize is called.
                            InneractiveAdManager.setMediationName("mellavoCustomMediation")
                            InneractiveAdManager.setMediationVersion("1.0.0")

                            InneractiveAdManager.initialize(
                                activity,
                                appId,
                                OnFyberMarketplaceInitializedListener {
                                    // The SDK reports the outcome asynchronously; loads keep
                                    // returning false until wasInitialized() turns true.
                                    onFyberInit(it)
                                }
                            )
                        } else {
                            TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "fyber", "no_app_id", "", "", "")
                        }
                    }
                }
            } catch (ex: Exception) {
                AdmonMediation.getInstance().reportException(ex)
            }
        }

        private fun onFyberInit(fyberInitStatus: OnFyberMarketplaceInitializedListener.FyberInitStatus?) {
            // Only SUCCESSFULLY counts as success; any other status, including null, is logged and
            // tracked as a failure.
            if (fyberInitStatus == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: Fyber: init success"
                )
                ExternalCustomAdapterController.sendCustomAdapterTracking(
                    "",
                    "init_callback",
                    "fyber",
                    "success",
                    "",
                    ""
                )
            } else {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: Fyber: init fail: $fyberInitStatus"
                )
                ExternalCustomAdapterController.sendCustomAdapterTracking(
                    "",
                    "init_callback",
                    "fyber",
                    "fail",
                    "",
                    ""
                )
            }
        }

        /**
         * Clears the stored GDPR and US privacy values before setting them from the controller, so
         * a change in either status replaces the old value. Failures are only logged, so a load
         * still goes ahead if this throws.
         */
        private fun updateUserPrivacySettings() {
            try {
                InneractiveAdManager.clearGdprConsentData()
                InneractiveAdManager.clearUSPrivacyString()
                InneractiveAdManager.setGdprConsent(CustomAdapterController.getInstance().getUserConsentStatus())
                // The two strings differ only in their third character, which is chosen by the
                // do-not-sell status.
                InneractiveAdManager.setUSPrivacyString(
                    if (CustomAdapterController.getInstance().getDoNotSellStatus()) "1YY-" else "1YN-"
                )
            } catch (ex: Exception) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external fyber: failed to update privacy settings: $ex"
                )
            }
        }
    }
}
