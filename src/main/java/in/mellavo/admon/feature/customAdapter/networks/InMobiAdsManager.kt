/*
 * Connects the InMobi SDK to the mediation layer's custom-adapter listeners for banner,
 * interstitial and rewarded ads. Each load method first checks three things: the matching external
 * listener is still set, the SDK is initialized, and the placement id is non-empty. It then builds
 * the InMobi ad against the current activity, applies extras and GDPR consent, stamps the request
 * time and starts the load. InMobi reports back through the inner listener classes, which update
 * shared manager state (timestamps, the creative-id bundle, the loaded banner view) and forward
 * events to the singleton external listeners. The destroy methods null those listeners, after
 * which callbacks only log; the companion object starts the SDK on the UI thread.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.LinearLayout
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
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
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves all three ad formats. The load timestamps and extraInfo are shared, so a
 * load of any format overwrites the values another format's callbacks later report. currentWFRid
 * is passed back unchanged as requestId on every load-success and load-failure callback.
 */
class InMobiAdsManager(private val currentWFRid: Int) : NetworkInterface {

    /**
     * Copied from the constructor and never reassigned. It is passed back to the external
     * listeners so they can match a load result to the request that produced it.
     */
    private val requestId: Int = currentWFRid
    /**
     * Stays zero until the first load. After that it holds the time taken just before the most
     * recent load() of any format, and that value is what the load callbacks report.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0
    /**
     * Holds a single "creative_id" entry written by a load-success callback. It is never cleared,
     * so a later load whose creative id is empty leaves the earlier bundle in place.
     */
    private var extraInfo: Bundle? = null
    /**
     * Only incrementNotShownCount changes this counter, and nothing in this class resets it.
     */
    private var notShowCount: Int = 0

    /**
     * Marked volatile because destroyBanner writes it from a runnable on the UI thread, while
     * loadAdViewAd writes it from the calling thread.
     */
    @Volatile
    private var bannerAd: InMobiBanner? = null

    /**
     * Starts as the shared singleton. destroyBanner nulls it, and nothing here sets it again, so
     * after that loadAdViewAd returns false and every banner callback only logs.
     */
    @Volatile
    private var bannerAdListener: PSCustomAdapterBannerAdListener? = PSCustomAdapterBannerAdListener.getInstance()

    /**
     * Set only when a banner load succeeds, and cleared by destroyBanner's UI-thread runnable.
     * getBannerView hands this view to the caller.
     */
    private var loadedBannerAdView: InMobiBanner? = null

    /**
     * Replaced by each loadInterstitialAd call, so a show always targets the most recently
     * requested interstitial.
     */
    private var interstitialAd: InMobiInterstitial? = null

    /**
     * Nulled by destroyInterstitial. After that, both show and load calls for interstitials return
     * without doing anything.
     */
    @Volatile
    private var interstitialAdListener: PSCustomAdapterInterstitialAdListener? = PSCustomAdapterInterstitialAdListener.getInstance()

    /**
     * Rewarded ads use the same InMobiInterstitial class as interstitials. Only the
     * RewardedAdListener attached at construction makes them rewarded.
     */
    private var rewardedAd: InMobiInterstitial? = null

    /**
     * Nulled by destroyRewarded. After that, rewarded loads return false and showRewardedAd
     * returns silently.
     */
    @Volatile
    private var rewardedAdListener: PSCustomAdapterRewardedAdListener? = PSCustomAdapterRewardedAdListener.getInstance()

    /**
     * Builds a JSON object with the single consent key, filled from the controller's user consent
     * status. If put throws a JSONException, the error is logged and the empty object is returned,
     * so loading continues without the consent flag.
     */
    private fun getConsentObject(): JSONObject {
        val payload = JSONObject()
        try {
            payload.put("partner_gdpr_consent_available", CustomAdapterController.getInstance().getUserConsentStatus())
        } catch (e: JSONException) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: $e")
        }
        return payload
    }

    /**
     * Besides building the request extras, every call pushes the current do-not-sell status into
     * InMobiPrivacyCompliance. Each load therefore refreshes that flag before the ad is requested.
     */
    private fun getExtras(): Map<String, String> {
        val extras = LinkedHashMap<String, String>()
        extras["tp"] = "c_applovincustom"
        // An age-restricted user becomes "1" and any other user becomes "0". The value is sent as
        // a string because extras are a String-to-String map.
        extras["coppa"] = if (CustomAdapterController.getInstance().getIsAgeRestrictedUserStatus()) "1" else "0"
        InMobiPrivacyCompliance.setDoNotSell(CustomAdapterController.getInstance().getDoNotSellStatus())
        return extras
    }

    override fun setLoadRequestTime() {
        this.loadRequestTime = MediationUtil.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        this.loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    override fun getLoadRequestTime(): Long {
        return this.loadRequestTime
    }

    override fun getLoadSuccessTime(): Long {
        return this.loadSuccessTime
    }

    /**
     * Turns the creative-id bundle into a map. For example, a bundle holding creative_id "abc"
     * yields {"creative_id"="abc"}, and no bundle yields an empty map.
     */
    override fun getExtraInfo(): Map<String, String> {
        val bundle = this.extraInfo
        if (bundle != null) {
            return bundle.keySet().associateWith { key -> bundle.get(key) as String }
        }
        return emptyMap()
    }

    override fun getNotShowCount(): Int {
        return this.notShowCount
    }

    override fun incrementNotShownCount() {
        this.notShowCount++
    }

    /**
     * Returns null until a banner load succeeds, and again once destroyBanner's UI runnable has
     * run.
     */
    override fun getBannerView(): Any? {
        return this.loadedBannerAdView
    }

    /**
     * A return of true only means the request was sent. The loaded or failed outcome arrives later
     * through the BannerAdListener attached below. The guards each return false with no callback.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        val listener = this.bannerAdListener
        if (listener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        // Placement ids must be decimal digits, because the constructor below parses them with
        // toLong.
        if (placementInfo.placementId.length == 0) return false

        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: loading banner ad for placement: ${placementInfo.placementId}")
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        // A new banner object is built for every call, and it is tied to whichever activity the
        // settings hold right now.
        this.bannerAd = InMobiBanner(activity, placementInfo.placementId.toLong())
        this.bannerAd?.let {
            it.setExtras(getExtras())
            it.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
            // With auto refresh off, the banner fetches a new creative only when load() is called
            // from this method.
            it.setEnableAutoRefresh(false)
            // Each load gets a fresh listener, so its impression and load flags start out false
            // for this request.
            it.setListener(BannerAdListener())
        }
        // Consent is set on the SDK as a whole, not on this one ad, so it applies to every request
        // that follows.
        InMobiSdk.setPartnerGDPRConsent(getConsentObject())
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The display density read here converts the dp banner size into pixels for the layout
        // params.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics)
        // Standard banner size in dp: leaderboard on tablets, regular banner on phones
        val (adWidth, adHeight) = if (AndroidDeviceUtil.isTablet()) 728 to 90 else 320 to 50
        // The timestamp is taken before load() so the callbacks can report it even if they fire
        // very quickly.
        setLoadRequestTime()
        // Worked example: a phone with density 2.75 gives 320×2.75 = 880 px wide and 50×2.75 =
        // 137.5, which roundToInt turns into 138 px high. A tablet with density 2.0 gives 1456 ×
        // 180 px.
        this.bannerAd?.setLayoutParams(LinearLayout.LayoutParams((adWidth * displayMetrics.density).roundToInt(), (adHeight * displayMetrics.density).roundToInt()))
        this.bannerAd?.load()
        return true
    }

    /**
     * Follows the same guard, build and stamp steps as the banner path. The outcome arrives
     * through InterstitialAdListener, which keeps the placement id as the original string for its
     * callbacks.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        val listener = this.interstitialAdListener
        if (listener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        if (placementInfo.placementId.length == 0) return false

        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: loading interstitial ad for placement: ${placementInfo.placementId}")
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        // The listener goes in through the constructor, so it is attached before load() is called.
        this.interstitialAd = InMobiInterstitial(activity, placementInfo.placementId.toLong(), InterstitialAdListener(placementInfo.placementId))
        this.interstitialAd?.setExtras(getExtras())
        InMobiSdk.setPartnerGDPRConsent(getConsentObject())
        setLoadRequestTime()
        this.interstitialAd?.load()
        return true
    }

    /**
     * Mirrors loadInterstitialAd, but attaches a RewardedAdListener, which tracks reward unlocking
     * and reports rewarded events.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        val listener = this.rewardedAdListener
        if (listener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        if (placementInfo.placementId.length == 0) return false

        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: loading rewarded ad for placement: ${placementInfo.placementId}")
        this.rewardedAd = InMobiInterstitial(activity, placementInfo.placementId.toLong(), RewardedAdListener(placementInfo.placementId))
        this.rewardedAd?.setExtras(getExtras())
        InMobiSdk.setPartnerGDPRConsent(getConsentObject())
        setLoadRequestTime()
        this.rewardedAd?.load()
        return true
    }

    /**
     * Every failure is reported through onInterstitialAdDisplayFailed, except when the listener is
     * gone, where the method returns silently. The cases are: SDK not initialized, no ad ever
     * loaded (-5001), and ad not ready. The placement id is used only for logging.
     */
    override fun showInterstitialAd(placementId: String) {
        if (this.interstitialAdListener == null) return
        if (!InMobiSdk.isSDKInitialized()) {
            this.interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }
        if (this.interstitialAd == null) {
            this.interstitialAdListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: showing interstitial ad for placement: $placementId")
        // Comparing to true also handles a null ad, which then falls through to the not-ready
        // failure path.
        if (this.interstitialAd?.isReady() == true) {
            this.interstitialAd?.show()
        } else {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial ad not ready to show for placement: $placementId")
            this.interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * Follows the same failure order and codes as showInterstitialAd, reported through
     * onRewardedAdDisplayFailed.
     */
    override fun showRewardedAd(placementId: String) {
        if (this.rewardedAdListener == null) return
        if (!InMobiSdk.isSDKInitialized()) {
            this.rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_NOT_INITIALIZED)
            return
        }
        if (this.rewardedAd == null) {
            this.rewardedAdListener?.onRewardedAdDisplayFailed(-5001)
            return
        }
        Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: showing rewarded ad for placement: $placementId")
        if (this.rewardedAd?.isReady() == true) {
            this.rewardedAd?.show()
        } else {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded ad not ready to show for placement: $placementId")
            this.rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_AD_NOT_READY)
        }
    }

    /**
     * With no activity, the method returns before clearing the listener, so the banner stays fully
     * active. Otherwise the listener is nulled at once on the calling thread, while the ad objects
     * are destroyed later on the UI thread. Callbacks that arrive between those two steps find no
     * listener and only log.
     */
    override fun destroyBanner() {
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            if (activity == null) return
            val ad = this.bannerAd
            if (ad != null) {
                // runOnUiThread runs the block immediately when already on the UI thread and posts
                // it otherwise. The InMobi view teardown therefore always happens on the UI
                // thread.
                activity.runOnUiThread {
                    ad.destroy()
                    this.bannerAd = null
                    this.loadedBannerAdView?.destroy()
                    this.loadedBannerAdView = null
                }
            }
            // This runs even when no banner was ever loaded, so any later loadAdViewAd on this
            // instance returns false.
            this.bannerAdListener = null
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Only drops the references and makes no SDK call. Any later callbacks from the old ad then
     * only log, and showInterstitialAd returns silently.
     */
    override fun destroyInterstitial() {
        this.interstitialAd = null
        this.interstitialAdListener = null
    }

    /**
     * Like destroyInterstitial, this just clears the fields. Any unlocked-reward flag lives in the
     * old listener object and is no longer reachable.
     */
    override fun destroyRewarded() {
        this.rewardedAd = null
        this.rewardedAdListener = null
    }

    /**
     * Only banner load failures use this mapping; interstitial and rewarded failures forward
     * InMobi's raw message instead. The result reads "LABEL (ordinal: message)". For example, a
     * no-fill whose message is "none" gives "NO_FILL (n: none)", where n is the enum position, not
     * an SDK error number.
     */
    private fun toMaxError(error: InMobiAdRequestStatus): String {
        val statusCode = error.getStatusCode()
        // Load-state conflicts, internal SDK conditions and configuration problems each collapse
        // into one label. Any status not listed falls to UNSPECIFIED.
        val errorCode = when (statusCode) {
            StatusCode.EARLY_REFRESH_REQUEST,
            StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
            StatusCode.AD_ACTIVE,
            StatusCode.REQUEST_PENDING,
            StatusCode.REPETITIVE_LOAD -> "INVALID_LOAD_STATE"
            StatusCode.INTERNAL_ERROR,
            StatusCode.LOW_MEMORY,
            StatusCode.MISSING_REQUIRED_DEPENDENCIES,
            StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
            StatusCode.CALLED_FROM_WRONG_THREAD,
            StatusCode.INVALID_RESPONSE_IN_LOAD,
            StatusCode.GDPR_COMPLIANCE_ENFORCED -> "INTERNAL_ERROR"
            StatusCode.NO_ERROR -> "NO_ERROR"
            StatusCode.NO_FILL -> "NO_FILL"
            StatusCode.REQUEST_INVALID -> "BAD_REQUEST"
            StatusCode.REQUEST_TIMED_OUT -> "TIMEOUT"
            StatusCode.SERVER_ERROR -> "SERVER_ERROR"
            StatusCode.AD_NO_LONGER_AVAILABLE -> "AD_EXPIRED"
            StatusCode.NETWORK_UNREACHABLE -> "NO_CONNECTION"
            StatusCode.CONFIGURATION_ERROR,
            StatusCode.MONETIZATION_DISABLED -> "INVALID_CONFIGURATION"
            else -> "UNSPECIFIED"
        }
        // A null message becomes an empty string, so the result always has the parentheses and
        // colon.
        return "$errorCode (${statusCode.ordinal}: ${error.getMessage() ?: ""})"
    }

    /**
     * Worked order: if the impression arrives first, onAdImpression only sets its flag, and the
     * later load success sees that flag and reports displayed. If the load arrives first, the
     * impression reports it instead.
     */
    inner class BannerAdListener : BannerAdEventListener() {
        // Displayed is reported only once both the load and the impression callbacks have fired
        private var onAdImpressionCalled: Boolean = false
        private var onAdLoadSucceededCalled: Boolean = false

        /**
         * The click params InMobi supplies are ignored; only the click event itself is forwarded.
         */
        override fun onAdClicked(ad: InMobiBanner, params: Map<Any, Any>) {
            if (this@InMobiAdsManager.bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: bannerAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: ${ad.placementId}")
            this@InMobiAdsManager.bannerAdListener?.onAdViewAdClicked()
        }

        /**
         * Dismissal is logged but not forwarded to the external listener.
         */
        override fun onAdDismissed(ad: InMobiBanner) {
            if (this@InMobiAdsManager.bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: bannerAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: ${ad.placementId}")
        }

        /**
         * Only logged. The displayed event is driven by the impression and load pair instead.
         */
        override fun onAdDisplayed(ad: InMobiBanner) {
            if (this@InMobiAdsManager.bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: bannerAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: ${ad.placementId}")
        }

        override fun onAdImpression(ad: InMobiBanner) {
            if (this@InMobiAdsManager.bannerAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: bannerAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: ${ad.placementId}")
            // Reports displayed here only when the load has already succeeded; otherwise
            // onAdLoadSucceeded reports it once the load finishes.
            if (this.onAdLoadSucceededCalled) {
                this@InMobiAdsManager.bannerAdListener?.onAdViewAdDisplayed()
            }
            this.onAdImpressionCalled = true
        }

        /**
         * The whole body is wrapped in a try, so an exception from mapping or forwarding is sent
         * to the config's exception logger rather than escaping into the SDK callback.
         */
        override fun onAdLoadFailed(banner: InMobiBanner, error: InMobiAdRequestStatus) {
            try {
                if (this@InMobiAdsManager.bannerAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: bannerAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: ${banner.placementId} ${error.getMessage()}")
                val maxError = this@InMobiAdsManager.toMaxError(error)
                // The numeric placement id goes back out as a string, together with this manager's
                // request id and load request time.
                this@InMobiAdsManager.bannerAdListener?.onAdViewAdLoadFailed(banner.placementId.toString(), this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime, maxError)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: External: inmobi: banner: onAdFailedToLoad: error: $e"))
            }
        }

        /**
         * The steps run in this order: stamp the success time, store the creative id if present,
         * report the load, keep the banner view, then report displayed if the impression already
         * arrived.
         */
        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            try {
                if (this@InMobiAdsManager.bannerAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSuccess: bannerAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: ${banner.placementId}")
                this@InMobiAdsManager.setLoadSuccessTime()
                val placementId = banner.placementId.toString()
                // An empty or null creative id skips the write, which leaves extraInfo as it was.
                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    // The 1 passed to Bundle is only an initial capacity, sized for the single
                    // creative_id entry.
                    this@InMobiAdsManager.extraInfo = Bundle(1).apply { putString("creative_id", info.getCreativeID()) }
                }
                this@InMobiAdsManager.bannerAdListener?.onAdViewAdLoaded(placementId, this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime)
                this@InMobiAdsManager.loadedBannerAdView = banner
                if (this.onAdImpressionCalled) {
                    this@InMobiAdsManager.bannerAdListener?.onAdViewAdDisplayed()
                }
                this.onAdLoadSucceededCalled = true
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: error: $e"))
            }
        }
    }

    /**
     * placementId is the string captured at load time, so each callback reports exactly the id the
     * caller passed in.
     */
    inner class InterstitialAdListener(private val placementId: String) : InterstitialAdEventListener() {

        override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>) {
            if (this@InMobiAdsManager.interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: interstitialAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: $placementId")
            this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdClicked()
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: interstitialAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: $placementId")
            // Dismissal of an interstitial is reported to the external listener as the ad being
            // hidden.
            this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdHidden()
        }

        /**
         * Only logged, with no listener check. Interstitial display is reported from
         * onAdImpression instead.
         */
        override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayed: $placementId")
        }

        /**
         * InMobi gives no reason here, so the failure is always reported as the unspecified
         * adapter error.
         */
        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: interstitialAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: $placementId")
            this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_UNSPECIFIED)
        }

        override fun onAdImpression(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.interstitialAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: interstitialAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: $placementId")
            // Unlike getExtraInfo, a missing bundle is passed on as a null map rather than an
            // empty one. A key without a string value maps to "".
            val bundle = this@InMobiAdsManager.extraInfo
            val infoMap = if (bundle != null) {
                bundle.keySet().associateWith { key -> bundle.getString(key) ?: "" }
            } else null
            this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdDisplayed(infoMap)
        }

        /**
         * The failure is reported with InMobi's raw message (an empty string when null), not the
         * toMaxError label the banner path uses.
         */
        override fun onAdLoadFailed(ad: InMobiInterstitial, error: InMobiAdRequestStatus) {
            try {
                if (this@InMobiAdsManager.interstitialAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: interstitialAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: $placementId ${error.getMessage()}")
                val errorMessage = error.getMessage() ?: ""
                this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdLoadFailed(placementId, this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime, errorMessage)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: External: inmobi: interstitial: onAdFailedToLoad: error: $e"))
            }
        }

        /**
         * Stamps the success time and stores the creative id before reporting the load, so the
         * impression callback can read them later.
         */
        override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
            try {
                if (this@InMobiAdsManager.interstitialAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: interstitialAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: $placementId")
                this@InMobiAdsManager.setLoadSuccessTime()
                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    this@InMobiAdsManager.extraInfo = Bundle(1).apply { putString("creative_id", info.getCreativeID()) }
                }
                this@InMobiAdsManager.interstitialAdListener?.onInterstitialAdLoaded(placementId, this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: error: $e"))
            }
        }
    }

    /**
     * Follows the same callback pattern as InterstitialAdListener, with the rewarded listener
     * methods, plus a flag that decides whether dismissal grants the reward.
     */
    inner class RewardedAdListener(private val placementId: String) : InterstitialAdEventListener() {
        // Set once InMobi unlocks the reward; the reward is granted when the ad is dismissed
        private var shouldGrantReward: Boolean = false

        override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>) {
            if (this@InMobiAdsManager.rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: rewardedAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: $placementId")
            this@InMobiAdsManager.rewardedAdListener?.onRewardedAdClicked()
        }

        /**
         * Dismissal always reports video completed and then hidden. The user is rewarded in
         * between, but only if onRewardsUnlocked fired earlier on this same listener.
         */
        override fun onAdDismissed(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: rewardedListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: $placementId")
            this@InMobiAdsManager.rewardedAdListener?.onRewardedAdVideoCompleted()
            if (this.shouldGrantReward) {
                this@InMobiAdsManager.rewardedAdListener?.onUserRewarded()
            }
            this@InMobiAdsManager.rewardedAdListener?.onRewardedAdHidden()
        }

        /**
         * Only logged; the rewarded display is reported from onAdImpression.
         */
        override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayed: $placementId")
        }

        /**
         * Reported with the unspecified adapter error, the same as the interstitial path.
         */
        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: rewardedAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: $placementId")
            this@InMobiAdsManager.rewardedAdListener?.onRewardedAdDisplayFailed(MediationConstants.MAX_ADAPTER_ERROR_UNSPECIFIED)
        }

        /**
         * Passes the creative-id map, or null when no bundle exists, with the displayed event.
         */
        override fun onAdImpression(ad: InMobiInterstitial) {
            if (this@InMobiAdsManager.rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: rewardedAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: $placementId")
            val bundle = this@InMobiAdsManager.extraInfo
            val infoMap = if (bundle != null) {
                bundle.keySet().associateWith { key -> bundle.getString(key) ?: "" }
            } else null
            this@InMobiAdsManager.rewardedAdListener?.onRewardedAdDisplayed(infoMap)
        }

        /**
         * Forwards InMobi's raw message, or an empty string, with the placement id, request id and
         * request time.
         */
        override fun onAdLoadFailed(ad: InMobiInterstitial, error: InMobiAdRequestStatus) {
            try {
                if (this@InMobiAdsManager.rewardedAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadFailed: rewardedAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: inmobi: rewarded onAdLoadFailed: $placementId ${error.getMessage()}")
                val errorMessage = error.getMessage() ?: ""
                this@InMobiAdsManager.rewardedAdListener?.onRewardedAdLoadFailed(placementId, this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime, errorMessage)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: External: inmobi: rewarded: onAdFailedToLoad: error: $e"))
            }
        }

        /**
         * Stamps the success time, stores any creative id, and then reports the rewarded load.
         */
        override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
            try {
                if (this@InMobiAdsManager.rewardedAdListener == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: rewardedAdListener is null")
                    return
                }
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: $placementId")
                this@InMobiAdsManager.setLoadSuccessTime()
                if (!TextUtils.isEmpty(info.getCreativeID())) {
                    this@InMobiAdsManager.extraInfo = Bundle(1).apply { putString("creative_id", info.getCreativeID()) }
                }
                this@InMobiAdsManager.rewardedAdListener?.onRewardedAdLoaded(placementId, this@InMobiAdsManager.requestId, this@InMobiAdsManager.loadRequestTime)
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: error: $e"))
            }
        }

        /**
         * The rewards map is ignored. The callback only sets the flag that onAdDismissed checks,
         * so nothing is granted until dismissal.
         */
        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>) {
            if (this@InMobiAdsManager.rewardedAdListener == null) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: rewardedAdListener is null")
                return
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: $placementId")
            this.shouldGrantReward = true
        }
    }

    companion object {

        /**
         * Returns quietly when the activity or the app-id config is missing, or when the SDK is
         * already initialized. A missing or empty app id also sends a "no_app_id" tracking event
         * first. Any exception is passed to the config's exception logger.
         */
        fun initialize() {
            try {
                val activity = AdmonMediationSettings.getInstance().activity

                if (activity == null) {
                    Logger.d("customAdapter: ", "mediation log: max: customAdapter: external inmobi: init failed - no activity")
                    return
                }

                if (InMobiSdk.isSDKInitialized()) {
                    return
                }

                val config = CustomAdapterController.getInstance().getCustomAdapterAppIdConfig()
                if (config == null) {
                    return
                }
                val appId = config.inMobiAppId
                if (appId == null || appId.length == 0) {
                    TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "")
                    return
                }

                // The actual SDK init is posted to the UI thread; its result arrives later through
                // the listener in initializeSdk.
                activity.runOnUiThread { initializeSdk(activity, appId) }
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        /**
         * Public and unguarded, so calling it directly skips the already-initialized and app-id
         * checks that initialize performs. A null error in the callback means success; either
         * outcome is logged and tracked as "success" or "fail".
         */
        fun initializeSdk(activity: Activity, appId: String) {
            InMobiSdk.init(activity, appId, getConsentObject(), object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error == null) {
                        // The success log also records what isSDKInitialized reports at that
                        // moment.
                        val successMessage = "mediation log: max: customAdapter: external inmobi: init success: " + InMobiSdk.isSDKInitialized()
                        Logger.d("customAdapter: ", successMessage)
                        ExternalCustomAdapterController.sendCustomAdapterTracking(
                            "", "init_callback", "inmobi", "success", "", ""
                        )
                        return
                    }
                    val failedMessage = "mediation log: max: customAdapter: external inmobi: init failed: " + error.message
                    Logger.d("customAdapter: ", failedMessage)
                    ExternalCustomAdapterController.sendCustomAdapterTracking(
                        "", "init_callback", "inmobi", "fail", "", ""
                    )
                }
            })
        }

        /**
         * A companion-level copy of the instance consent builder, needed because the companion
         * cannot call instance members. It has the same single key and the same empty-object
         * result on a JSONException.
         */
        private fun getConsentObject(): JSONObject {
            val payload = JSONObject()
            try {
                payload.put("partner_gdpr_consent_available", CustomAdapterController.getInstance().getUserConsentStatus())
            } catch (e: JSONException) {
                Logger.d("customAdapter: ", "mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: $e")
            }
            return payload
        }
    }
}
