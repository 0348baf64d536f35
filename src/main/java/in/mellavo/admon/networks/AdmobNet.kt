package `in`.mellavo.admon.networks

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import `in`.mellavo.admon.adSources.admob.MediationInitCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

/**
 * AdMob network implementation for mediation.
 * 
 * This class implements the NetworkInterface for Google AdMob SDK integration,
 * handling initialization, ad loading, displaying, and final destruction for
 * both interstitial and rewarded ads.
 * 
 * Features:
 * - AdMob SDK initialization with consent management
 * - Interstitial ad loading and display
 * - Rewarded ad loading and display
 * - Revenue tracking for post-bidding
 * - Memory management and cleanup
 */
class AdmobNet : NetworkInterface {
    internal var interstitialAd: InterstitialAd? = null
    internal var rewardedAd: RewardedAd? = null
    /**
     * These hold the floor passed to the last load of each type, not the paid value.
     */
    internal var itLoadedRevenue = 0.0
    internal var rvLoadedRevenue = 0.0
    /**
     * -1 means no active request. Each load sets it, and destroy resets it.
     */
    var instanceRequestId: Int = -1
    /**
     * Only the earn listener sets this to true during a rewarded show. Dismissal reads it.
     */
    internal var shouldGrantReward = false

    /**
     * Destroys the current interstitial ad.
     * 
     * Handles cleanup on the UI thread and falls back to a direct cleanup
     * of the ad object and its callbacks if that fails.
     */
    internal fun destroyInterstitialAd() {
        Logger.d("PostBid:", "admob: interstitial: destroyInterstitialAd")
        try {
            // Ensure cleanup happens on the main thread
            val activity = AdmonMediationSettings.instance.activity
            if (activity != null) {
                // Callbacks are detached before the reference is dropped, so the ad object no
                // longer calls into this instance. When no activity is set, the ad is cleared
                // directly on this thread.
                activity.runOnUiThread {
                    interstitialAd?.apply {
                        fullScreenContentCallback = null
                        onPaidEventListener = null
                    }
                    interstitialAd = null
                }
            } else {
                interstitialAd?.apply {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                interstitialAd = null
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
            // Fallback: direct cleanup if UI thread approach fails
            try {
                interstitialAd?.apply {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                interstitialAd = null
            } catch (ex: Exception) {
                Logger.d("PostBid:", "admob: interstitial: Critical cleanup error: ${ex.message}")
            }
        }
    }

    /**
     * Destroys the current rewarded ad.
     * 
     * Handles cleanup on the UI thread and falls back to a direct cleanup
     * of the ad object and its callbacks if that fails.
     */
    internal fun destroyRewardedAd() {
        Logger.d("PostBid:", "admob: rewarded: destroyRewardedAd")
        try {
            // Ensure cleanup happens on the main thread
            val activity = AdmonMediationSettings.instance.activity
            if (activity != null) {
                // Callbacks are detached before the reference is dropped. When no activity is set,
                // the ad is cleared directly on this thread.
                activity.runOnUiThread {
                    rewardedAd?.apply {
                        fullScreenContentCallback = null
                        onPaidEventListener = null
                    }
                    rewardedAd = null
                }
            } else {
                rewardedAd?.apply {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                rewardedAd = null
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
            // Fallback: direct cleanup if UI thread approach fails
            try {
                rewardedAd?.apply {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
                rewardedAd = null
            } catch (ex: Exception) {
                Logger.d("PostBid:", "admob: rewarded: Critical cleanup error: ${ex.message}")
            }
        }
    }

    private var displayCallbacks: FullScreenContentCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null
    private var interstitialLoadCallbacks: InterstitialAdLoadCallback? = null
    private var rewardedLoadCallbacks: RewardedAdLoadCallback? = null

    /**
     * Creates display callbacks for full-screen ad content.
     * 
     * These callbacks handle ad lifecycle events like clicks, dismissals,
     * failures, and impressions for both interstitial and rewarded ads.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param networkCallbacks Callbacks to notify the mediation system
     * @param adType The type of ad (1 for interstitial, otherwise rewarded)
     * @return The cached FullScreenContentCallback, created on first use
     */
    internal fun getDisplayCallbacks(
        networkPlacementId: String,
        networkCallbacks: NetworkCallbackInterface,
        adType: Int
    ): FullScreenContentCallback {
        // adType 1 is interstitial. Any other value is logged and cleaned up as rewarded.
        val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
        Logger.d("PostBid:", "PbAdmob: $adTypeString: getDisplayCallbacks: creating display callbacks for placement: $networkPlacementId")
        // Created when the field is null; later calls return the same object, which keeps the
        // placement ID, networkCallbacks and adType captured at that time. Each onAdLoaded sets
        // this field to null first, so every loaded ad gets an instance for its own type.
        if (displayCallbacks == null) {
            displayCallbacks = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
                    Logger.d("PostBid:", "PbAdmob: $adTypeString: onAdClicked: ad clicked for placement: $networkPlacementId")
                    networkCallbacks.onAdClicked(networkPlacementId, instanceRequestId)
                }

                override fun onAdDismissedFullScreenContent() {
                    // The whole dismissal sequence runs in one block, so the reward report, the ad
                    // cleanup and onAdHidden always keep this order.
                    ExecutorUtil.launchDefault({
                        // Called when ad is dismissed.
                        val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
                        Logger.d("PostBid:", "PbAdmob: $adTypeString: onAdDismissedFullScreenContent: ad dismissed for placement: $networkPlacementId")

                        // The reward is reported only for adType 3, and only if the earn listener
                        // fired during this show. It goes out before the ad is dropped and before
                        // onAdHidden, so the mediation side sees the reward first.
                        if (adType == MediationConstants.AD_TYPE_REWARDED && shouldGrantReward) {
                            networkCallbacks.onUserRewarded(networkPlacementId, instanceRequestId)
                        }

                        // adType 1 clears the interstitial; every other value clears the rewarded
                        // ad.
                        if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                            destroyInterstitialAd()
                        } else {
                            destroyRewardedAd()
                        }

                        networkCallbacks.onAdHidden(networkPlacementId, instanceRequestId)
                    })
                }

                override fun onAdFailedToShowFullScreenContent(e: AdError) {
                    // Called when ad failed to show.
                    val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
                    Logger.d("PostBid:", "PbAdmob: $adTypeString: onAdFailedToShowFullScreenContent: placement: $networkPlacementId, errorCode: ${e.code}, errorMessage: ${e.message}")
                    // Clearing is requested before the failure is reported, so the failed ad is
                    // not offered for another show.
                    if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                        destroyInterstitialAd()
                    } else {
                        destroyRewardedAd()
                    }
                    networkCallbacks.onAdDisplayFailed(networkPlacementId, instanceRequestId, e.message)
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
                    Logger.d("PostBid:", "PbAdmob: $adTypeString: onAdImpression: ad impression recorded for placement: $networkPlacementId")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    val adTypeString = if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) "interstitial" else "rewarded"
                    Logger.d("PostBid:", "PbAdmob: $adTypeString: onAdShowedFullScreenContent: ad shown successfully for placement: $networkPlacementId")
                }
            }
        }

        return displayCallbacks!!
    }

    /**
     * Destroys the network and cleans up resources.
     * 
     * Removes all callbacks and destroys ad objects based on the ad type.
     * 
     * @param adType The type of ad to destroy (1 = interstitial, 3 = rewarded)
     */
    override fun destroy(adType: Int) {
        try {
            Logger.d("PostBid:", "PbAdmob: destroy: called for adType: $adType")
            // Only 1 and 3 clear an ad and its load callbacks. Every adType, including unknown
            // ones, still clears displayCallbacks and resets instanceRequestId to -1.
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    Logger.d("PostBid:", "PbAdmob: destroy: destroying interstitial ad")
                    destroyInterstitialAd()
                    interstitialLoadCallbacks = null
                    itLoadedRevenue = 0.0
                }
                MediationConstants.AD_TYPE_REWARDED -> {
                    Logger.d("PostBid:", "PbAdmob: destroy: destroying rewarded ad")
                    destroyRewardedAd()
                    rewardedLoadCallbacks = null
                    rvLoadedRevenue = 0.0
                }
            }
            displayCallbacks = null
            instanceRequestId = -1
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
    }

    /**
     * Returns the current request ID for tracking.
     * 
     * @return The instance request ID
     */
    override fun getRequestId(): Int {
        return instanceRequestId
    }

    /**
     * Gets the revenue from the currently loaded ad.
     * 
     * Returns the revenue value for the specified ad type.
     * 
     * @param adType The type of ad (1 = interstitial, 3 = rewarded)
     * @return The revenue value, or 0.0 for an unknown ad type
     */
    override fun getRevenue(adType: Int): Double {
        // The value is the floor from the last load of that type. destroy resets it to 0.0.
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                Logger.d("PostBid:", "PbAdmob: getRevenue: interstitial: $itLoadedRevenue")
                return itLoadedRevenue
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                Logger.d("PostBid:", "PbAdmob: getRevenue: rewarded: $rvLoadedRevenue")
                return rvLoadedRevenue
            }
            else -> {
                Logger.d("PostBid:", "PbAdmob: getRevenue: unknown adType: $adType")
                return 0.0
            }
        }
    }

    /**
     * Checks if an ad of the specified type is loaded and ready for display.
     * 
     * @param adType The type of ad to check (1 = interstitial, 3 = rewarded)
     * @return true if the ad of the specified type is loaded, false otherwise
     */
    override fun isAdLoaded(adType: Int): Boolean {
        return try {
            when (adType) {
                // Loaded means a load callback stored an ad that no dismissal, show failure, load
                // failure or destroy has cleared since.
                MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialAd != null
                MediationConstants.AD_TYPE_REWARDED -> rewardedAd != null
                else -> {
                    Logger.d("PostBid:", "PbAdmob: isAdLoaded: unknown adType: $adType")
                    false
                }
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
            false
        }
    }

    /**
     * Checks if an ad of the specified type is currently active (loaded).
     * 
     * Note: This is the same check as isAdLoaded().
     * 
     * @param adType The type of ad to check (1 = interstitial, 3 = rewarded)
     * @return true if the ad of the specified type is active, false otherwise
     */
    override fun isAdActive(adType: Int): Boolean {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialAd != null
            MediationConstants.AD_TYPE_REWARDED -> rewardedAd != null
            else -> {
                Logger.d("PostBid:", "PbAdmob: isAdActive: unknown adType: $adType")
                false
            }
        }
    }

    /**
     * Initializes the AdMob SDK with consent management.
     * 
     * Checks if the SDK is already initialized, sets up consent status,
     * and initializes the SDK if needed.
     * 
     * @param networkCallbacks Callbacks to notify the mediation system
     * @return true if initialization was successful or already initialized
     */
    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        // Reports SDK initialization back to the mediation system
        class AdmobInitCallback(
            private val networkCallbacks: NetworkCallbackInterface
        ) : MediationInitCallback {
            override fun onInitialized() {
                networkCallbacks.onSdkInitialized("am")
            }
        }

        try {
            // When the SDK is already initialized, onSdkInitialized("am") is called synchronously
            // before returning true.
            if (AdmobAds.getAdmobFunctionality().isAdmobInitialized) {
                Logger.d("PostBid:", "PbAdmob: initialize: already initialized")
                networkCallbacks.onSdkInitialized("am")
                return true
            }

            // Set consent status
            val hasConsent = AdmonMediation.getInstance().applicationData.cachedHasConsent
            // Consent is set before the SDK starts, so initialization runs with the cached consent
            // value.
            AdmobFunctionality.setConsentStatus(hasConsent)
            Logger.d("PostBid:", "PbAdmob: initialize: initializing now")
            AdmobAds.getAdmobFunctionality().initializeGoogleSdk(AdmobInitCallback(networkCallbacks))
            // true means initialization was started. Completion is reported through
            // AdmobInitCallback.
            return true
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Sends a loss notification for the current ad.
     * 
     * Note: Loss notifications are not available for AdMob; this only logs.
     * 
     * @param adType The type of ad (1 = interstitial, 3 = rewarded)
     * @param winnerNetwork The name of the winning network
     * @param revenue The winning revenue
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        Logger.d("PostBid:", "PbAdmob: sendLossNotif: adType: $adType, winnerNetwork: $winnerNetwork, revenue: $revenue (Loss notification not available for Admob)")
    }

    /**
     * Loads a rewarded ad from AdMob.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param requestFloor The CPM floor revenue for post-bidding
     * @param requestId The request ID for tracking
     * @param networkCallbacks Callbacks to notify the mediation system
     * @param floorType The floor type passed to the ad request
     * @return true if the load request was successful
     */
    override fun loadRewardedAd(
        networkPlacementId: String,
        requestFloor: Double,
        requestId: Int,
        networkCallbacks: NetworkCallbackInterface,
        floorType: String
    ): Boolean {
        try {
            Logger.d("PostBid:", "PbAdmob: rewarded: load: starting with placementId: $networkPlacementId, floor: $requestFloor, requestId: $requestId")
            // This returns false without touching instanceRequestId or the current ad. It also
            // returns false below when no activity is set.
            if (!AdmobAds.getAdmobFunctionality().isAdmobInitialized) {
                return false
            }
            try {
                val curActivity = AdmonMediationSettings.instance.activity
                if (curActivity != null) {
                    // This is set before posting to the UI thread. The callbacks read this field
                    // when they fire, so they report the ID of the most recent load request.
                    instanceRequestId = requestId
                    curActivity.runOnUiThread {
                        // The floor is passed scaled by 1000 as a string. For example,
                        // requestFloor 1.5 becomes "1500.0", because Double.toString keeps the
                        // ".0".
                        val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(
                            (1000 * requestFloor).toString(),
                            floorType,
                            networkPlacementId
                        ).build()
                        // The previous rewarded ad is cleared before the new load, and
                        // rvLoadedRevenue is set to the floor. That floor, not a measured value,
                        // is what onAdLoaded reports and getRevenue returns.
                        destroyRewardedAd()
                        rvLoadedRevenue = requestFloor
                        Logger.d("PostBid:", "PbAdmob: rewarded: load: sending load request")
                        RewardedAd.load(curActivity, networkPlacementId, adRequest, getRewardedLoadCallbacks(networkPlacementId, networkCallbacks))
                    }
                    // true means the request was posted, not that an ad loaded. The outcome
                    // arrives later through onAdLoaded or onAdLoadFailed.
                    return true
                }
            } catch (e: Exception) {
                destroyRewardedAd()
                Logger.e("PostBid:", "Exception occurred", e)
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Loads an interstitial ad from AdMob.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param requestFloor The CPM floor revenue for post-bidding
     * @param requestId The request ID for tracking
     * @param networkCallbacks Callbacks to notify the mediation system
     * @param floorType The floor type passed to the ad request
     * @return true if the load request was successful
     */
    override fun loadInterstitialAd(
        networkPlacementId: String,
        requestFloor: Double,
        requestId: Int,
        networkCallbacks: NetworkCallbackInterface,
        floorType: String
    ): Boolean {
        try {
            Logger.d("PostBid:", "PbAdmob: interstitial: load: starting with placementId: $networkPlacementId, floor: $requestFloor, requestId: $requestId")
            if (!AdmobAds.getAdmobFunctionality().isAdmobInitialized) {
                Logger.d("PostBid:", "PbAdmob: interstitial: load: SDK not initialized, returning")
                return false
            }
            try {
                val curActivity =
                    AdmonMediationSettings.instance.activity
                if (curActivity != null) {
                    // This is set before posting, so every callback that fires later reports the
                    // ID of the most recent load request.
                    instanceRequestId = requestId
                    curActivity.runOnUiThread {
                        val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(
                            (1000 * requestFloor).toString(),
                            floorType,
                            networkPlacementId
                        ).build()
                        // The previous interstitial is cleared before the new load, and
                        // itLoadedRevenue is set to the floor. That floor is what onAdLoaded
                        // reports and getRevenue returns.
                        destroyInterstitialAd()
                        itLoadedRevenue = requestFloor
                        Logger.d("PostBid:", "PbAdmob: interstitial: load: sending load request to $networkPlacementId")
                        InterstitialAd.load(
                            curActivity,
                            networkPlacementId,
                            adRequest,
                            getInterstitialLoadCallbacks(networkPlacementId, networkCallbacks)
                        )
                    }
                    // true means the request was posted. The outcome arrives later through
                    // onAdLoaded or onAdLoadFailed.
                    return true
                }
            } catch (e: Exception) {
                destroyInterstitialAd()
                Logger.e("PostBid:", "Exception occurred", e)
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Loads a banner ad from AdMob.
     * 
     * Note: Banner ads are not implemented for AdMob.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @return false (not implemented)
     */
    override fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Shows an interstitial ad.
     * 
     * Displays the pre-loaded interstitial ad on the UI thread.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @return true if the show request was successful, false otherwise
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            Logger.d("PostBid:", "PbAdmob: interstitial: show: starting with placementId: $networkPlacementId")
            if (!AdmobAds.getAdmobFunctionality().isAdmobInitialized) {
                return false
            }
            // Checked here and again on the UI thread, because the ad can be cleared between
            // posting and running.
            if (interstitialAd == null) {
                return false
            }

            val curActivity = AdmonMediationSettings.instance.activity
            if (curActivity != null) {
                curActivity.runOnUiThread {
                    // The safe call covers the ad being cleared before this block runs.
                    interstitialAd?.show(curActivity)
                }
                // true means the show was posted. A failure arrives later through
                // onAdFailedToShowFullScreenContent.
                return true
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Shows a rewarded ad.
     * 
     * Displays the pre-loaded rewarded ad on the UI thread and sets up
     * reward granting logic.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @return true if the show request was successful, false otherwise
     */
    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            Logger.d("PostBid:", "PbAdmob: rewarded: show: starting with placementId: $networkPlacementId")
            if (!AdmobAds.getAdmobFunctionality().isAdmobInitialized) {
                return false
            }
            if (rewardedAd == null) {
                Logger.d("PostBid:", "PbAdmob: rewarded: show: rewardedAd is null, returning")
                return false
            }

            val curActivity = AdmonMediationSettings.instance.activity
            if (curActivity != null) {
                // Reset before each show, so a reward earned in an earlier show is not granted
                // again when this one is dismissed.
                this.shouldGrantReward = false
                curActivity.runOnUiThread {
                    // The listener only records the reward. onAdDismissedFullScreenContent reports
                    // it once the ad closes.
                    rewardedAd?.show(curActivity, OnUserEarnedRewardListener {
                        // Called when user is rewarded.
                        shouldGrantReward = true
                    })
                }
                // true means the show was posted. A failure arrives later through
                // onAdFailedToShowFullScreenContent.
                return true
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Shows a banner ad.
     * 
     * Note: This method is not implemented for AdMob.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @return false (not implemented)
     */
    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Companion object containing static utility methods.
     */
    companion object {
        /**
         * Checks if the AdMob SDK is initialized.
         * 
         * @return true if AdMob SDK is initialized
         */
        val isInitialized: Boolean
            get() = AdmobAds.getAdmobFunctionality().isAdmobInitialized
    }

    /**
     * Creates load callbacks for interstitial ads.
     * 
     * These callbacks handle ad loading success and failure events,
     * setting up display callbacks and revenue tracking.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param networkCallbacks Callbacks to notify the mediation system
     * @return InterstitialAdLoadCallback configured for the placement
     */
    private fun getInterstitialLoadCallbacks(
        networkPlacementId: String,
        networkCallbacks: NetworkCallbackInterface
    ): InterstitialAdLoadCallback {
        Logger.d("PostBid:", "PbAdmob: interstitial: getInterstitialLoadCallbacks: creating callbacks for placement: $networkPlacementId")
        // Built once and reused. destroy(1) clears it, so the next interstitial load captures the
        // new placement and callbacks.
        if (interstitialLoadCallbacks == null) {
            interstitialLoadCallbacks = object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Logger.d("PostBid:", "PbAdmob: interstitial: onAdLoaded: ad loaded successfully for placement: $networkPlacementId")
                    this@AdmobNet.interstitialAd = interstitialAd
                    Logger.d("PostBid:", "PbAdmob: interstitial: onAdLoaded: ad instance assigned")

                    // The display and paid listeners are attached before onAdLoaded is reported,
                    // so a show triggered by that report already has them.
                    displayCallbacks = null
                    revenueCallbacks = null
                    this@AdmobNet.interstitialAd?.fullScreenContentCallback =
                        getDisplayCallbacks(networkPlacementId, networkCallbacks, MediationConstants.AD_TYPE_INTERSTITIAL)
                    this@AdmobNet.interstitialAd?.onPaidEventListener =
                        getRevenueCallbacks(
                            networkPlacementId,
                            networkCallbacks,
                            1
                        )
                    Logger.d("PostBid:", "PbAdmob: interstitial: onAdLoaded: display callbacks attached")
                    val admobAdInfo = AdmobFunctionality.getAdInfoFromAdObj(this@AdmobNet.interstitialAd?.responseInfo)

                    // This reports itLoadedRevenue, the floor stored when the load was requested,
                    // as the loaded value.
                    networkCallbacks.onAdLoaded(
                        networkPlacementId, itLoadedRevenue, "am",
                        admobAdInfo.creativeId, admobAdInfo.networkName
                    )

                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    Logger.d("PostBid:", "PbAdmob: interstitial: onAdFailedToLoad: placement: $networkPlacementId, errorCode: ${adError.code}, errorMessage: ${adError.message}")
                    // The stale ad is cleared before reporting, and the failure carries the
                    // request ID as it stands now.
                    destroyInterstitialAd()
                    networkCallbacks.onAdLoadFailed(
                        networkPlacementId,
                        "am", adError.message, instanceRequestId
                    )
                }
            }
        }
        return interstitialLoadCallbacks!!
    }

    /**
     * Creates revenue tracking callbacks for paid events.
     * 
     * These callbacks handle revenue reporting when ads generate revenue,
     * sending revenue data to the mediation system.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param networkCallbacks Callbacks to notify the mediation system
     * @param adType The type of ad (1 = interstitial, 3 = rewarded)
     * @return The cached OnPaidEventListener, created on first use
     */
    internal fun getRevenueCallbacks(
        networkPlacementId: String, networkCallbacks: NetworkCallbackInterface,
        adType: Int
    ): OnPaidEventListener {
        // The listener is built when the field is null; each onAdLoaded clears it first, so every
        // loaded ad gets one with its own placement, callbacks and adType.
        if (revenueCallbacks == null) {
            revenueCallbacks = OnPaidEventListener { adValue ->
                Logger.d("PostBid:", "adRevenueReceived for adType: $adType")
                Logger.d(
                    "PostBid:", "adRevenueReceived value:" +
                            adValue.valueMicros.toString() + " " + adValue.currencyCode + " " + adValue.precisionType
                )

                // value in micros
                val cpmValue = adValue.valueMicros / 1000000.0
                // valueMicros is in millionths of the currency unit; for example, 2500 micros
                // gives 0.0025. The paid event is what reports the ad as displayed.
                networkCallbacks.onAdDisplayed(networkPlacementId, cpmValue, "am", instanceRequestId)
            }
        }
        return revenueCallbacks!!
    }

    /**
     * Creates load callbacks for rewarded ads.
     * 
     * These callbacks handle ad loading success and failure events,
     * setting up display callbacks and revenue tracking.
     * 
     * @param networkPlacementId The placement ID for the ad network
     * @param networkCallbacks Callbacks to notify the mediation system
     * @return RewardedAdLoadCallback configured for the placement
     */
    private fun getRewardedLoadCallbacks(
        networkPlacementId: String,
        networkCallbacks: NetworkCallbackInterface
    ): RewardedAdLoadCallback {
        // Built once and reused. destroy(3) clears it, so the next rewarded load captures the new
        // placement and callbacks.
        if (rewardedLoadCallbacks == null) {
            rewardedLoadCallbacks = object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Logger.d("PostBid:", "PbAdmob: rewarded: onAdLoaded: ad loaded successfully for placement: $networkPlacementId")
                    this@AdmobNet.rewardedAd = rewardedAd

                    // The display and paid listeners are attached before onAdLoaded is reported,
                    // so a show triggered by that report already has them.
                    displayCallbacks = null
                    revenueCallbacks = null
                    this@AdmobNet.rewardedAd?.fullScreenContentCallback =
                        getDisplayCallbacks(networkPlacementId, networkCallbacks, MediationConstants.AD_TYPE_REWARDED)
                    this@AdmobNet.rewardedAd?.onPaidEventListener =
                        getRevenueCallbacks(
                            networkPlacementId,
                            networkCallbacks,
                            3
                        )
                    val admobAdInfo = AdmobFunctionality.getAdInfoFromAdObj(this@AdmobNet.rewardedAd?.responseInfo)
                    Logger.d("PostBid:", "PbAdmob: rewarded: onAdLoaded: adInfo retrieved - creativeId: ${admobAdInfo.creativeId}")

                    // This reports rvLoadedRevenue, the floor stored when the load was requested,
                    // as the loaded value.
                    networkCallbacks.onAdLoaded(
                        networkPlacementId, rvLoadedRevenue, "am",
                        admobAdInfo.creativeId, admobAdInfo.networkName
                    )
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error.
                    Logger.d("PostBid:", "PbAdmob: rewarded: onAdFailedToLoad: placement: $networkPlacementId, errorCode: ${adError.code}, errorMessage: ${adError.message}")
                    destroyRewardedAd()
                    networkCallbacks.onAdLoadFailed(
                        networkPlacementId,
                        "am", adError.message, instanceRequestId
                    )
                }
            }
        }
        return rewardedLoadCallbacks!!
    }
}
