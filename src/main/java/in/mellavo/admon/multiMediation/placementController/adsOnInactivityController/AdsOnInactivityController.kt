/*
 * Chooses and shows an ad for the ad-on-inactivity placement from the loaded ad units that this
 * feature allows, plus the interstitial and rewarded AdMob default units. Candidates are ranked by
 * CPM scaled per ad type, and units loaded from networks in the feature's exclude list are
 * dropped; the names of excluded networks are collected in excludedNetworks and passed back to the
 * feature. showAnyAdAvailable first tries the default group with the higher projected value, then
 * the other default group, and then the regular units in order. Each attempt goes through
 * checkAndShowAd, which is also given the remaining candidates ordered by score.
 */
package `in`.mellavo.admon.multiMediation.placementController.adsOnInactivityController

import kotlinx.coroutines.CompletableDeferred
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.showAnyAdAvailableJob
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.Locale

class AdsOnInactivityController(val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Names of excluded loaded networks, joined with "@". Every getEligibleAdUnits call appends to
     * it, so callers reset it to empty after their last call.
     */
    var excludedNetworks = ""

    /**
     * Recomputed on every read from the current eligible list, so each access returns a new list.
     * For example, an app-open unit at CPM 2.0 with an ao multiplier of 1.5 scores 3.0 and sorts
     * ahead of an interstitial at 2.5.
     */
    val sortedAdUnitNames: MutableList<String>
        get() {
            val instance = MultiMediationDecisionMaker.instance
            val aoMultiplier = AdmonMediation.instance.featureController.adsOnInactivity.getAoMultiplier()
            val rvMultiplier = AdmonMediation.instance.featureController.adsOnInactivity.getRvMultiplier()
            // Keep only loaded adUnits, sorted by effective CPM (types 4 and 3 scaled by the ao and rv multipliers)
            return eligibleAdUnits.mapNotNull { name ->
                instance.getAdUnitForAdUnitName(name)?.takeIf { it.loaded }?.let { name to it }
            }.sortedByDescending { (_, adUnit) ->
                when (adUnit.mediationAdType) {
                    MediationConstants.AD_TYPE_APP_OPEN -> adUnit.cpm * aoMultiplier
                    MediationConstants.AD_TYPE_REWARDED -> adUnit.cpm * rvMultiplier
                    else -> adUnit.cpm
                }
            }.map { it.first }.toMutableList()
        }
    val eligibleAdUnits: List<String>
        get() = AdmonMediation.instance.featureController.adsOnInactivity.adsOnInactivityPlacementController.getAdUnitsToShow()

    fun initialize() {
        Logger.d("MultiMediation:", "AdsOnInactivity: initialize")
    }

    /**
     * Runs the same three eligibility filters as showAnyAdAvailable without showing anything. The
     * defaults are copied with toMutableList because getEligibleAdUnits removes entries from the
     * list it receives.
     */
    fun isAnyAdAvailable(): Boolean {
        Logger.d("MultiMediation:", "AdsOnInactivity: loadedAdUnits:" + sortedAdUnitNames)
        var eligibleAdUnits  = getEligibleAdUnits(sortedAdUnitNames)
        var itAdmobDefaultAdUnits  = getEligibleAdUnits(decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits().toMutableList())
        var rvAdmobDefaultAdUnits  = getEligibleAdUnits(decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits().toMutableList())
        excludedNetworks = ""
        return (eligibleAdUnits.isNotEmpty() ||itAdmobDefaultAdUnits.isNotEmpty() || rvAdmobDefaultAdUnits.isNotEmpty())
    }


    /**
     * Shows an ad for placement 10 if one is available and completes the deferred with the result
     * (false on an error), so MultiMediationDecisionMaker.showAnyAdAvailable returns.
     */
    suspend fun showAdsOnInactivityAd(future: CompletableDeferred<Boolean>) {
        decisionMaker.showAnyAdAvailableJob(MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY, future)
    }

    /**
     * Returns true as soon as one checkAndShowAd call reports success. Returns false when no
     * regular or default unit is available, or when every attempt fails.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        var showStatus = false
        // Get eligible AD units for adsOnInactivity using the smarter sorting method
        var adUnitNames = getEligibleAdUnits(sortedAdUnitNames)
        Logger.d("MultiMediation:", "AdsOnInactivity: eligible adUnit names: $adUnitNames")
        
        // Check if we have any eligible adUnits to show
        if (adUnitNames.isEmpty() && decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits().isEmpty() &&
            decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits().isEmpty()) {
            Logger.d("MultiMediation:", "AdsOnInactivity: no eligible adUnits available")
            return false
        }
        // First check for admobDefaultLoadedAdUnits before regular adUnits
        Logger.d("MultiMediation:", "AdsOnInactivity: checking default admob adUnits first")
        var itAdmobDefaultAdUnits  = getEligibleAdUnits(decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits().toMutableList())
        var rvAdmobDefaultAdUnits  = getEligibleAdUnits(decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits().toMutableList())
        excludedNetworks = ""
        Logger.d("MultiMediation:", "AdsOnInactivity: itAdmobDefaultAdUnits: $itAdmobDefaultAdUnits rvAdmobDefaultAdUnits: $rvAdmobDefaultAdUnits")
        // find show multiplier for default admob adUnits
        val itAvgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
        // The projected value of a default interstitial is its historic average CPM times the
        // handler's show multiplier. For example, an average of 1.0 times 1.2 gives 1.2.
        var itMultiplier = itAvgCpm * decisionMaker.interstitialHandler.admobDefaultShowMultiplier
        // This and the rewarded lookup below both read the first entry of adUnitNames. Both
        // thresholds therefore use the CPM of the top-ranked regular unit, or 0.0 when there is
        // none.
        var itLoadedAdUnit = adUnitNames.firstOrNull()?.let { decisionMaker.getAdUnitForAdUnitName(it) }
        var itHighestLoadedCpm = itLoadedAdUnit?.cpm ?: 0.0

        val rvAvgCpm = decisionMaker.rewardedModel.getAvgHistoricCpm()
        // The rewarded value also carries the feature's rv multiplier. With an average of 1.0, a
        // show multiplier of 1.2 and an rv multiplier of 1.5, it is 1.8, which beats 1.2, so
        // rewarded defaults are tried first.
        var rvMultiplier = rvAvgCpm * decisionMaker.interstitialHandler.admobDefaultShowMultiplier * AdmonMediation.instance.featureController.adsOnInactivity.getRvMultiplier()
        var rvLoadedAdUnit = adUnitNames.firstOrNull()?.let { decisionMaker.getAdUnitForAdUnitName(it) }
        var rvHighestLoadedCpm = rvLoadedAdUnit?.cpm ?: 0.0

        if(rvMultiplier > itMultiplier){
            showStatus = showAdmobDefaultAdUnits(rvAdmobDefaultAdUnits, rvMultiplier, rvHighestLoadedCpm, adUnitNames, "REWARDED")
            if(!showStatus){
                showStatus = showAdmobDefaultAdUnits(itAdmobDefaultAdUnits, itMultiplier, itHighestLoadedCpm, adUnitNames, "INTERSTITIAL")
            }
        } else {
            showStatus = showAdmobDefaultAdUnits(itAdmobDefaultAdUnits, itMultiplier, itHighestLoadedCpm, adUnitNames, "INTERSTITIAL")
            if(!showStatus){
                showStatus = showAdmobDefaultAdUnits(rvAdmobDefaultAdUnits, rvMultiplier, rvHighestLoadedCpm, adUnitNames, "REWARDED")
            }
        }

        // If no default AdUnits were shown, try the regular adUnitNames
        if(!showStatus){
            // Compute scores for all ad units for smart comparison
            val instance = MultiMediationDecisionMaker.instance
            val aoMultiplier = AdmonMediation.instance.featureController.adsOnInactivity.getAoMultiplier()
            val rvMultiplierFinal = AdmonMediation.instance.featureController.adsOnInactivity.getRvMultiplier()
            // Scores give the order of fallback candidates passed along with each show call. They
            // use the same per-type scaling as sortedAdUnitNames, and names that no longer resolve
            // to a unit score 0.0.
            val adUnitNameToScore = mutableMapOf<String, Double>()
            for (name in adUnitNames) {
                val adUnit = instance.getAdUnitForAdUnitName(name)
                adUnitNameToScore[name] = if (adUnit != null) {
                    when (adUnit.mediationAdType) {
                        MediationConstants.AD_TYPE_REWARDED -> adUnit.cpm * rvMultiplierFinal
                        MediationConstants.AD_TYPE_APP_OPEN -> adUnit.cpm * aoMultiplier
                        else -> adUnit.cpm
                    }
                } else {
                    0.0
                }
            }
            // Add admob defaults (already have computed values)
            for (name in itAdmobDefaultAdUnits) adUnitNameToScore[name] = itMultiplier
            for (name in rvAdmobDefaultAdUnits) adUnitNameToScore[name] = rvMultiplier
            // Determine which adUnits/defaults haven't been tried yet
            val triedNames = adUnitNames.toSet()
            // Defaults that already appear among the regular names are left out, so no name is
            // offered twice.
            val remainingAdmobDefaults = (itAdmobDefaultAdUnits + rvAdmobDefaultAdUnits).filter { it !in triedNames }
            Logger.d("MultiMediation:", "AdsOnInactivity: trying adUnits: $adUnitNames, admobDefaults for notShown: $remainingAdmobDefaults")
            // Example: with regular units A (3.0) and B (1.0) and a remaining default D (2.0),
            // trying A passes [D, B], and trying B passes [D].
            for ((index, adUnitName) in adUnitNames.withIndex()) {
                Logger.d("MultiMediation:", "AdsOnInactivity: sending showCall adUnit: $adUnitName")
                // Combine remaining adUnits and remaining admob defaults, sort by score (highest first)
                val combined = (adUnitNames.drop(index + 1) + remainingAdmobDefaults)
                    .sortedByDescending { adUnitNameToScore[it] ?: 0.0 }
                var otherAdUnits = combined.filter { it != adUnitName }
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                    adUnitName, MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY, otherAdUnits
                )
                Logger.d("MultiMediation:", "AdsOnInactivity: adUnit $adUnitName show result: $showStatus")
                if (showStatus) break
            }
        }
        Logger.d("MultiMediation:", "AdsOnInactivity: final showStatus: $showStatus")
        return showStatus
    }

    /**
     * Mutates and returns the same list it is given. The network check lowercases with Locale.ROOT
     * and sanitizes before matching, but records the raw loadedNetwork name. A network found on
     * two units is appended twice.
     */
    private fun getEligibleAdUnits(adUnitNames: MutableList<String>): MutableList<String> {
        var excluded = AdmonMediation.instance.featureController.adsOnInactivity.getExcludeNetworks()
        for (name in adUnitNames) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(name)
            if (adUnit != null && adUnit.loaded) {
                if (excluded.contains(MediationUtil.sanitizeData(adUnit.loadedNetwork.lowercase(Locale.ROOT)))) {
                    if(excludedNetworks.isNotEmpty()) excludedNetworks += "@"
                    excludedNetworks += adUnit.loadedNetwork
                }
            }
        }
        // Publishes the accumulated string on every call. Before any reset, the value therefore
        // includes networks found by earlier calls in the same pass.
        AdmonMediation.instance.featureController.adsOnInactivity.setExcludedNetworks(excludedNetworks)
        // Drop adUnits that are missing, not loaded or loaded from an excluded network
        adUnitNames.removeAll { name ->
            val adUnit = decisionMaker.getAdUnitForAdUnitName(name)
            if (adUnit != null && adUnit.loaded &&
                !excluded.contains(MediationUtil.sanitizeData(adUnit.loadedNetwork.lowercase(Locale.ROOT)))) false
            else true
        }
        return adUnitNames
    }

    /**
     * Returns false without showing when the list is empty, when the feature disallows this ad
     * type for the placement, or when the projected value is below the threshold.
     */
    fun showAdmobDefaultAdUnits(
        admobDefaultAdUnit: MutableList<String>,
        showMultiplier: Double,
        highestLoadedCpm: Double,
        normalAdUnitNames: MutableList<String>,
        adType: String
    ): Boolean {
        var showStatus = false
        if (admobDefaultAdUnit.isEmpty()) return showStatus
        // Check cross-ad-type eligibility for adsOnInactivity
        val crossAdTypeEligible = AdmonMediation.instance.featureController.adsOnInactivity.adsOnInactivityPlacementController.getCrossAdTypeEligibility(adType)
        if(!crossAdTypeEligible){
            return false
        }
        Logger.d("MultiMediation:", "AdsOnInactivity: admobDefaultAdUnit: $admobDefaultAdUnit, showMultiplier: $showMultiplier, highestLoadedCpm: $highestLoadedCpm")
        // Check if showMultiplier is higher than highestLoadedCpm
        if (showMultiplier >= highestLoadedCpm) {
            for ((index, adUnitName) in admobDefaultAdUnit.withIndex()) {
                Logger.d("MultiMediation:", "AdsOnInactivity: sending showCall default adUnit: $adUnitName")
                // The candidates passed along are the later defaults followed by the regular
                // units, with the current name removed.
                val defaultOtherAdUnits = admobDefaultAdUnit.drop(index + 1) + normalAdUnitNames
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                    adUnitName, MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY, defaultOtherAdUnits.filter { it != adUnitName }
                )
                Logger.d("MultiMediation:", "AdsOnInactivity: default adUnit $adUnitName show result: $showStatus")
                if (showStatus) break
            }
        } else {
            Logger.d("MultiMediation:", "AdsOnInactivity: default multiplier check failed, will try normal flow")
        }
        return showStatus
    }

    /**
     * Marks the screen shown after app pause as "ad_on_inactivity", then notifies the listener if
     * one is set.
     */
    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "AdsOnInactivity: onAdDisplayedLogic called for placement: $adUnitName")
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("ad_on_inactivity")
        AdmonMediation.instance.mediationListeners?.onAdOnInactivityDisplayed()
    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("MultiMediation:", "AdsOnInactivity: onAdDisplayFailedLogic called for placement: $adUnitName, error: $error")
        // The feature is told about the failure before the listener, which only runs when
        // mediationListeners is not null.
        AdmonMediation.instance.featureController.adsOnInactivity.onAdDisplayFailed()
        AdmonMediation.instance.mediationListeners?.onAdOnInactivityDisplayFailed(error)
    }

    fun onAdHidden(adUnitName: String) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdHiddenLogic called for placement: $adUnitName")
        // The feature's hidden handler runs before the optional listener callback.
        AdmonMediation.instance.featureController.adsOnInactivity.onAdHidden()
        AdmonMediation.instance.mediationListeners?.onAdOnInactivityHidden()
    }
}
