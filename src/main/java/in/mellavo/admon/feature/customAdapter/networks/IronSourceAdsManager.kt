/*
 * Adapts IronSource demand-only banner, interstitial and rewarded ads to the custom-adapter
 * listener singletons. The companion's initialize starts the IronSource SDK and sets a shared flag
 * that every load and show method checks first. Each load method checks its listener, the flag, a
 * non-empty placement id and a current activity. It then records loadRequestTime, registers a
 * listener object built by this instance and asks IronSource to load. IronSource callbacks then
 * pass through those listener objects to the singletons, tagged with this instance's requestId and
 * load time, and load errors are turned into a category string by toMaxError.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.view.View

import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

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

import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance serves one request id and holds that request's timestamps, not-shown count and
 * banner objects. The initialization flag and the three listener references live in the companion
 * and are shared by all instances.
 */
class IronSourceAdsManager(private val currentWFRid: Int) :
    NetworkInterface {

    /**
     * Copy of the constructor argument, passed with every load callback so the singletons can
     * match a result to the request that started it.
     */
    private val requestId: Int = currentWFRid
    /**
     * Set by setLoadRequestTime just before each load call and sent with both success and failure
     * callbacks; it stays 0 until a load starts.
     */
    private var loadRequestTime: Long = 0
    /**
     * Stamped by whichever of the three load-success callbacks fires, so it holds the most recent
     * success of any format for this instance.
     */
    private var loadSuccessTime: Long = 0
    private var notShowCount = 0
    /**
     * Replaced on every banner load; destroyBanner uses the stored layout's placementName to
     * destroy the IronSource banner.
     */
    private var bannerLayout: ISDemandOnlyBannerLayout? = null
    /**
     * Null until onBannerAdLoaded runs. getBannerView returns it, so a caller sees a view only
     * after a successful load, and null again after destroyBanner.
     */
    private var loadedBannerAdView: View? = null

    /**
     * Each construction writes the three getInstance results into the shared companion fields.
     * Until the first instance is built, those fields are null, so every load returns false and
     * every show returns without reporting.
     */
    init {
        bannerAdListener = PSCustomAdapterBannerAdListener.getInstance()
        interstitialAdListener = PSCustomAdapterInterstitialAdListener.getInstance()
        rewardedAdListener = PSCustomAdapterRewardedAdListener.getInstance()
    }

    private fun getBannerListener(): ISDemandOnlyBannerListener {
        // Built for this instance on every call, so its callbacks carry this instance's request.
        return object : ISDemandOnlyBannerListener {
            override fun onBannerAdLoaded(instanceId: String) {
                try {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: $instanceId"
                    )
                    // The success time is stamped before the singleton is notified, so a listener
                    // that reads getLoadSuccessTime inside the callback sees the new value.
                    setLoadSuccessTime()
                    bannerAdListener?.onAdViewAdLoaded(
                        instanceId,
                        requestId,
                        loadRequestTime
                    )
                    // The view is stored only after the listener has been told of the load, so
                    // getBannerView still returns the previous value, or null, while
                    // onAdViewAdLoaded runs.
                    loadedBannerAdView = bannerLayout
                } catch (e: Exception) {
                    // Exceptions thrown by logging or by the listener are caught here, so they do
                    // not propagate back into the IronSource callback.
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onBannerAdLoadFailed(
                instanceId: String,
                error: IronSourceError
            ) {
                try {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: $instanceId $error"
                    )
                    // The raw IronSource error is converted by toMaxError. For example, error code
                    // 509 is sent as NO_FILL followed by the code and message in parentheses.
                    bannerAdListener?.onAdViewAdLoadFailed(
                        instanceId,
                        requestId,
                        loadRequestTime,
                        toMaxError(error)
                    )
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onBannerAdClicked(instanceId: String) {
                // Click and show callbacks pass no instance id or request id on to the singleton,
                // and unlike the load callbacks they are not wrapped in try/catch.
                bannerAdListener?.onAdViewAdClicked()
            }

            override fun onBannerAdShown(instanceId: String) {
                bannerAdListener?.onAdViewAdDisplayed()
            }

            override fun onBannerAdLeftApplication(instanceId: String) {
            }
        }
    }

    /**
     * Built fresh on every interstitial load and registered through the static IronSource setter.
     * Banners differ: their listener is attached to their own layout object.
     */
    private fun getInterstitialListener(): ISDemandOnlyInterstitialListener {
        return object : ISDemandOnlyInterstitialListener {
            override fun onInterstitialAdReady(instanceId: String) {
                try {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdReady: $instanceId"
                    )
                    setLoadSuccessTime()
                    interstitialAdListener?.onInterstitialAdLoaded(
                        instanceId,
                        requestId,
                        loadRequestTime
                    )
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onInterstitialAdLoadFailed(
                instanceId: String,
                error: IronSourceError
            ) {
                try {
                    // A failure leaves loadSuccessTime unchanged; only the instance id, requestId,
                    // loadRequestTime and the mapped error string reach the listener.
                    interstitialAdListener?.onInterstitialAdLoadFailed(
                        instanceId,
                        requestId,
                        loadRequestTime,
                        toMaxError(error)
                    )
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onInterstitialAdOpened(instanceId: String) {
                interstitialAdListener?.onInterstitialAdDisplayed(null)
            }

            override fun onInterstitialAdClosed(instanceId: String) {
                interstitialAdListener?.onInterstitialAdHidden()
            }

            override fun onInterstitialAdShowFailed(
                instanceId: String,
                error: IronSourceError
            ) {
                // Show failures forward only the numeric IronSource error code, not the toMaxError
                // string that load failures use.
                interstitialAdListener?.onInterstitialAdDisplayFailed(error.errorCode)
            }

            override fun onInterstitialAdClicked(instanceId: String) {
                interstitialAdListener?.onInterstitialAdClicked()
            }
        }
    }

    /**
     * Same shape as the interstitial listener, plus a reward callback; loadRewardedAd registers it
     * through a static IronSource setter before each load.
     */
    private fun getRewardedListener(): ISDemandOnlyRewardedVideoListener {
        return object : ISDemandOnlyRewardedVideoListener {
            override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
                try {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: $instanceId"
                    )
                    setLoadSuccessTime()
                    rewardedAdListener?.onRewardedAdLoaded(
                        instanceId,
                        requestId,
                        loadRequestTime
                    )
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onRewardedVideoAdLoadFailed(
                instanceId: String,
                error: IronSourceError
            ) {
                try {
                    rewardedAdListener?.onRewardedAdLoadFailed(
                        instanceId,
                        requestId,
                        loadRequestTime,
                        toMaxError(error)
                    )
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }

            override fun onRewardedVideoAdOpened(instanceId: String) {
                rewardedAdListener?.onRewardedAdDisplayed(null)
            }

            override fun onRewardedVideoAdClosed(instanceId: String) {
                rewardedAdListener?.onRewardedAdHidden()
            }

            override fun onRewardedVideoAdShowFailed(
                instanceId: String,
                error: IronSourceError
            ) {
                rewardedAdListener?.onRewardedAdDisplayFailed(error.errorCode)
            }

            override fun onRewardedVideoAdClicked(instanceId: String) {
                rewardedAdListener?.onRewardedAdClicked()
            }

            override fun onRewardedVideoAdRewarded(instanceId: String) {
                // Forwarded with no instance id, amount or request data.
                rewardedAdListener?.onUserRewarded()
            }
        }
    }

    /**
     * Maps an IronSource error code to a category name and appends the raw code and message.
     * Several codes share a category, and any code not listed becomes INTERNAL_ERROR. For example,
     * code 1052 yields "TIMEOUT (1052: message)" and code 42 yields "INTERNAL_ERROR (42:
     * message)".
     */
    private fun toMaxError(ironSourceError: IronSourceError): String {
        val code: String = when (ironSourceError.errorCode) {
            508 -> "NOT_INITIALIZED"
            509 -> "NO_FILL"
            520 -> "NO_CONNECTION"
            600 -> "NOT_INITIALIZED"
            606 -> "NO_FILL"
            1025, 1052, 1055 -> "TIMEOUT"
            1057 -> "AD_EXPIRED"
            1158 -> "NO_FILL"
            1058 -> "NO_FILL"
            else -> "INTERNAL_ERROR"
        }
        return "$code (${ironSourceError.errorCode}: ${ironSourceError.errorMessage})"
    }

    /**
     * IronSource results add no extra key-value data here, so the map is always empty.
     */
    override fun getExtraInfo(): Map<String, String> {
        return emptyMap()
    }

    override fun getNotShowCount(): Int {
        return notShowCount
    }

    override fun getLoadRequestTime(): Long {
        return loadRequestTime
    }

    override fun getLoadSuccessTime(): Long {
        return loadSuccessTime
    }

    /**
     * This override and sendBannerShowCall only delegate to the NetworkInterface defaults and add
     * nothing IronSource-specific.
     */
    override fun getActualShownCpm(adType: Int): Double {
        return super.getActualShownCpm(adType)
    }

    override fun sendBannerShowCall() {
        super.sendBannerShowCall()
    }

    /**
     * Failures are reported through the interstitial singleton instead of being thrown. If no
     * constructor has set that singleton yet, the method returns without any report.
     */
    override fun showInterstitialAd(placementId: String) {
        val listener = interstitialAdListener ?: return
        if (!isIronSourceInitialized.get()) {
            listener.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        // Readiness is checked per placement id, so the id must be the same one passed to
        // loadInterstitialAd.
        if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external interstitial: IronSource: showing interstitial ad for placement: $placementId"
            )
            IronSource.showISDemandOnlyInterstitial(placementId)
        } else {
            listener.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * Same order of checks as showInterstitialAd. A missing listener returns silently; an
     * uninitialized SDK or an unavailable video reports a display-failure code.
     */
    override fun showRewardedAd(placementId: String) {
        val listener = rewardedAdListener ?: return
        if (!isIronSourceInitialized.get()) {
            listener.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }

        if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: rewarded: IronSource: showing rewarded ad for placement: $placementId"
            )
            IronSource.showISDemandOnlyRewardedVideo(placementId)
        } else {
            listener.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * Returns false without starting a load when the banner singleton is missing, the SDK flag is
     * clear, the placement id is empty or no activity is available. A true result only means the
     * request was handed to IronSource; the outcome arrives later through the banner listener.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerAdListener == null) {
            return false
        }
        if (!isIronSourceInitialized.get()) {
            return false
        }

        val campaignId = placementInfo.placementId
        if (campaignId.isEmpty()) {
            return false
        }

        val activityContext = AdmonMediationSettings.getInstance().activity ?: return false
        BaseViewHelper.logConcatenated(
            "mediation log: max: customAdapter: external: banner: IronSource: loading banner ad for placement: ",
            campaignId,
            Logger,
            "customAdapter: "
        )
        // Called before every load; any exception from the CustomAdapterController reads is
        // logged, not thrown.
        updateUserPrivacySettings()

        // Tablets get ISBannerSize.LARGE and other devices get ISBannerSize.BANNER, decided by
        // AndroidDeviceUtil.isTablet.
        val bannerSize = if (AndroidDeviceUtil.isTablet)
            ISBannerSize.LARGE
        else
            ISBannerSize.BANNER
        // A new layout replaces the stored one; destroyBanner acts only on the layout stored at
        // the time it runs.
        bannerLayout = IronSource.createBannerForDemandOnly(activityContext, bannerSize)

        // The listener is attached and the request time set before the load call, so a callback
        // fired for this load reports the new request time.
        bannerLayout?.setBannerDemandOnlyListener(getBannerListener())
        setLoadRequestTime()
        IronSource.loadISDemandOnlyBanner(activityContext, bannerLayout, campaignId)
        return true
    }

    /**
     * Same guards and meaning of the return value as loadAdViewAd, with the result arriving
     * through the rewarded listener registered below.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedAdListener == null) {
            return false
        }
        if (!isIronSourceInitialized.get()) {
            return false
        }

        val campaignId = placementInfo.placementId
        if (campaignId.isEmpty()) {
            return false
        }

        val activityContext = AdmonMediationSettings.getInstance().activity ?: return false
        BaseViewHelper.logConcatenated(
            "mediation log: max: customAdapter: external: rewarded: IronSource: loading rewarded ad for placement: ",
            campaignId,
            Logger,
            "customAdapter: "
        )
        updateUserPrivacySettings()
        // Registered before loadISDemandOnlyRewardedVideo is called. Otherwise the result could
        // reach a listener from an earlier load, which reports that load's requestId and time.
        IronSource.setISDemandOnlyRewardedVideoListener(getRewardedListener())
        setLoadRequestTime()
        IronSource.loadISDemandOnlyRewardedVideo(activityContext, campaignId)
        return true
    }

    /**
     * Checks the activity before the placement id, the reverse of the other two load methods;
     * either failure gives the caller the same false.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialAdListener == null) {
            return false
        }
        if (!isIronSourceInitialized.get()) {
            return false
        }

        val activityContext = AdmonMediationSettings.getInstance().activity ?: return false
        if (placementInfo.placementId.isEmpty()) {
            return false
        }

        val campaignId = placementInfo.placementId
        BaseViewHelper.logConcatenated(
            "mediation log: max: customAdapter: external: interstitial: IronSource: loading interstitial ad for placement: ",
            campaignId,
            Logger,
            "customAdapter: "
        )
        updateUserPrivacySettings()
        IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
        setLoadRequestTime()
        IronSource.loadISDemandOnlyInterstitial(activityContext, campaignId)
        return true
    }

    /**
     * Returned as Any, so callers must cast it. The value is the ISDemandOnlyBannerLayout stored
     * when the banner loaded.
     */
    override fun getBannerView(): Any? {
        return loadedBannerAdView
    }

    /**
     * Both timestamps come from MediationUtil.getCurrentTimestamp, so they share a unit and can be
     * compared directly.
     */
    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Increments without bound; getNotShowCount reports the running total for this instance only.
     */
    override fun incrementNotShownCount() {
        notShowCount++
    }

    override fun destroyInterstitial() {
    }

    /**
     * Destroys the IronSource banner by the stored layout's placementName and clears the loaded
     * view. Exceptions are reported rather than thrown, so teardown continues for the caller.
     */
    override fun destroyBanner() {
        try {
            bannerLayout?.let {
                IronSource.destroyISDemandOnlyBanner(it.placementName)
            }
            loadedBannerAdView = null
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    override fun destroyRewarded() {
    }

    /**
     * State shared by every instance: the SDK flag and the three listener singletons.
     */
    companion object {
        /**
         * An AtomicBoolean, so reads and writes of the flag stay consistent whichever thread runs
         * initialize, the init callbacks or the load and show methods.
         */
        private val isIronSourceInitialized = AtomicBoolean(false)

        /**
         * Volatile, so a listener written by one instance's constructor is visible to callbacks
         * and methods running on any thread.
         */
        @Volatile
        private var bannerAdListener: PSCustomAdapterBannerAdListener? = null

        @Volatile
        private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? = null

        @Volatile
        private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = null

        private fun updateUserPrivacySettings() {
            try {
                CustomAdapterController.getInstance().getUserConsentStatus()
                CustomAdapterController.getInstance().getDoNotSellStatus()
            } catch (e: Exception) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: IronSource: failed to update privacy settings: $e"
                )
            }
        }

        /**
         * Returns early if there is no activity, the flag is already set or no app-id config is
         * available. A null or empty ironSourceAppId is tracked as no_app_id and also stops
         * initialization.
         */
        fun initialize() {
            try {
                val applicationContext =
                    AdmonMediationSettings.getInstance().activity ?: return
                if (isIronSourceInitialized.get()) {
                    return
                }

                val appIdConfig =
                    CustomAdapterController.getInstance().getCustomAdapterAppIdConfig()
                        ?: return

                val ironSourceAppID = appIdConfig.ironSourceAppId
                if (ironSourceAppID == null || ironSourceAppID.isEmpty()) {
                    TrackingManager.getInstance().track(
                        "ad_tracking_dev",
                        "ps_custom_adapter",
                        "ironsource",
                        "no_app_id",
                        "", "", ""
                    )
                    return
                }

                updateUserPrivacySettings()
                // The flag is set before IronSourceAds.init reports back and is cleared in
                // onInitFailed. Loads are therefore attempted as soon as this returns, and a
                // failed init lets a later initialize call retry.
                isIronSourceInitialized.set(true)

                // All three formats are declared in the init request because this class has a load
                // path for each of them.
                val adUnits = listOf(
                    IronSourceAds.AdFormat.BANNER,
                    IronSourceAds.AdFormat.INTERSTITIAL,
                    IronSourceAds.AdFormat.REWARDED
                )
                // The activity read at the start is passed to IronSourceAds.init as its context.
                val initRequest = InitRequest.Builder(ironSourceAppID)
                    .withLegacyAdFormats(adUnits)
                    .build()

                IronSourceAds.init(
                    applicationContext,
                    initRequest,
                    object : InitListener {
                        // Init results are logged and tracked; a failure also clears
                        // isIronSourceInitialized.
                        override fun onInitSuccess() {
                            Logger.d(
                                "customAdapter: ",
                                "mediation log: max: customAdapter: external: IronSource: init success"
                            )
                            // Success is only logged and tracked, because the flag was already set
                            // before init was called.
                            ExternalCustomAdapterController.sendCustomAdapterTracking(
                                "",
                                "init_callback",
                                "ironsource",
                                "success",
                                "", ""
                            )
                        }

                        override fun onInitFailed(error: IronSourceError) {
                            isIronSourceInitialized.set(false)
                            Logger.d(
                                "customAdapter: ",
                                "mediation log: max: customAdapter: external: IronSource: init fail"
                            )
                            ExternalCustomAdapterController.sendCustomAdapterTracking(
                                "",
                                "init_callback",
                                "ironsource",
                                "fail",
                                "", ""
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                // Any exception thrown while initializing is reported and swallowed, so callers of
                // initialize never see it.
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
    }
}
