/*
 * Connects the HyBid SDK to the NetworkInterface contract for banner, interstitial and rewarded
 * ads. Each load method checks that the external listener is still set, that HyBid is initialized,
 * and that a placement id and current activity exist. It then applies privacy settings, records
 * the request time and starts an asynchronous HyBid load through an inner listener class. Those
 * listeners forward HyBid callbacks to the shared external listener singletons, tagged with
 * requestId and the request timestamp. Companion initialize() must succeed before loads or shows
 * can proceed, and a destroy call turns off its format by clearing both the ad and its listener.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.View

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

import java.util.Locale

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import net.pubnative.lite.sdk.views.HyBidAdView

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

/**
 * One instance serves one waterfall request: currentWFRid is copied into requestId and passed back
 * in every load callback, so the receiver can match results to the request that started them.
 */
class VerveAdsManager(private val currentWFRid: Int) : NetworkInterface {

    private val requestId: Int = currentWFRid

    /**
     * Grows only through incrementNotShownCount and nothing in this class lowers it, so it counts
     * across every format this instance handles.
     */
    private var notShowCount: Int = 0
    override fun getNotShowCount(): Int = notShowCount
    /**
     * All three formats share this field, so it holds the start time of whichever load began last,
     * and the load callbacks report that value.
     */
    private var loadRequestTime: Long = 0
    override fun getLoadRequestTime(): Long = loadRequestTime
    private var loadSuccessTime: Long = 0
    override fun getLoadSuccessTime(): Long = loadSuccessTime

    private var bannerAdView: HyBidAdView? = null
    private var interstitialAd: HyBidInterstitialAd? = null
    private var rewardedAd: HyBidRewardedAd? = null
    /**
     * Unlike bannerAdView, this is set only after a successful banner load, so getBannerView
     * returns null until onAdLoaded runs and again after destroyBanner.
     */
    private var loadedBannerAdView: View? = null
    /**
     * Set by onReward and read in onRewardedClosed, so the reward is reported only when the ad
     * closes and not at the moment HyBid grants it.
     */
    private var hasGrantedReward = false

    /**
     * Volatile so a null written by destroyBanner is seen by HyBid callbacks on any thread; a null
     * listener makes loads return false and silences the callbacks.
     */
    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener? =
        PSCustomAdapterBannerAdListener.getInstance()

    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? =
        PSCustomAdapterInterstitialAdListener.getInstance()

    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener? =
        PSCustomAdapterRewardedAdListener.getInstance()

    override fun incrementNotShownCount() {
        notShowCount++
    }

    // Maps a HyBid error message onto a MAX-style error code, keeping the original message
    private fun toMaxError(throwable: Throwable): String {
        // A null message becomes empty, matches no keyword, and produces "INTERNAL_ERROR ()".
        val message = throwable.message ?: ""

        // Locale.ROOT keeps the keyword checks independent of the device language.
        val lower = message.lowercase(Locale.ROOT)

        // The first matching branch wins, so "Network timeout" maps to NO_CONNECTION rather than
        // TIMEOUT, because "network" is tested first.
        val code = when {
            lower.contains("no fill") -> "NO_FILL"
            lower.contains("no ad") -> "NO_FILL"
            lower.contains("network") -> "NO_CONNECTION"
            lower.contains("connection") -> "NO_CONNECTION"
            lower.contains("timeout") -> "TIMEOUT"
            lower.contains("not initialized") -> "NOT_INITIALIZED"
            lower.contains("invalid") -> "BAD_REQUEST"
            else -> "INTERNAL_ERROR"
        }

        // The original text is kept in parentheses, so "No fill available" becomes "NO_FILL (No
        // fill available)".
        return "$code ($message)"
    }

    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        // Returning false tells the caller nothing was requested, and no callback will follow.
        // true only means a HyBid load was started, and the outcome arrives later through
        // HyBidBannerAdListener.
        if (bannerAdListener == null) return false

        if (!HyBid.isInitialized()) return false

        if (placementInfo.placementId.isEmpty()) return false

        val activity = AdmonMediationSettings.getInstance().activity ?: return false

        Logger.d(
            "customAdapter: ",
            "mediation log: " + "max: " + "customAdapter: " + "external: " + "banner: " + "verve: " + "loading banner ad for placement: " + placementInfo.placementId
        )

        // Consent is pushed before each load so every request uses the current user consent status
        // and not just the status at initialization.
        updateUserPrivacySettings(getContext(activity))
        setLoadRequestTime()

        // Tablets get the leaderboard size and everything else the standard phone banner.
        val size = if (AndroidDeviceUtil.isTablet()) AdSize.SIZE_728x90 else AdSize.SIZE_320x50
        bannerAdView = HyBidAdView(activity, size)
        bannerAdView?.load(placementInfo.placementId, HyBidBannerAdListener())

        return true
    }

    /**
     * An inner class, so each callback reads the manager's listener field at the time it fires,
     * which lets destroyBanner turn off late callbacks by setting it to null.
     */
    inner class HyBidBannerAdListener : HyBidAdView.Listener {
        override fun onAdLoaded() {
            try {
                if (bannerAdListener == null) return

                Logger.d(
                    "customAdapter: ",
                    "mediation log: " + "max: " + "customAdapter: " + "external: " + "banner: " + "verve: " + "banner onAdLoaded via HyBid"
                )
                setLoadSuccessTime()
                bannerAdListener?.onAdViewAdLoaded("", requestId, loadRequestTime)
                // getBannerView starts returning the view only from this point, after the external
                // listener has already been told the load succeeded.
                loadedBannerAdView = bannerAdView
            } catch (e: Exception) {
                // Catching here keeps an exception thrown by the external listener from
                // propagating back into the HyBid SDK callback.
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onAdLoadFailed(error: Throwable) {
            try {
                if (bannerAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: " + "max: " + "customAdapter: " + "external: " + "banner: " + "verve: " + "banner onAdLoadFailed: " + error.message
                    )
                    // Banner failures go through toMaxError, while interstitial and rewarded
                    // failures below pass the raw HyBid message.
                    bannerAdListener?.onAdViewAdLoadFailed("", requestId, loadRequestTime, toMaxError(error))
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        /**
         * Impression and click callbacks are not wrapped in try/catch and rely on safe calls
         * alone, so after destroyBanner they do nothing.
         */
        override fun onAdImpression() {
            bannerAdListener?.onAdViewAdDisplayed()
        }

        override fun onAdClick() {
            bannerAdListener?.onAdViewAdClicked()
        }
    }


    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) return false

        if (!HyBid.isInitialized()) return false

        // The activity is checked before the placement id here, the reverse of the banner and
        // rewarded paths, but every check still returns false with no callback.
        val activity = AdmonMediationSettings.getInstance().activity ?: return false

        if (placementInfo.placementId.isEmpty()) return false

        Logger.d(
            "customAdapter: ",
            "mediation log: " + "max: " + "customAdapter: " + "external: " + "interstitial: " + "verve: " + "loading interstitial ad for placement: " + placementInfo.placementId
        )

        updateUserPrivacySettings(getContext(activity))
        setLoadRequestTime()

        // The listener is bound when the ad is constructed, so load() needs no arguments and
        // show() later reports through this same listener.
        interstitialAd = HyBidInterstitialAd(activity, placementInfo.placementId, HyBidInterstitialAdListener())
        interstitialAd?.load()

        return true
    }

    inner class HyBidInterstitialAdListener : HyBidInterstitialAd.Listener {
        override fun onInterstitialLoaded() {
            try {
                if (interstitialAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: " + "max: " + "customAdapter: " + "external: " + "interstitial: " + "verve: " + "interstitial onInterstitialLoaded via HyBid"
                    )
                    setLoadSuccessTime()
                    interstitialAdListener?.onInterstitialAdLoaded("", requestId, loadRequestTime)
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onInterstitialLoadFailed(error: Throwable) {
            try {
                if (interstitialAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: " + "max: " + "customAdapter: " + "external: " + "interstitial: " + "verve: " + "interstitial onInterstitialLoadFailed: " + error.message
                    )
                    // A failure with no message is reported as "Unknown error" instead of an empty
                    // string.
                    interstitialAdListener?.onInterstitialAdLoadFailed("", requestId, loadRequestTime, error.message ?: "Unknown error")
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onInterstitialImpression() {
            // HyBid supplies no ad object here, so the displayed callback receives null.
            interstitialAdListener?.onInterstitialAdDisplayed(null)
        }

        override fun onInterstitialClick() {
            interstitialAdListener?.onInterstitialAdClicked()
        }

        override fun onInterstitialDismissed() {
            interstitialAdListener?.onInterstitialAdHidden()
        }
    }


    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) return false

        if (!HyBid.isInitialized()) return false

        if (placementInfo.placementId.isEmpty()) return false

        val activity = AdmonMediationSettings.getInstance().activity ?: return false

        Logger.d(
            "customAdapter: ",
            "mediation log: " + "max: " + "customAdapter: " + "external: " + "rewarded: " + "verve: " + "loading rewarded ad for placement: " + placementInfo.placementId
        )

        updateUserPrivacySettings(getContext(activity))
        setLoadRequestTime()

        // Each call replaces the stored rewarded ad, and showRewardedAd always acts on the most
        // recently loaded one.
        rewardedAd = HyBidRewardedAd(activity, placementInfo.placementId, HyBidRewardedAdListener())
        rewardedAd?.load()

        return true
    }

    inner class HyBidRewardedAdListener : HyBidRewardedAd.Listener {
        override fun onRewardedLoaded() {
            try {
                if (rewardedAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: " + "max: " + "customAdapter: " + "external: " + "rewarded: " + "verve: " + "rewarded onRewardedLoaded via HyBid"
                    )
                    setLoadSuccessTime()
                    rewardedAdListener?.onRewardedAdLoaded("", requestId, loadRequestTime)
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onRewardedLoadFailed(error: Throwable) {
            try {
                if (rewardedAdListener != null) {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: " + "max: " + "customAdapter: " + "external: " + "rewarded: " + "verve: " + "rewarded onRewardedLoadFailed: " + error.message
                    )
                    rewardedAdListener?.onRewardedAdLoadFailed("", requestId, loadRequestTime, error.message ?: "Unknown error")
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        override fun onRewardedOpened() {
            rewardedAdListener?.onRewardedAdDisplayed(null)
        }

        override fun onRewardedClick() {
            rewardedAdListener?.onRewardedAdClicked()
        }

        override fun onReward() {
            // Only records the grant; the external listener hears about it in onRewardedClosed.
            hasGrantedReward = true
        }

        override fun onRewardedClosed() {
            // The reward is delivered before the hidden event, so a receiver that cleans up on
            // hide has already seen the reward.
            if (hasGrantedReward) {
                rewardedAdListener?.onUserRewarded()
            }
            rewardedAdListener?.onRewardedAdHidden()
        }
    }


    /**
     * This adapter reports no extra key-value data.
     */
    override fun getExtraInfo(): Map<String, String> {
        return emptyMap()
    }

    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Clearing the listener as well as the view makes later loadAdViewAd calls return false and
     * leaves any late HyBid callback with nothing to call.
     */
    override fun destroyBanner() {
        bannerAdView?.destroy()
        bannerAdView = null
        loadedBannerAdView = null
        bannerAdListener = null
    }

    override fun destroyInterstitial() {
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialAdListener = null
    }

    override fun destroyRewarded() {
        rewardedAd?.destroy()
        rewardedAd = null
        rewardedAdListener = null
    }

    /**
     * Returns only a view that finished loading, as Any? to fit the interface.
     */
    override fun getBannerView(): Any? {
        return loadedBannerAdView
    }

    override fun showInterstitialAd(placementId: String) {
        // With no listener there is no one to notify, so the call returns without a
        // display-failure callback.
        if (interstitialAdListener == null) {
            return
        }

        if (!HyBid.isInitialized()) {
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val activity = AdmonMediationSettings.getInstance().activity
        if (activity == null) {
            interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }

        val ad = interstitialAd
        // A missing ad and an ad that is not ready yet both produce the same not-ready failure
        // code.
        if (ad == null || !ad.isReady()) {
            interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
            return
        }

        // Display, click and dismiss events then arrive through HyBidInterstitialAdListener.
        ad.show()
    }

    override fun showRewardedAd(placementId: String) {
        if (rewardedAdListener == null) {
            return
        }

        if (!HyBid.isInitialized()) {
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        val activity = AdmonMediationSettings.getInstance().activity
        if (activity == null) {
            rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
            return
        }

        val ad = rewardedAd
        if (ad == null || !ad.isReady()) {
            rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
            return
        }

        // Opening, reward and close events then arrive through HyBidRewardedAdListener.
        ad.show()
    }

    companion object {
        private const val ADAPTER_VERSION = "1.0.0.0"

        /**
         * Returns quietly when there is no current activity, HyBid is already initialized, or no
         * app id config exists. Only a missing or empty app id is tracked before returning.
         */
        fun initialize() {
            try {
                // Get activity
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity == null) {
                    return
                }

                // Check if already initialized
                if (HyBid.isInitialized()) {
                    return
                }

                // Get app ID from config
                val appIdConfig = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig()
                if (appIdConfig == null) {
                    return
                }

                val appId = appIdConfig.verveAppId
                if (appId.isNullOrEmpty()) {
                    TrackingManager.getInstance().track(
                        "ad_tracking_dev", "ps_custom_adapter", "verve", "no_app_id", "", "", ""
                    )
                    return
                }

                // Update privacy settings
                val context = getContext(activity)
                // Privacy values are written before HyBid.initialize so the SDK starts with the
                // current consent state.
                updateUserPrivacySettings(context)

                // Initialize HyBid
                HyBid.initialize(appId, context.applicationContext as? Application) { success ->
                    if (success) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: " + "max: " + "customAdapter: " + "external: " + "verve: " + "HyBid init success"
                        )
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "verve", "success", "", "")
                    } else {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: " + "max: " + "customAdapter: " + "external: " + "verve: " + "HyBid init fail"
                        )
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "verve", "fail", "", "")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from config lookup or SDK setup are reported here rather than passed
                // to the caller, so initialize() never throws.
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }

        private fun getContext(activity: Activity): Context {
            // Uses the application context so the objects that receive it hold no reference to the
            // activity.
            return activity.applicationContext
        }

        /**
         * Without consent the GDPR string is forced to "0". With consent it becomes "1" only if it
         * is empty or "0", so any other existing string is kept. Example: consent true and stored
         * "0" gives "1", while consent false and stored "1" gives "0".
         */
        private fun updateUserPrivacySettings(context: Context) {
            val userDataManager = HyBid.getUserDataManager()
            val consentAllow = CustomAdapterController.getInstance().getUserConsentStatus()

            if (userDataManager != null) {
                val gdprString = userDataManager.getIABGDPRConsentString()
                if (!consentAllow) {
                    userDataManager.setIABGDPRConsentString("0")
                } else if (TextUtils.isEmpty(gdprString) || gdprString == "0") {
                    userDataManager.setIABGDPRConsentString("1")
                }
            }

            // The US privacy string is written only when it is empty and consent is denied, so an
            // existing value is never overwritten.
            if (userDataManager != null && TextUtils.isEmpty(userDataManager.getIABUSPrivacyString()) && !consentAllow) {
                userDataManager.setIABUSPrivacyString("1NYN")
            }
        }
    }
}
