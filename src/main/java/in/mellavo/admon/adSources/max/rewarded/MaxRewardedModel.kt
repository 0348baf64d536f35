/*
 * Wraps one MaxRewardedAd for a single ad unit name and runs its load, show and destroy work on
 * the current activity's UI thread. loadRewardedAd queues a destroy of the previous ad and then
 * the new load, so the UI thread runs them in that order. The load fetches the SDK ad for the unit
 * id, attaches the shared listener, sets optional floor and ceiling extra parameters and the
 * revenue listener, and then either passes the ad to the APS bid step or loads it directly.
 * Readiness checks read the held ad, which is null before the first load and after each destroy.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import android.app.Activity
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSRewardedVideos
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MaxRewardedModel(
    private val rewardedController: MaxRewardedController,
    private val maxAds: MaxAds,
    private val adUnitName: String
) {
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Built once per model and reattached to every new ad, so its callbacks always reach the same
     * controller.
     */
    private var rewardedCallback: MaxRewardedAdListener? = MaxFunctionality.getRewardedAdListener(
        rewardedController,
    )
    private var revenueListener: MaxAdRevenueListener? = MaxFunctionality.getRevenueListener(maxAds)

    private fun runLoadRewardedAd(adUnit: AdUnit, isAmazonEnabled: Boolean) {

        try {
            rewardedAd = MaxRewardedAd.getInstance(
                adUnit.adUnitId,
                AdmonMediationSettings.getInstance().activity
            )
            if (rewardedAd != null) {
                rewardedAd!!.setListener(rewardedCallback)
            }

            //floor
            if (!adUnit.floorType.equals("no_floor")) {

                var assignedFloorValue: String? = "0.0"
                if (MediationUtil.isValidString(adUnit.cpmFloor)) {
                    assignedFloorValue = adUnit.cpmFloor
                }
                Logger.d("MultiMediation:", "max: loadRewardedAd: assigningFloorValue: $assignedFloorValue")
                if (rewardedAd != null) {
                    rewardedAd!!.setExtraParameter("jC7Fp", assignedFloorValue)
                }
            }

            //ceil
            if (!adUnit.ceilType.equals("no_ceil")) {
                var assignedCeilValue: String? = "0.0"
                if (MediationUtil.isValidString(adUnit.cpmCeil)) {
                    assignedCeilValue = adUnit.cpmCeil
                }

                Logger.d("MultiMediation:", "max: loadRewardedAd: assigningCeilValue: $assignedCeilValue")

                if (rewardedAd != null) {
                    rewardedAd!!.setExtraParameter("mCv4b", assignedCeilValue)
                }
            }

            if (rewardedAd != null) {
                rewardedAd!!.setRevenueListener(revenueListener)
            }

            // Check if APS is enabled for this ad type
            if (isAmazonEnabled && rewardedAd != null) {
                Logger.d("MultiMediation:", "max: rewarded: APS enabled, loading APS bids: $adUnitName")
                
                val apsRewardedVideos = MaxMediationAPSRewardedVideos.getInstance()
                
                apsRewardedVideos.getAmazonRewardedVideoBids(rewardedAd!!)
            } else {
                rewardedAd?.loadAd()
            }

        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    fun destroyRewardedAd() {
        Logger.d("MultiMediation:", "max: rewarded: destroyRewardedAd")
        
        try {
            val activity = AdmonMediationSettings.getInstance().activity
            // A null activity throws at the !!, and control passes to the fallback below, which
            // cleans up on the calling thread.
            activity!!.runOnUiThread(Runnable { runDestroyRewardedAd() })
        } catch (exp: Exception) {
            Logger.d("MultiMediation:", "max: rewarded: Error during destroy, forcing cleanup: ${exp.message}")
            // Force cleanup in case of exception
            try {
                // The listeners are detached before destroy, so no further callbacks reach the
                // controller from this ad.
                rewardedAd?.let { ad ->
                    ad.setListener(null)
                    ad.setRevenueListener(null)
                    ad.destroy()
                }
                rewardedAd = null
            } catch (cleanupExp: Exception) {
                Logger.d("MultiMediation:", "max: rewarded: Critical cleanup error: ${cleanupExp.message}")
                // The reference is cleared even if the cleanup throws, so isRewardedAdLoaded
                // reports false afterwards.
                rewardedAd = null
            }
        }
    }

    private fun runDestroyRewardedAd() {
        rewardedAd?.let { ad ->
            ad.setListener(null)
            ad.setRevenueListener(null)
            ad.destroy()
        }
        rewardedAd = null
    }

    fun isRewardedAdLoaded(): Boolean {
        // A null ad, either never loaded or already destroyed, counts as not loaded.
        return rewardedAd?.isReady() ?: false
    }

    fun loadRewardedAd(adUnit: AdUnit, isAmazonEnabled: Boolean): Boolean {
        //run on ui thread
        try {
            // The destroy and the load are both queued on the UI thread in that order, or both run
            // at once when already on it. Either way, the old ad is released before
            // runLoadRewardedAd assigns a new one.
            destroyRewardedAd()
            val activity = AdmonMediationSettings.getInstance().activity
            // A null activity throws at the !! and makes this return false. Otherwise true means
            // the load was queued, not that it succeeded.
            activity!!.runOnUiThread(Runnable { runLoadRewardedAd(adUnit, isAmazonEnabled) })
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    private fun runShowRewardedAd(activity: Activity) {
        try {
            Logger.d("MultiMediation:", "max: rewarded: showing rewarded ad")
            // The ad unit name is passed as the placement for the show.
            rewardedAd?.showAd(adUnitName, activity)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    fun showRewardedAd(): Boolean {
        Logger.d("MultiMediation:", "max: rewarded: gotShowCall to rewarded: $adUnitName")
        
        // Readiness is checked on the calling thread before the show is posted. A failure during
        // display is reported later through the listener, not through this return value.
        if (rewardedAd != null && rewardedAd!!.isReady()) {
            try {
                val activity = AdmonMediationSettings.getInstance().activity
                if (activity != null) {
                    activity.runOnUiThread(Runnable { runShowRewardedAd(activity) })
                    return true
                }
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }
        
        return false
    }
}
