/*
 * Adapts the Google Mobile Ads SDK to the mediation layer's network interface for banner,
 * interstitial and rewarded ads. Each load method checks that a listener is still attached and
 * that a started SDK initialization has finished. It then posts the work to the current activity's
 * UI thread and returns true at once, and the result comes later through SDK callbacks that
 * forward to the external listeners. Load timestamps and the creative id bundle are per-instance
 * state shared by all three formats, so the latest load of any format overwrites them. A destroy
 * call detaches that format's listener, after which its loads return false and its shows do
 * nothing.
 */
package `in`.mellavo.admon.feature.customAdapter.networks

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import java.util.concurrent.atomic.AtomicBoolean

class GoogleAdsManager(private val currentWFRid: Int) : NetworkInterface  {
    /**
     * Passed unchanged to every load success and failure callback, so listeners can match results
     * to the waterfall request that created this manager.
     */
    private val requestId = currentWFRid
    /**
     * Set just before a load is posted and reported with its result; all three formats write the
     * same field.
     */
    private var loadRequestTime : Long = 0
    private var loadSuccessTime : Long = 0
    private var bannerAd : AdView? = null
    /**
     * Set to true by the reward callback passed to show, and read and cleared when the rewarded ad
     * is dismissed.
     */
    private var hasGrantedReward : Boolean = false
    private var interstitialAd : InterstitialAd? = null
    private var rewardedAd : RewardedAd? = null
    /**
     * Holds at most one creative_id entry taken from the latest successful load whose response id
     * passes the validity check; it is read on impressions and by getExtraInfo.
     */
    private var extraInfo: Bundle? = null

    // Listeners
    @Volatile
    private var bannerAdListenerLocal: PSCustomAdapterBannerAdListener? = PSCustomAdapterBannerAdListener.instance

    /**
     * Volatile because destroy methods may null these fields from another thread while SDK
     * callbacks read them on the UI thread; a null listener makes later loads return false.
     */
    @Volatile
    private var interstitialAdListenerLocal: PSCustomAdapterInterstitialAdListener? = PSCustomAdapterInterstitialAdListener.instance

    @Volatile
    private var rewardedAdListenerLocal: PSCustomAdapterRewardedAdListener? = PSCustomAdapterRewardedAdListener.instance

    // NotShown Count
    private var notShowCount = 0


    /**
     * Returns true only once the banner load is posted to the UI thread; the actual result reaches
     * the banner listener through BannerAdListener.
     */
    override fun loadAdViewAd( placementInfo: PlacementInfo) : Boolean {
        val bannerAdListener = bannerAdListenerLocal
        // The SDK status is consulted only after initialize has set the flag; if initialize was
        // never called, loading proceeds without this check.
        if (bannerAdListener == null || (initialized.get() && MobileAds.getInitializationStatus() == null) || placementInfo.placementId.isEmpty()) {
            return false
        }

        val currentActivity = AdmonMediationSettings.instance.activity
        if (currentActivity != null) {
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: external banner: Google: loading banner ad for placement: " + placementInfo.placementId)

            // AdView creation and loading must happen on the UI thread, so everything touching the
            // view runs inside this posted block.
            currentActivity.runOnUiThread(Runnable {
                val adSize =  if ( AndroidDeviceUtil.isTablet) AdSize.LEADERBOARD else AdSize.BANNER
                // Any previous banner view is destroyed before it is replaced, so repeated loads
                // do not leave old views loading or holding listeners.
                bannerAd?.destroy()
                bannerAd = AdView( currentActivity ).apply {
                    adUnitId = placementInfo.placementId
                    setAdSize( adSize )
                    adListener = BannerAdListener( placementInfo.placementId )
                }

                // Load a new banner ad
                setLoadRequestTime()
                // The request time is stamped before the request is built, so the reported
                // duration includes request building and the network round trip.
                val adRequest = createAdRequestWithParameters()
                bannerAd?.loadAd( adRequest )
            })

            return true
        }

        return false
    }

    override fun getBannerView() : Any? {
        return bannerAd
    }

    /**
     * The view is released on the UI thread, but the listener is cleared right away on the calling
     * thread. Any callback that arrives in between finds a null listener and is dropped.
     */
    override fun destroyBanner() {
        try {
            val currentActivity = AdmonMediationSettings.instance.activity
            currentActivity?.runOnUiThread {
                bannerAd?.destroy()
                bannerAd = null
            }
            bannerAdListenerLocal = null
        }catch ( e : Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    /*
    Interstitial SPECIFIC FUNCTIONS
     */
    override fun showInterstitialAd( placementId: String) {
        if (interstitialAdListenerLocal == null) return

        // Same rule as loading: if initialization was started but the SDK reports no status yet,
        // the show fails with -5603 instead of being attempted.
        if ( initialized.get() && MobileAds.getInitializationStatus() == null ) {
            interstitialAdListenerLocal?.onInterstitialAdDisplayFailed( -5603 )
            return
        }

        val currentActivity = AdmonMediationSettings.instance.activity
        if (currentActivity != null) {
            // The ad field is read on the UI thread at show time, so a load that finishes after
            // this call was posted is still used.
            currentActivity.runOnUiThread {
                val ad = interstitialAd
                if (ad != null) {
                    ad.show(currentActivity)
                } else {
                    interstitialAdListenerLocal?.onInterstitialAdDisplayFailed( -5603 )
                }
            }
        } else {
            // Without an activity nothing can be shown, so the failure code here differs from the
            // missing-ad case.
            interstitialAdListenerLocal?.onInterstitialAdDisplayFailed( -5001 )
        }
    }

    override fun loadInterstitialAd( placementInfo: PlacementInfo) : Boolean {
        val interstitialAdListener = interstitialAdListenerLocal
        // Loading is refused when the format was destroyed (listener is null) or the SDK is still
        // initializing.
        if (interstitialAdListener == null || (initialized.get() && MobileAds.getInitializationStatus() == null)) return false

        val currentActivity = AdmonMediationSettings.instance.activity
        if (currentActivity == null || placementInfo.placementId.isEmpty()) return false

        Logger.d( "customAdapter: ", "mediation log: max: customAdapter: external: interstitial: Google: loading interstitial ad for placement: " + placementInfo.placementId)

        setLoadRequestTime()

        currentActivity.runOnUiThread {
            val adRequest = createAdRequestWithParameters()
            // The callback object captures placementInfo, so failure and success reports carry the
            // placement id of this request, not of a later one.
            InterstitialAd.load( currentActivity, placementInfo.placementId, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad( loadAdError: LoadAdError) {
                    interstitialAdListenerLocal?.onInterstitialAdLoadFailed( placementInfo.placementId, requestId, loadRequestTime, toMaxError( loadAdError ) )
                }

                override fun onAdLoaded( interAd: InterstitialAd) {
                    try {
                        setLoadSuccessTime()
                        // The full-screen callback is attached as soon as the ad arrives, so
                        // show-time events reach InterstitialAdListener.
                        interstitialAd = interAd
                        interstitialAd?.setFullScreenContentCallback( InterstitialAdListener( placementInfo.placementId ) )

                        // Example: a response id that passes the validity check replaces extraInfo
                        // with a single creative_id entry. A null or invalid id leaves the earlier
                        // bundle in place.
                        val value = interstitialAd?.responseInfo?.responseId
                        if( value != null  ) {
                            if(MediationUtil.isValidString(value))
                                extraInfo = Bundle(1).apply { putString("creative_id", value) }
                        }

                        interstitialAdListenerLocal?.onInterstitialAdLoaded( placementInfo.placementId, requestId, loadRequestTime )
                    }catch ( e : Exception) {
                        BaseViewHelper.reportException(AdmonMediation.Companion, e)
                    }
                }
            })
        }

        return true
    }

    /**
     * Mirrors destroyBanner: the callback is detached and the ad released on the UI thread, while
     * the listener is nulled immediately.
     */
    override fun destroyInterstitial() {
        try {
            val currentActivity = AdmonMediationSettings.instance.activity
            currentActivity?.runOnUiThread {
                interstitialAd?.setFullScreenContentCallback( null )
                interstitialAd = null
            }
            interstitialAdListenerLocal = null
        }catch ( e : Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    /*
    Rewarded SPECIFIC FUNCTIONS
     */
    override fun showRewardedAd( placementId: String) {
        if (rewardedAdListenerLocal == null) return

        if ( initialized.get() && MobileAds.getInitializationStatus() == null ) {
            rewardedAdListenerLocal?.onRewardedAdDisplayFailed( -5603 )
            return
        }

        val currentActivity = AdmonMediationSettings.instance.activity
        if (currentActivity != null) {
            currentActivity.runOnUiThread {
                val ad = rewardedAd
                if (ad != null) {
                    // The reward lambda only records that a reward was earned; onUserRewarded is
                    // sent later, on dismissal, by RewardedAdListener.
                    ad.show(currentActivity) { hasGrantedReward = true }
                } else {
                    rewardedAdListenerLocal?.onRewardedAdDisplayFailed( -5603 )
                }
            }
        } else {
            rewardedAdListenerLocal?.onRewardedAdDisplayFailed( -5001 )
        }
    }

    /**
     * Follows the same steps and return rule as loadInterstitialAd, but for rewarded ads and their
     * listener.
     */
    override fun loadRewardedAd( placementInfo: PlacementInfo) : Boolean {
        val rewardedAdListener = rewardedAdListenerLocal
        if (rewardedAdListener == null || (initialized.get() && MobileAds.getInitializationStatus() == null)) return false

        val currentActivity = AdmonMediationSettings.instance.activity
        if (currentActivity == null || placementInfo.placementId.isEmpty()) return false

        Logger.d( "customAdapter: ", "mediation log: max: customAdapter: external rewarded: Google: loading rewarded ad for placement: " + placementInfo.placementId)

        setLoadRequestTime()

        currentActivity.runOnUiThread {
            val adRequest = createAdRequestWithParameters()
            RewardedAd.load( currentActivity, placementInfo.placementId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad( loadAdError: LoadAdError) {
                    rewardedAdListenerLocal?.onRewardedAdLoadFailed( placementInfo.placementId, requestId, loadRequestTime, toMaxError( loadAdError ) )
                }

                // Unlike the interstitial path, this body has no exception guard, so a failure
                // here propagates into the SDK callback.
                override fun onAdLoaded( rewarded: RewardedAd) {
                    setLoadSuccessTime()
                    rewardedAd = rewarded
                    rewardedAd?.setFullScreenContentCallback( RewardedAdListener( placementInfo.placementId ) )

                    val value = rewardedAd?.responseInfo?.responseId
                    if( value != null  ) {
                        if(MediationUtil.isValidString(value))
                            extraInfo = Bundle(1).apply { putString("creative_id", value) }
                    }

                    rewardedAdListenerLocal?.onRewardedAdLoaded( placementInfo.placementId, requestId, loadRequestTime )
                }
            })
        }

        return true
    }

    /**
     * Clears the rewarded ad and its listener using the same UI-thread and immediate ordering as
     * the other destroy methods.
     */
    override fun destroyRewarded() {
        try {
            val currentActivity = AdmonMediationSettings.instance.activity
            currentActivity?.runOnUiThread {
                rewardedAd?.setFullScreenContentCallback( null )
                rewardedAd = null
            }
            rewardedAdListenerLocal = null
        }catch ( e : Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }


    /*
    GENERAL AND OTHER FUNCTIONS
     */
    private fun createAdRequestWithParameters() : AdRequest {
        // Set mediation network name
        val builder = AdRequest.Builder().apply {
            // Every request carries this fixed request agent string, whatever placement or format
            // is loaded.
            setRequestAgent("applovin")
        }

        // Pass consent
        val extras = Bundle()
        // The extras bundle gets npa set to "1" when the user has not consented and rdp set to 1
        // when do-not-sell is on. With consent and no do-not-sell, it is attached empty.
        if ( !CustomAdapterController.instance.getUserConsentStatus() ) extras.putString( "npa", "1" )

        // Pass Do Not Sell
        if ( CustomAdapterController.instance.getDoNotSellStatus() ) extras.putInt( "rdp", 1 )

        // The extras are attached for the AdMob adapter class so the SDK applies these privacy
        // flags to this request.
        builder.addNetworkExtrasBundle( AdMobAdapter::class.java, extras )

        return builder.build()
    }

    /**
     * Timestamps come from MediationUtil, so request and success times share one clock and can be
     * subtracted.
     */
    override fun setLoadRequestTime() {
        loadRequestTime = MediationUtil.getCurrentTimestamp()
    }
    override fun getLoadRequestTime() : Long {
        return loadRequestTime
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = MediationUtil.getCurrentTimestamp()
    }

    override fun getLoadSuccessTime() : Long {
        return loadSuccessTime
    }

    /**
     * Only incremented here; nothing in this class resets it, so it counts across all formats for
     * this instance's lifetime.
     */
    override fun incrementNotShownCount() {
        notShowCount++
    }
    override fun getNotShowCount() : Int {
        return notShowCount
    }

    /**
     * Converts the bundle to a plain map and drops keys whose string value is null. For example, a
     * bundle holding creative_id "x1" yields a map with one creative_id entry. With no bundle, the
     * result is an empty map.
     */
    override fun getExtraInfo() : Map<String, String> {
        return extraInfo?.let { bundle ->
            bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
        } ?: emptyMap()
    }

    /**
     * Builds a label plus the raw code and message. For example, code 8 with message "m" gives
     * "NOT_INITIALIZED (8: m)", and an unmapped code 99 gives "UNSPECIFIED (99: m)".
     */
    private fun toMaxError( googleAdError: LoadAdError ): String {
        val error: String = when ( googleAdError.code ) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "INTERNAL_ERROR"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "BAD_REQUEST"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "NO_CONNECTION"
            AdRequest.ERROR_CODE_NO_FILL -> "NO_FILL"
            8 -> "NOT_INITIALIZED"
            else -> "UNSPECIFIED"
        }

        return error + " (" + googleAdError.code + ": " + googleAdError.message + ")"
    }

    companion object {
        /**
         * Shared by all manager instances, so the SDK is started at most once no matter how many
         * managers exist.
         */
        private val initialized = AtomicBoolean()

        /**
         * If no activity is available, the flag stays false, so a later call can still start the
         * SDK.
         */
        fun initialize() {
            try {
                val currentActivity = AdmonMediationSettings.instance.activity
                // The flag flips before the UI-thread block runs. Until the SDK reports a status,
                // load and show calls in every instance are refused.
                if (currentActivity != null && initialized.compareAndSet(false, true)) currentActivity.runOnUiThread {
                    // Skip mediation adapter initialization unless multi-mediation is enabled with "AM" eligible
                    if (!MultiMediationEligibility.instance.checkIsMultiMediationEnabled() || !MultiMediationEligibility.instance.eligibleMediationList.contains("AM")) {
                        // Adapter initialization is disabled unless multi-mediation is enabled and
                        // "AM" is in the eligible list.
                        MobileAds.disableMediationAdapterInitialization(currentActivity)
                    }

                    // The completion lambda only logs and sends an init tracking event. Readiness
                    // for loads is judged by polling getInitializationStatus, not by this
                    // callback.
                    MobileAds.initialize( currentActivity ) {
                        Logger.d( "customAdapter: ", "mediation log: max: customAdapter: external: Google: init success")
                        ExternalCustomAdapterController.sendCustomAdapterTracking("", "init_callback", "gam", "success", "", "")
                    }
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
    }

    // Callbacks for Banner
    inner class BannerAdListener( private val placementId: String) : AdListener() {
        /**
         * The banner view reports load success without passing the ad, so the response id is read
         * from the stored bannerAd.
         */
        override fun onAdLoaded() {
            try {
                setLoadSuccessTime()

                val value = bannerAd?.responseInfo?.responseId
                if( value != null  ) {
                    if(MediationUtil.isValidString(value))
                        extraInfo = Bundle(1).apply { putString("creative_id", value) }
                }

                bannerAdListenerLocal?.onAdViewAdLoaded( placementId, requestId, loadRequestTime )
            }catch ( e : Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
        /**
         * The raw SDK error is turned into the labelled string from toMaxError before it reaches
         * the listener.
         */
        override fun onAdFailedToLoad( googleAdError: LoadAdError) {
            bannerAdListenerLocal?.onAdViewAdLoadFailed( placementId, requestId, loadRequestTime, toMaxError( googleAdError ) )
        }

        override fun onAdClosed() {
        }

        override fun onAdClicked() {
            bannerAdListenerLocal?.onAdViewAdClicked()
        }

        /**
         * The banner counts as displayed when the SDK records an impression, not when the view
         * loads.
         */
        override fun onAdImpression() {
            bannerAdListenerLocal?.onAdViewAdDisplayed()
        }

        override fun onAdOpened() {
        }
    }

    // Callbacks for InterstitialAd
    inner class InterstitialAdListener( private val placementId: String) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            interstitialAdListenerLocal?.onInterstitialAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent( googleAdError: AdError) {
            interstitialAdListenerLocal?.onInterstitialAdDisplayFailed( googleAdError.code )
        }

        /**
         * Unlike getExtraInfo, null values here become empty strings. When no bundle exists, null
         * is passed to the listener.
         */
        override fun onAdImpression() {
            val extraInfoRaw = extraInfo?.let { bundle ->
                bundle.keySet().associateWith { bundle.getString(it) ?: "" }
            }
            interstitialAdListenerLocal?.onInterstitialAdDisplayed( extraInfoRaw )
        }

        override fun onAdClicked() {
            interstitialAdListenerLocal?.onInterstitialAdClicked()
        }

        override fun onAdShowedFullScreenContent() {
        }

    }

    // Callbacks for RewardedAd
    inner class RewardedAdListener( private val placementId: String) : FullScreenContentCallback() {

        /**
         * The reward is announced before the hidden event, and only if the reward callback fired
         * during this showing.
         */
        override fun onAdDismissedFullScreenContent() {
            if ( hasGrantedReward ) rewardedAdListenerLocal?.onUserRewarded()
            // Clearing the flag here keeps one showing's reward from being reported again after
            // the next showing.
            hasGrantedReward = false
            rewardedAdListenerLocal?.onRewardedAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent( googleAdError: AdError) {
            rewardedAdListenerLocal?.onRewardedAdDisplayFailed( googleAdError.code )
        }

        /**
         * Builds the same creative id map as the interstitial impression handler, from the bundle
         * shared across formats.
         */
        override fun onAdImpression() {
            val extraInfoRaw = extraInfo?.let { bundle ->
                bundle.keySet().associateWith { bundle.getString(it) ?: "" }
            }
            rewardedAdListenerLocal?.onRewardedAdDisplayed( extraInfoRaw )
        }

        override fun onAdClicked() {
            rewardedAdListenerLocal?.onRewardedAdClicked()
        }

        override fun onAdShowedFullScreenContent() {
        }

    }

}
