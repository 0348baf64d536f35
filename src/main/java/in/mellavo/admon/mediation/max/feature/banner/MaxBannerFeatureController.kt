/*
 * Fans banner events out to four banner features: config-gated initialization, pause and resume,
 * impression prices, and persistence of the confirmed click state. initialize sets up confirmed
 * click first because the multiple banner gate reads its state. loadData and saveData exchange
 * that state under the same "cc" key.
 */
package `in`.mellavo.admon.mediation.max.feature.banner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.doubleBanners.DoubleBanners
import `in`.mellavo.admon.mediation.max.feature.banner.confirmedClick.ConfirmedClickController
import `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners.MultipleBanner
import `in`.mellavo.admon.mediation.max.feature.banner.priceCeilingBanner.PriceCeilingBanner

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class MaxBannerFeatureController {

    val confirmedClick = ConfirmedClickController()

    // Only initialized when ConfirmedClick is off or its alternate ad unit is inactive
    val multipleBanner = MultipleBanner()

    val priceCeilingBanner = PriceCeilingBanner()

    val doubleBanners = DoubleBanners()

    suspend fun initialize() {
        if (AdmonMediation.getInstance().admonConfig.featureConfirmedClickEnabled()) {
            confirmedClick.initialize()
        }
        // Runs after the confirmed click step so that isFeatureEnabled and isAlternateAdUnitActive
        // reflect its initialization.
        if (AdmonMediation.getInstance().admonConfig.featureMultipleBannerCachingEnabled()) {
            if (confirmedClick.isFeatureEnabled == false || confirmedClick.isAlternateAdUnitActive() == false) {
                multipleBanner.initialize()
            }
        }
        if (AdmonMediation.getInstance().admonConfig.featurePriceCeilingBannerEnabled()) {
            priceCeilingBanner.initialize()
        }
        if (AdmonMediation.getInstance().admonConfig.featureDoubleBannersEnabled()) {
            doubleBanners.initialize()
        }
    }

    fun appPause() {
        // Only price ceiling persists on pause, and appResume has no matching load for it.
        priceCeilingBanner.saveData()
        doubleBanners.onAppPause()
    }

    fun appResume() {
        doubleBanners.onAppResume()
    }

    fun loadData(jsonObject: JsonObject) {
        // jsonPrimitive throws if "cc" holds an object or array. A missing key or a JSON null
        // skips the load.
        if (jsonObject["cc"]?.jsonPrimitive?.contentOrNull != null) {
            confirmedClick.loadData(jsonObject["cc"]?.jsonPrimitive?.contentOrNull)
        }
    }

    fun onBannerImpressionReceived(cpm: Double) {
        priceCeilingBanner.updateBannerImpressionReceived(cpm)
    }

    /**
     * Mutates and returns the caller's map. "cc" is written only while confirmed click is enabled,
     * so any "cc" entry already in data is otherwise left as it is.
     */
    fun saveData(data: MutableMap<String, String>): Map<String, String> {
        if (confirmedClick.isFeatureEnabled) {
            data["cc"] = confirmedClick.saveData()
        }
        return data
    }
}
