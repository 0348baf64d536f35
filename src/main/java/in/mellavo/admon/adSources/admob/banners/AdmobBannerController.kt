/*
 * Keeps one AdmobBannerModel per ad unit name and sends load, show, hide and height calls to it,
 * while passing each ad event callback on to AdmobAds. A banner must be loaded before it can be
 * shown, because a map entry is only created in loadBannerAd and showAd returns false for any name
 * without one. Showing hides every stored banner first, so at most the requested banner is made
 * visible. When the decision maker's banner caching reports isPcbEligible, loading first replaces
 * the unit's ad unit id with a ceiling-specific id taken from AbInfra placement data.
 */
package `in`.mellavo.admon.adSources.admob.banners

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.abInfra.AdUnitPlacementData
import `in`.mellavo.admon.util.Logger

class AdmobBannerController(
    private val admobAds: AdmobAds,
    private val decisionMaker: MultiMediationDecisionMaker
) {

    /**
     * Insertion-ordered map keyed by ad unit name. Entries are added in loadBannerAd and never
     * removed here, so loading the same name again reuses its model.
     */
    private val bannerAds = LinkedHashMap<String, AdmobBannerModel>()

    fun adjustBannerHeight(
        adUnitName: String, userVariant: Int,
        flexiPadding: Double, networkName: String,
        shouldSendTracking: Boolean, isFlutterBanner: Boolean
    ) {
        // A name with no loaded model is ignored without error.
        bannerAds[adUnitName]?.adjustHeight(
            userVariant, flexiPadding, networkName,
            shouldSendTracking, isFlutterBanner
        )
    }

    fun getResponseId(adUnitName: String): String? {
        return ""
    }

    fun hideBannerAd(adUnitName: String): Boolean {
        try {
            // The elvis returns false when no model exists for the name; an exception thrown by
            // the model is logged and also gives false.
            bannerAds[adUnitName]?.hideBannerAd() ?: return false
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    private fun hideAllBannerAdViews() {
        try {
            // One try wraps the whole loop, so an exception from one model stops the loop before
            // the remaining models are hidden, and the exception is only logged.
            for ((_, admobBannerAd) in bannerAds) {
                admobBannerAd.hideBannerAd()
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    fun isAdAvailable(adUnitName: String): Boolean {
        // An unknown name gives false instead of throwing.
        return bannerAds[adUnitName]?.isBannerLoaded() ?: return false
    }
    private fun getUpdatedAdUnitId(adUnit: AdUnit): String {
        return adUnit.adUnitId
    }

    fun loadBannerAd(adUnit: AdUnit): Boolean {
        try {

            if (decisionMaker.bannerController.bannerCaching.isPcbEligible) {
                val updatedAdUnitIdAfterCeil: String = getUpdatedAdUnitIdForCeil(adUnit)
                Logger.d(
                    "MultiMediation:", "flutterBanners: banner: updated " +
                            "adUnitId after Ceil is: " + updatedAdUnitIdAfterCeil
                )
                // The new id is written into the AdUnit object itself, so every later use of that
                // object sees the ceiling id.
                adUnit.setAdUnitId(updatedAdUnitIdAfterCeil)
            }
            // An existing model is reused, so its state carries over between loads; writing it
            // back into the map is a no-op in that case.
            val admobBannerAd =
                bannerAds[adUnit.name] ?: AdmobBannerModel(this, adUnit.name)
            bannerAds[adUnit.name] = admobBannerAd
            return admobBannerAd.loadBannerAd(adUnit)

        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    /**
     * This and the following callbacks pass their arguments unchanged to AdmobAds.
     */
    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(
        adUnitName: String, revenue: Double, adData: AdData,
        precision: MediationConstants.Companion.REVENUE_PRECISION
    ) {
        admobAds.onRevenuePaid(adUnitName, revenue, adData, precision)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d(
                "MultiMediation:", ("flutterBanners: banner: " +
                        "admobBannerController: showAd: " + adUnit.name)
            )
            val admobBannerAd = bannerAds[adUnit.name] ?: return false

            // Everything is hidden before the loaded check, so asking for a banner that has not
            // finished loading leaves all banners hidden and returns false.
            hideAllBannerAdViews()
            if (admobBannerAd.isBannerLoaded()) {
                val showAdStatus = admobBannerAd.showBannerAd()
                Logger.d(
                    "MultiMediation:", ("flutterBanners: " +
                            "banner: admobBannerController: showAdStatus: " +
                            showAdStatus + ", " + adUnit.name)
                )
                return showAdStatus
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "flutterBanners: Exception occurred", e)
        }
        return false
    }


    fun switchAttachedActivity(useFlutterActivity: Boolean): Boolean {
        return AdmobFunctionality.switchSharedBannerContainerAttachedActivity(
            useFlutterActivity
        )
    }

    /* ==== Start caching ===================================================================== */
    private fun getUpdatedAdUnitIdForCeil(adUnit: AdUnit): String {
        // With no placement data for the name, the current id is returned unchanged and setNoCeil
        // is not called.
        return try {
            val adUnitPlacementData: AdUnitPlacementData = AbInfra.getInstance()
                .getPlacementsInfoForAdUnit(adUnit.name) ?: return adUnit.adUnitId

            var adUnitIdToReturn: String
            // The exact string "no_ceil" skips the ceiling lookup entirely.
            if (adUnit.ceilType == "no_ceil") {
                adUnitIdToReturn = adUnitPlacementData.defaultAdUnit
            } else if (adUnitPlacementData.ceilAdUnits.isEmpty()) {
                adUnitIdToReturn = adUnitPlacementData.defaultAdUnit
            } else {
                val cpmCeilDouble = adUnit.cpmCeil.toDoubleOrNull()
                if (cpmCeilDouble == null) {      //  will reach here only if ceilCpm is empty or any other garbage string value
                    adUnitIdToReturn = adUnitPlacementData.defaultAdUnit
                } else {
                    val cpmsGreaterThanCpmCeil: List<Double> =
                        adUnitPlacementData.ceilAdUnits.keys.filter { t ->
                            t > cpmCeilDouble
                        }
                    // Picks the smallest ceiling key strictly above cpmCeil. For keys 1.0, 2.5 and
                    // 4.0, a cpmCeil of "2.0" picks 2.5, and "2.5" picks 4.0 because equal values
                    // are excluded. A cpmCeil of "5" matches nothing, so the fallback below picks
                    // 4.0.
                    var cpmCeilToUseDouble = cpmsGreaterThanCpmCeil.minOrNull()
                    if (cpmCeilToUseDouble == null) {       //  didn't find any cpms greater than Ceil, so use max cpm below it
                        cpmCeilToUseDouble = adUnitPlacementData.ceilAdUnits.keys.maxOrNull()
                    }
                    if (cpmCeilToUseDouble != null) {
                        adUnitIdToReturn =
                            adUnitPlacementData.ceilAdUnits[cpmCeilToUseDouble] ?: adUnitPlacementData.defaultAdUnit
                    } else {
                        adUnitIdToReturn = adUnitPlacementData.defaultAdUnit
                    }
                }
            }
            // Every path that ends at the default id marks the unit as having no ceiling,
            // including a ceiling entry whose id equals the default.
            if (adUnitIdToReturn == adUnitPlacementData.defaultAdUnit){     //banner is finalized with no ceil
                adUnit.setNoCeil()
            }
            adUnitIdToReturn
        } catch (e: java.lang.Exception) {
            Logger.e(
                "MultiMediation:",
                "banner: exception in getUpdatedAdUnitIdForCeil", e
            )
            // On any exception the unit keeps its current id, and setNoCeil is not called.
            adUnit.adUnitId
        }
    }
}
