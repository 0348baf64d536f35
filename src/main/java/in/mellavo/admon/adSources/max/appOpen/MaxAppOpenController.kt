/*
 * Keeps one MaxAppOpenModel per ad unit name and routes load, show and ad callbacks between it and
 * MaxAds. A model is created on the first load for a name and reused for later loads of that name.
 * Load failure, display failure and close each destroy the held ad before MaxAds hears about it,
 * so the next load starts from a fresh ad object. Showing only works after a load for the same
 * name has produced a ready ad.
 */
package `in`.mellavo.admon.adSources.max.appOpen

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import java.util.LinkedHashMap

class MaxAppOpenController(private val maxAds: MaxAds) {
    /**
     * Keyed by ad unit name. Entries are never removed here; only the ad inside a model is
     * destroyed.
     */
    private val appOpenAds: MutableMap<String, MaxAppOpenModel> = LinkedHashMap()

    /**
     * A name with no model is a no-op. Errors are logged and swallowed so the forwarding callbacks
     * still reach maxAds.
     */
    private fun destroyAppOpenAd(adUnitName: String) {
        try {
            appOpenAds[adUnitName]?.destroyAppOpenAd()
            Logger.d("MultiMediation:", "max: appOpenController: destroyed appOpen ad: $adUnitName")
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "appOpen: max", e)
        }
    }

    /**
     * False both when no model exists for the name and when its ad is not ready.
     */
    fun isAdAvailable(adUnitName: String) = appOpenAds[adUnitName]?.isAppOpenLoaded() ?: false

    fun loadAppOpenAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d("MultiMediation:", "max: appOpenController: sending load call: " + adUnit.name)
            // Reusing the model keeps its listeners, which are built once per model.
            val appOpenModel = appOpenAds[adUnit.name] ?: MaxAppOpenModel(this, maxAds, adUnit.name)
            appOpenAds[adUnit.name] = appOpenModel
            // The result only says the load was dispatched. Actual success arrives later through
            // onAdLoaded.
            appOpenModel.loadAppOpenAd(adUnit)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        // The ad is torn down before MaxAds is told, so a reload triggered from that callback
        // finds no stale ad.
        destroyAppOpenAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyAppOpenAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyAppOpenAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("MultiMediation:", "maxAppOpenController: appOpen: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("MultiMediation:", "max: appOpenController: showAd: " + adUnit.name)
            // An unknown name returns false straight away.
            val appOpenModel = appOpenAds[adUnit.name] ?: return false
            if (appOpenModel.isAppOpenLoaded()) {
                Logger.d("MultiMediation:", "max: appOpenController: sending show call to appOpenModel")
                val showAd = appOpenModel.showAppOpenAd()
                Logger.d("MultiMediation:", "max: appOpenController: showAd: $showAd, ${adUnit.name}")
                return showAd
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        // Reached when the ad is not ready or an exception was caught.
        return false
    }
}
