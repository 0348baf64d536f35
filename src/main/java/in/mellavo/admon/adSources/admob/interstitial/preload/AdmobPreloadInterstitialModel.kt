/*
 * Stands in for an AdMob preload interstitial model. It keeps the load, show, availability, count
 * and destroy calls, but each call only logs a debug message and gives back a negative answer:
 * false, zero, or nothing. No ad is ever requested or shown.
 */
package `in`.mellavo.admon.adSources.admob.interstitial.preload

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

/**
 * Preload interstitial Model is disabled in this SDK build.
 */
class AdmobPreloadInterstitialModel(
    private val preloadInterstitialController: AdmobPreloadInterstitialController,
    private val adUnitName: String
) {
    /**
     * Reports failure right away without using adUnit or preloadAdCount, so callers should treat
     * this source as unable to load.
     */
    fun loadInterstitialAd(adUnit: AdUnit, preloadAdCount: Int): Boolean {
        Logger.d("MultiMediation:", "admob: preload-interstitial: feature disabled - loadInterstitialAd returning false")
        return false
    }

    fun showInterstitialAd(): Boolean {
        Logger.d("MultiMediation:", "admob: preload-interstitial: feature disabled - showInterstitialAd returning false")
        return false
    }

    fun isInterstitialLoaded(): Boolean {
        Logger.d("MultiMediation:", "admob: preload-interstitial: feature disabled - isInterstitialLoaded returning false")
        return false
    }

    /**
     * Gives zero, which matches isInterstitialLoaded and showInterstitialAd always giving false.
     */
    fun getNumAdsAvailable(): Int {
        Logger.d("MultiMediation:", "admob: preload-interstitial: feature disabled - getNumAdsAvailable returning 0")
        return 0
    }

    fun destroyPreloadInterstitialAd() {
        Logger.d("MultiMediation:", "admob: preload-interstitial: feature disabled - destroyPreloadInterstitialAd no-op")
    }
}
