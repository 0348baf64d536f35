/*
 * Keeps one MaxInterstitialModel per ad unit name, creating it on the first load and reusing it
 * for later loads. loadInterstitialAd reports the load to ExternalCustomAdapterController and then
 * hands off to the model. The model's listener sends SDK events back through the on* methods,
 * which forward them to MaxAds. Close, display-failure and load-failure events first tear down the
 * model's ad, so isAdAvailable reports false once that teardown has run. showAd goes ahead only
 * when a model exists and its ad reports ready.
 */
package `in`.mellavo.admon.adSources.max.interstitial

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxInterstitialController(private val maxAds: MaxAds) {
    /**
     * Keyed by AdUnit.name. Entries are added in loadInterstitialAd and never removed here, so a
     * name keeps the same model across reloads and teardowns.
     */
    private val interstitialAds = mutableMapOf<String, MaxInterstitialModel>()

    /**
     * Exceptions are logged and swallowed so that the callers below still forward the event to
     * maxAds. A name with no model only logs.
     */
    private fun destroyInterstitialAd(adUnitName: String) {
        try {
            val interstitialModel = interstitialAds[adUnitName]
            interstitialModel?.destroyInterstitialAd()
            Logger.d(
                "MultiMediation:",
                "max: interstitialController: destroyed interstitial ad: $adUnitName"
            )
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "interstitial: max",
                e
            )
        }
    }

    /**
     * Returns false when no model exists yet, or when the model's ad is null or not ready, for
     * example while it is still loading.
     */
    fun isAdAvailable(adUnitName: String): Boolean {
        return interstitialAds[adUnitName]?.isInterstitialLoaded ?: false
    }

    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d(
                "MultiMediation:",
                "max: interstitialController: sending load call: " + adUnit.name
            )
            // Reusing the existing model keeps the listeners it built in its constructor.
            var interstitialModel = interstitialAds[adUnit.name]
            if (interstitialModel == null) {
                interstitialModel = MaxInterstitialModel(this, maxAds, adUnit.name)
            }
            interstitialAds[adUnit.name] = interstitialModel

            val checkExternalAdAdapter = ExternalCustomAdapterController.getInstance()
            // Notifies the external adapter controller before the load starts, even if the load
            // later throws.
            checkExternalAdAdapter.processLoadAdEvent(
                adUnit.adUnitId,
                1
            )

            // A true result only means the load was handed to the UI thread. The loaded state
            // arrives later through onAdLoaded or onAdFailedToLoad.
            return interstitialModel.loadInterstitialAd(
                adUnit,
                MaxMediationAPS.getInstance().isAmazonVIAdsEnabled()
            ) // Load New Ad
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "Exception occurred",
                e
            )
            // Any exception above, including one from the adapter notification, gives false.
            return false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        // Tearing down first means a closed ad cannot be reported as available or shown again.
        destroyInterstitialAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyInterstitialAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("MultiMediation:", "admobInterController: interstitial: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }


    /**
     * Returns true only when the model accepted the show call. The outcome on screen is reported
     * through the callbacks above.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d(
                "MultiMediation:",
                "max: interstitialController: showAd: " + adUnit.name
            )
            // No model means no load has ever been requested for this name.
            val interstitialModel = interstitialAds[adUnit.name] ?: return false
            if (!interstitialModel.isInterstitialLoaded) {
                return false
            }
            Logger.d(
                "MultiMediation:",
                "max: interstitialController: sending show call to interstitialModel"
            )
            val success: Boolean = interstitialModel.showInterstitialAd()
            Logger.d(
                "MultiMediation:",
                "max: interstitialController: showAd: " + success + ", " + adUnit.name
            )
            return success
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "Exception occurred",
                e
            )
        }
        return false
    }

}
