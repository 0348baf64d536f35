/*
 * Wraps one AppLovin MaxInterstitialAd for a single ad unit name. The ad and revenue listeners are
 * built once in init and attached to each new ad instance. Every SDK call is posted through
 * runOnUiThread on the activity held by AdmonMediationSettings, using the companion helpers. A
 * load first requests a destroy and then a fresh ad. Both are posted to the same UI thread in that
 * order, so the old instance is cleared before the new one is created. If no activity is set,
 * loads and shows return false, and destroy falls back to cleaning up on the calling thread.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import android.app.Activity

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd

import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSInterstitials
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

internal class MaxInterstitialModel(private val interstitialController: MaxInterstitialController, private val maxAds: MaxAds, private val adUnitName: String) {
    private var interstitialAd: MaxInterstitialAd? = null
    private var interstitialAdListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    init {
        // The listener sends load, show and close events back to the controller, which may call
        // destroyInterstitialAd on this model.
        interstitialAdListener = MaxFunctionality.getInterstitialAdListener(interstitialController)
        revenueListener = MaxFunctionality.getRevenueListener(maxAds)
    }

    fun destroyInterstitialAd() {
        Logger.d("MultiMediation:", "max: interstitial: destroyInterstitialAd")
        try {
            // A null activity makes the !! throw, which sends control to the catch below.
            val context = AdmonMediationSettings.instance.activity
            context!!.runOnUiThread { 
                runDestroyInterstitialAd(this@MaxInterstitialModel)
                }
        } catch (e: Exception) {
            // The fallback runs on the calling thread rather than the UI thread. It detaches both
            // listeners before destroying the ad and clears the reference even if cleanup throws.
            Logger.d("MultiMediation:", "max: interstitial: Error during destroy, forcing cleanup: " + e.message)
            try {
                interstitialAd?.let { ad ->
                    ad.setListener(null)
                    ad.setRevenueListener(null)
                    ad.destroy()
                }
                interstitialAd = null
            } catch (cleanupException: Exception) {
                Logger.d("MultiMediation:", "max: interstitial: Critical cleanup error: " + cleanupException.message)
                interstitialAd = null
            }
        }
    }

    /**
     * Reads the current instance. It is null between a destroy and the UI-thread creation of the
     * next ad.
     */
    val isInterstitialLoaded: Boolean
        get() = interstitialAd?.isReady ?: false

    fun loadInterstitialAd(adUnit: AdUnit, isAmazonEnabled: Boolean): Boolean {
        try {
            // The old instance is torn down before a new one is created, so each model holds at
            // most one MaxInterstitialAd.
            destroyInterstitialAd()
            val context = AdmonMediationSettings.instance.activity
            context!!.runOnUiThread { runLoadInterstitialAd(this, adUnit, isAmazonEnabled) }
            // True means only that the load was posted. Errors inside runLoadInterstitialAd are
            // logged there and do not change this result.
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Readiness is checked on the calling thread. The actual show happens later on the UI thread.
     * Returns false when there is no ad, the ad is not ready, or no activity is set.
     */
    fun showInterstitialAd(): Boolean {
        Logger.d("MultiMediation:", "max: interstitial: gotShowCall to interstitial: " + adUnitName)
        interstitialAd?.let { ad ->
            if (ad.isReady) {
                try {
                    val activity = AdmonMediationSettings.instance.activity
                    if (activity != null) {
                        activity.runOnUiThread ({
                            runShowInterstitialAd(this, activity)
                            } )
                        return true
                    }
                } catch (e: Exception) {
                    Logger.e("MultiMediation:","Exception occurred",e)
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Runs on the UI thread. Removing the listeners before destroy() keeps callbacks from the
         * old ad away from the controller.
         */
        private fun runDestroyInterstitialAd(model: MaxInterstitialModel) {
            model.interstitialAd?.let { ad ->
                // safe teardown
                ad.setListener(null)
                ad.setRevenueListener(null)
                // MAX ad has destroy()
                ad.destroy()
            }
            model.interstitialAd = null
        }

        private fun runLoadInterstitialAd(interstitialModel: MaxInterstitialModel, adUnit: AdUnit, isAmazonEnabled: Boolean) {
            try {
                // The new ad is bound to whichever activity is current when this runnable runs.
                interstitialModel.interstitialAd = MaxInterstitialAd(adUnit.adUnitId, AdmonMediationSettings.instance.activity)
                interstitialModel.interstitialAd!!.setListener(interstitialModel.interstitialAdListener)

                // The floor is sent only when floorType is not "no_floor". For example, a cpmFloor
                // of "1.25" is sent as "1.25". A cpmFloor that fails MediationUtil.isValidString
                // is sent as "0.0".
                var cpmFloor = "0.0"
                val floorType = adUnit.floorType
                if (floorType != "no_floor") {
                    if (MediationUtil.isValidString(adUnit.cpmFloor)) {
                        cpmFloor = adUnit.cpmFloor
                    }
                    Logger.d("MultiMediation:", "max: loadInterstitialAd: assigningFloorValue: $cpmFloor")
                    interstitialModel.interstitialAd?.setExtraParameter("jC7Fp", cpmFloor)
                }
                // Same rule for the ceiling: it is skipped for "no_ceil", and "0.0" replaces a
                // cpmCeil that is not a valid string.
                var ceilFloor = "0.0"
                val ceilingType = adUnit.ceilType
                if (ceilingType != "no_ceil") {
                    if (MediationUtil.isValidString(adUnit.cpmCeil)) {
                        ceilFloor = adUnit.cpmCeil
                    }
                    Logger.d("MultiMediation:", "max: loadInterstitialAd: assigningCeilValue: $ceilFloor")
                    interstitialModel.interstitialAd?.setExtraParameter("mCv4b", ceilFloor)
                }
                // The revenue listener is attached before any load starts, so revenue events from
                // this instance reach maxAds.
                interstitialModel.interstitialAd?.setRevenueListener(interstitialModel.revenueListener)

                // With Amazon enabled, the ad is passed to MaxMediationAPSInterstitials, and
                // loadAd is not called in this branch. Otherwise the ad loads directly.
                if (isAmazonEnabled && interstitialModel.interstitialAd != null) {
                    Logger.d(
                        "MultiMediation:",
                        "max: interstitial: APS enabled, loading APS bids: " + interstitialModel.adUnitName
                    )
                    MaxMediationAPSInterstitials.getInstance().getAmazonVideoInterstitialBids(
                        interstitialModel.interstitialAd!!
                    )
                } else {
                    interstitialModel.interstitialAd?.loadAd()
                }
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        private fun runShowInterstitialAd(interstitialModel: MaxInterstitialModel, activity: Activity) {
            try {
                Logger.d("MultiMediation:", "max: interstitial: showing interstitial ad")
                // Passes the ad unit name as the placement argument of showAd. Exceptions are
                // logged and not reported back to the caller.
                interstitialModel.interstitialAd?.showAd(interstitialModel.adUnitName, activity)
            } catch (e: Exception) {
                Logger.e("MultiMediation:","Exception occurred",e)
            }
        }
    }
}
