/*
 * Holds at most one MaxAppOpenAd for one ad unit name and drives it on the UI thread of the
 * activity from AdmonMediationSettings. Each load destroys the current ad, then creates a new one
 * and attaches the shared listener and revenue listener before loading. Readiness is read from the
 * ad's isReady flag, and show is only posted when that flag is true. SDK results come back through
 * the listeners to the controller and MaxAds, not through return values.
 */
package `in`.mellavo.admon.adSources.max.appOpen

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAppOpenAd
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import java.util.Objects

class MaxAppOpenModel(private val appOpenController: MaxAppOpenController, private val maxAds: MaxAds, private val adUnitName:String) {
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Built once per model and attached to every new ad, so all reloads report to the same
     * controller and MaxAds.
     */
    private var appOpenAdListener: MaxAdListener? = MaxFunctionality.getAppOpenAdListener(appOpenController)
    private var revenueListener: MaxAdRevenueListener? = MaxFunctionality.getRevenueListener(maxAds)
    /**
     * Listeners are cleared before destroy so the old ad cannot fire callbacks. A null activity
     * makes the !! throw, which falls through to the cleanup in the catch.
     */
    fun destroyAppOpenAd(){
        Logger.d("MultiMediation:", "max: appOpen: destroyAppOpenAd")
        try {
            val activity = AdmonMediationSettings.instance.activity
            activity!!.runOnUiThread {
                appOpenAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                appOpenAd = null
            }
        } catch (e: Exception) {
            Logger.d("MultiMediation:", "max: appOpen: Error during destroy, forcing cleanup: " + e.message)
            // This fallback runs on the calling thread rather than the UI thread.
            try {
                appOpenAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                appOpenAd = null
            } catch (e1: Exception) {
                Logger.d("MultiMediation:", "max: appOpen: Critical cleanup error: " + e1.message)
                // Clears the reference even when destroy itself throws.
                appOpenAd = null
            }
        }
    }

    fun isAppOpenLoaded(): Boolean {
        // A null ad counts as not loaded.
        return appOpenAd?.isReady == true
    }

    fun loadAppOpenAd(adUnit: AdUnit): Boolean {
        try {
            // Both this destroy and the load below go through runOnUiThread, which either runs
            // immediately or posts in order. The old ad is therefore gone before the new one is
            // created.
            destroyAppOpenAd()
            val activity = AdmonMediationSettings.instance.activity
            activity!!.runOnUiThread { runLoadAppOpenAd(this, adUnit) }
            // True means the load was queued. Errors inside runLoadAppOpenAd are only logged.
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }
    private fun runLoadAppOpenAd(model:MaxAppOpenModel, unit: AdUnit) {
        try {
            // requireNonNull throws if the activity was cleared between posting and running. The
            // catch below absorbs that.
            model.appOpenAd = MaxAppOpenAd(unit.adUnitId, Objects.requireNonNull(AdmonMediationSettings.instance.activity))
            model.appOpenAd?.setListener(model.appOpenAdListener)
            model.appOpenAd?.setRevenueListener(model.revenueListener)
            // Listeners are attached before loadAd so no load callback is missed.
            model.appOpenAd?.loadAd()
        } catch (e:Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    fun showAppOpenAd(): Boolean {
        Logger.d("MultiMediation:", "max: appOpen: gotShowCall to appOpen: " + adUnitName)
        // Readiness is checked on the calling thread, before posting to the UI thread.
        if (appOpenAd?.isReady == true) {
            try {
                val activity = AdmonMediationSettings.instance.activity
                if (activity != null) {
                    activity.runOnUiThread {
                        try {
                            Logger.d("MultiMediation:", "max: appOpen: showing app open ad")
                            appOpenAd?.let {
                                // The ad unit name is passed to showAd as its string argument.
                                it.showAd(adUnitName)
                            }
                        } catch (e: Exception) {
                            Logger.e("MultiMediation:", "Exception occurred", e)
                        }
                    }
                    // Returned once the show is posted, before it runs. Display problems surface
                    // through the listener instead.
                    return true
                }
            } catch (e2: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e2)
            }
        }
        return false
    }
}
