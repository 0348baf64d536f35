/*
 * Routes AdMob interstitial load, show and availability requests for named ad units to one of two
 * per-unit handlers, chosen each time by admobAds.isPreloadAdUnit: a preload controller or a
 * regular interstitial model. Handlers are created on first load and cached by unit name in two
 * maps, so show and availability checks find nothing until a load has run for that name. The
 * handlers call back into this controller with lifecycle events, which it forwards unchanged to
 * admobAds. Closing any ad also starts the first load of every preload controller that has not yet
 * sent one.
 */
package `in`.mellavo.admon.adSources.admob.interstitial

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.interstitial.preload.AdmobPreloadInterstitialController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

class AdmobInterstitialController(private val admobAds: AdmobAds) {

    /**
     * Keyed by ad unit name; this class never removes entries, so one handler per name is reused
     * across loads.
     */
    private val interstitialAds : MutableMap<String, AdmobInterstitialModel> = mutableMapOf()
    private val preloadInterstitialAds : MutableMap<String, AdmobPreloadInterstitialController> = mutableMapOf()

    /**
     * Reads only the regular model map, so a unit served through its preload controller yields
     * null unless a regular model also exists for that name.
     */
    fun getResponseId(adUnitName: String): String? {
        return interstitialAds[adUnitName]?.getResponseId()
    }

    /**
     * For a preload unit only the preload controller is checked, and a missing handler counts as
     * not available.
     */
    fun isAdAvailable(adUnitName: String): Boolean {
        if(admobAds.isPreloadAdUnit(adUnitName)){
            return preloadInterstitialAds[adUnitName]?.isInterstitialLoaded() == true
        }else{
            return interstitialAds[adUnitName]?.isInterstitialLoaded() == true
        }
    }

    fun loadInterstitialAd(adUnit: AdUnit, requestReason : String): Boolean {
        Logger.d(
            "MultiMediation:",
            "admob: interstitial: sending load call: ${adUnit.name}"
        )
        try {
            if( admobAds.isPreloadAdUnit(adUnit.name)){
                val preloadInterstitialController =
                    preloadInterstitialAds[adUnit.name] ?: AdmobPreloadInterstitialController(this, adUnit.name)
                preloadInterstitialAds[adUnit.name] = preloadInterstitialController
                // Preload loading runs on the default executor, so true here means only that the
                // load was dispatched, and errors inside it are not caught by this try.
                ExecutorUtil.launchDefault({
                    preloadInterstitialController.loadInterstitialAd(requestReason)
                })
            } else {
                val interstitialModel = interstitialAds[adUnit.name] ?: AdmobInterstitialModel(this, adUnit.name)
                interstitialAds[adUnit.name] = interstitialModel
                // Regular loads run on the calling thread, so an exception thrown here makes the
                // method return false.
                interstitialModel.loadInterstitialAd(adUnit)
            }
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
        // Scans every cached preload controller, not just the one for adUnitName, and launches
        // each pending first load asynchronously with the reason initial_request.
        for(preloadInterstitialControllerName in preloadInterstitialAds.keys){
            val preloadInterstitialController =  preloadInterstitialAds[preloadInterstitialControllerName]
            if(preloadInterstitialController!= null && !preloadInterstitialController.initialLoadRequestSent){
                ExecutorUtil.launchDefault({
                    preloadInterstitialController.loadInterstitialAd("initial_request")
                })
            }
        }
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName,errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName,errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("MultiMediation:", "admobInterController: interstitial: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData, adRevenuePrecision: MediationConstants.Companion.REVENUE_PRECISION) {
        admobAds.onRevenuePaid(adUnitName,revenue,adData,adRevenuePrecision)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        Logger.d(
            "MultiMediation:",
            "admob: interstitialController: showAd: ${adUnit.name}"
        )
        try {
            if( admobAds.isPreloadAdUnit(adUnit.name)){
                // With no preload controller cached, the method returns false at once without
                // trying the regular model.
                val preloadInterstitialController = preloadInterstitialAds[adUnit.name] ?: return false
                if (preloadInterstitialController.isInterstitialLoaded()) {
                    Logger.d(
                        "MultiMediation:",
                        "admob: interstitialController: sending show call to interstitialModel"
                    )
                    val isShowed = preloadInterstitialController.showAd()
                    Logger.d(
                        "MultiMediation:",
                        "admob: interstitialController: showAd: $isShowed, ${adUnit.name}"
                    )
                    return isShowed
                }
            }
            // A preload unit that is not loaded yet falls back to the regular interstitial model
            val interstitialModel = interstitialAds[adUnit.name] ?: return false
            if (interstitialModel.isInterstitialLoaded()) {
                Logger.d(
                    "MultiMediation:",
                    "admob: interstitialController: sending show call to interstitialModel"
                )
                val isShowed = interstitialModel.showInterstitialAd()
                Logger.d(
                    "MultiMediation:",
                    "admob: interstitialController: showAd: $isShowed, ${adUnit.name}"
                )
                return isShowed
            }
        }catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }
}
