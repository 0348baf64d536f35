/*
 * Wraps a single Google Mobile Ads RewardedAd for one ad unit name. loadRewardedAd posts a request
 * on the UI thread. Lazily built load, display and revenue callbacks record the state and forward
 * each event to the owning AdmobRewardedController. showRewardedAd presents the stored ad on the
 * current activity. The state the methods share is the rewardedAd reference plus the isLoaded
 * flag. destroyRewardedAd clears both and drops the cached callbacks; it runs before each new load
 * and after dismissal or any load or show failure, so a model holds at most one ad.
 */
package `in`.mellavo.admon.adSources.admob.rewarded

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class AdmobRewardedModel(
    private val rewardedController: AdmobRewardedController,
    private val adUnitName: String
) {
    /**
     * Written inside blocks posted to the UI thread, but read from whichever thread calls show,
     * load or getResponseId.
     */
    @Volatile private var rewardedAd: RewardedAd? = null
    /**
     * The three callback fields are built on first use and set back to null by destroyRewardedAd,
     * so a new object is created after each destroy.
     */
    private var loadCallbacks: RewardedAdLoadCallback? = null
    private var displayCallbacks: FullScreenContentCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null

    /**
     * True from onAdLoaded until the next destroyRewardedAd. It gates both showRewardedAd and
     * isRewardedAdLoaded.
     */
    private var isLoaded = false
    /**
     * Set when a show starts. Cleared when a load completes and on destroy.
     */
    private var isCurrentlyBeingShown = false

    private fun getLoadCallbacks(): RewardedAdLoadCallback {
        if (loadCallbacks == null) {
            loadCallbacks = object : RewardedAdLoadCallback() {
                // Destroying before reporting means isLoaded is already false by the time the
                // controller learns of the failure.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdFailedToLoad: $adUnitName error: ${error.message}")
                    destroyRewardedAd()
                    rewardedController.onAdFailedToLoad(adUnitName, error.message)
                }

                // The ad is stored and the flags are set first. The display and paid listeners are
                // then attached to this ad, and only after that is onAdLoaded reported, so any ad
                // the controller hears of is fully wired.
                override fun onAdLoaded(ad: RewardedAd) {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdLoaded")
                    rewardedAd = ad
                    isLoaded = true
                    isCurrentlyBeingShown = false
                    rewardedAd?.fullScreenContentCallback = getDisplayCallbacks()
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                    rewardedAd?.setOnPaidEventListener(getRevenueCallbacks())
                    rewardedController.onAdLoaded(adUnitName, adData)
                    System.gc()
                }
            }
        }
        return loadCallbacks!!
    }

    private fun getDisplayCallbacks(): FullScreenContentCallback {
        if (displayCallbacks == null) {
            displayCallbacks = object : FullScreenContentCallback() {
                // Dismissal ends the ad's use. Destroying here means the same ad can't be shown
                // again, and a fresh loadRewardedAd is needed.
                override fun onAdDismissedFullScreenContent() {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdDismissedFullScreenContent")
                    destroyRewardedAd()
                    rewardedController.onAdClosed(adUnitName)
                }

                override fun onAdClicked() {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdClicked")
                    rewardedController.onAdClicked(adUnitName)
                }

                // A failed show also discards the ad, so isRewardedAdLoaded gives false
                // afterwards.
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdFailedToShowFullScreenContent: " + error.message)
                    destroyRewardedAd()
                    rewardedController.onAdDisplayFailed(adUnitName, error.message)
                }

                override fun onAdShowedFullScreenContent() {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdShowedFullScreenContent")
                    isCurrentlyBeingShown = true
                    // Ad data is read from the ad's current responseInfo each time, so it reflects
                    // whichever ad is stored when the event fires.
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                    rewardedController.onAdOpened(adUnitName, adData)
                }

                override fun onAdImpression() {
                    Logger.d("MultiMediation:", "admob: rewarded: onAdImpression")
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                    rewardedController.onAdImpression(adUnitName, adData)
                }
            }
        }
        return displayCallbacks!!
    }

    fun getRevenueCallbacks(): OnPaidEventListener {
        if (revenueCallbacks == null) {
            revenueCallbacks = OnPaidEventListener { value ->
                Logger.d("MultiMediation:", "adRevenueReceived for rewarded")
                val adData = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                val precisionType = value.precisionType
                // Maps the AdValue precision codes 0 to 3 onto the mediation enum. Any other code
                // falls back to UNKNOWN.
                val precision = when (precisionType) {
                    0 -> MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
                    1 -> MediationConstants.Companion.REVENUE_PRECISION.ESTIMATED
                    2 -> MediationConstants.Companion.REVENUE_PRECISION.PUBLISHER_PROVIDED
                    3 -> MediationConstants.Companion.REVENUE_PRECISION.PRECISE
                    else -> MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
                }
                Logger.d(
                    "MultiMediation:",
                    "adRevenueReceived value:${value.valueMicros} ${value.currencyCode} ${value.precisionType}"
                )
                rewardedController.onRevenuePaid(
                    adUnitName,
                    value.valueMicros.toDouble() / 1_000_000,
                    adData,
                    precision
                )
            }
        }
        return revenueCallbacks!!
    }

    /**
     * Gives true as soon as the show is posted to the UI thread while an activity exists. The
     * outcome then arrives through the display callbacks. It gives false when no ad is held,
     * isLoaded is false, there is no activity, or posting throws.
     */
    fun showRewardedAd(): Boolean {
        Logger.d("MultiMediation:", "admob: rewarded: gotShowCall to rewarded: $adUnitName")
        if (rewardedAd != null && isLoaded) {
            try {
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity != null) {
                    activity.runOnUiThread {
                        try {
                            System.gc()
                            Logger.d("MultiMediation:", "admob: rewarded: showing rewarded ad")
                            // The lambda is the reward listener. It fires when the user earns the
                            // reward and passes amount and type to the controller.
                            rewardedAd?.show(activity) {
                                Logger.d("MultiMediation:", "admob: rewarded: user earned reward: ${it.amount} ${it.type}")
                                rewardedController.onUserEarnedReward(adUnitName, it.amount, it.type)
                            }
                            isCurrentlyBeingShown = true
                        } catch (e: Exception) {
                            Logger.d("MultiMediation:", "admob: rewarded: gotShowCall to rewarded: exception: $e")
                            destroyRewardedAd()
                        }
                    }
                    return true
                }
            } catch (e: Exception) {
                Logger.d("MultiMediation:", "admob: rewarded: gotShowCall to rewarded: exception " + e)
                destroyRewardedAd()
            }
        }
        return false
    }

    fun isRewardedAdLoaded() = isLoaded

    /**
     * True means only that the request was posted. Whether an ad loaded is reported later through
     * the load callbacks. Without an activity it gives false and nothing is posted.
     */
    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        return try {
            val activity = AdmonMediationSettings.getInstance().activity ?: return false
            activity.runOnUiThread {
                val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(
                    adUnit.cpmFloor,
                    adUnit.floorType,
                    adUnitName
                )
                    .build()
                // Clears any previous ad and sets loadCallbacks to null. As a result,
                // getLoadCallbacks on the next line builds a fresh callback for this request.
                destroyRewardedAd()
                RewardedAd.load(activity, adUnit.adUnitId, adRequest, getLoadCallbacks())
            }
            true
        } catch (e: Exception) {
            destroyRewardedAd()
            Logger.d("MultiMediation:", "admob: rewarded: error - ${e.message}")
            false
        }
    }

    /**
     * The ad reference is cleared inside a block posted to the UI thread. The flags and callback
     * fields are reset at once on the calling thread. So for a moment isLoaded can be false while
     * rewardedAd is still set.
     */
    fun destroyRewardedAd() {
        Logger.d("MultiMediation:", "admob: rewarded: destroyRewardedAd")
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            activity!!.runOnUiThread {
                if (rewardedAd != null) {
                    rewardedAd?.fullScreenContentCallback = null
                    rewardedAd?.setOnPaidEventListener(null)
                }
                rewardedAd = null
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "admob: rewarded: Error during destroy, forcing cleanup", e)
            try {
                rewardedAd?.fullScreenContentCallback = null
                rewardedAd?.setOnPaidEventListener(null)
                rewardedAd = null
            } catch (cleanupException: Exception) {
                Logger.e(
                    "MultiMediation:",
                    "admob: rewarded: Critical cleanup error: " + cleanupException.message
                )
            }
        }
        // Runs whether or not the posted block has run yet, so isRewardedAdLoaded gives false as
        // soon as destroy returns.
        loadCallbacks = null
        displayCallbacks = null
        revenueCallbacks = null
        isLoaded = false
        isCurrentlyBeingShown = false
        System.gc()
    }

    /**
     * Null before the first successful load and after destroy has cleared the reference.
     */
    fun getResponseId(): String? = rewardedAd?.responseInfo?.responseId
}
