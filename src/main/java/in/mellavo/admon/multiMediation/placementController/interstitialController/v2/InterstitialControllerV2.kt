/*
 * Runs the interstitial placement for multi-mediation: one PlacementController is gated by the
 * decision maker's interstitial ad type controller, and loaded ad units are ranked by cpm to serve
 * show requests. getEligibleAdUnits supplies the candidates to getSortedAdUnitNames. That method
 * keeps only loaded units and orders them by cpm, scaling rewarded units by the cross ad type
 * multiplier. getMaxItPlacementCpm, isAnyAdAvailable and showAnyAdAvailable all read that ranking.
 * The show path tries default AdMob units first when their expected cpm wins, then walks the
 * ranked list, handing each attempt its remaining fallbacks.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger

class InterstitialControllerV2(private val decisionMaker: MultiMediationDecisionMaker) {

    private val interstitialPlacement = PlacementController()
    /**
     * Set only after the placement has been initialized, so repeated initialize calls return
     * early.
     */
    private var isInitialized = false

    fun isFeatureEnabled() = interstitialPlacement.isFeatureEnabled()

    suspend fun initialize() {
        if (isInitialized) {
            return
        }
        Logger.d(
            "MultiMediation:",
            "interstitialController: controller initialize"
        )
        // Returning before the flag is set leaves the controller uninitialized, so a later
        // initialize call checks the ad type again.
        if (!decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            Logger.d(
                "MultiMediation:",
                "interstitialController: IT adType not initialized, aborting IT placement init"
            )
            return
        }

        interstitialPlacement.initialize(
            1,
            InterstitialPlacementRuntimes()
        )
        isInitialized = true
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return interstitialPlacement.canDestroyAdForPlacement(adUnit)
    }

    suspend fun checkAndDestroyAdUnits() {
        interstitialPlacement.checkAndReload()
    }

    fun getCpmComparisonMultiplier(mediationAdType: Int): Double {
        return interstitialPlacement.getCrossAdTypeMultiplier(mediationAdType)
    }


    fun getEligibleAdUnits(): MutableList<String> {
        // With the placement feature off, the only candidate is the ad type controller's default
        // unit name.
        val currentAdUnits = if (isFeatureEnabled()) {
            interstitialPlacement.getAdUnitsToShow().toMutableList()
        } else {
            mutableListOf(decisionMaker.interstitialAdTypeController.defaultAdUnitName)
        }

        //Remove RV PL if RV cpm * multiplier is below IT min floor when IT load is empty
        if (interstitialPlacement.getMinFloorSwitchForRv()) {
            // The rewarded filter applies only while no interstitial unit is loaded.
            if (decisionMaker.interstitialAdTypeController.loadedAdUnitCount == 0) {
                // A floor that fails to parse becomes 0.0, which removes only units whose
                // multiplied cpm is negative.
                val minFloor =
                    decisionMaker.interstitialAdTypeController.cpmFloor.toDoubleOrNull() ?: 0.0
                val crossAdTypeMultiplier = interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
                currentAdUnits.removeAll { adUnitName ->
                    val isRewardedAdUnit = adUnitName.contains("RV")
                    // Names without "RV" are always kept.
                    if (!isRewardedAdUnit) {
                        return@removeAll false
                    }

                    val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                    // Revenue times 1000 is compared as a cpm, and a missing unit or revenue
                    // counts as 0.0. For example, revenue 0.002 gives 2.0; times a multiplier of
                    // 0.8 that is 1.6, which a floor of 2.0 removes.
                    val historicCpm = adUnit?.revenue?.times(1000) ?: 0.0
                    val multipliedCpm = historicCpm * crossAdTypeMultiplier
                    multipliedCpm < minFloor
                }
            }
        }

        return currentAdUnits
    }

    //IT Placement cpm based on multiplier
    fun getMaxItPlacementCpm(): Double {
        // The head of the ranked list is the best loaded unit, so its cpm, scaled by the
        // multiplier if it is rewarded, is the placement maximum.
        val sortedAdUnits = getSortedAdUnitNames()
        if (sortedAdUnits.isEmpty()) {
            return 0.0
        }
        val adUnit = decisionMaker.getAdUnitForAdUnitName(sortedAdUnits[0]) ?: return 0.0
        return if (adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
            adUnit.cpm * interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
        } else {
            adUnit.cpm
        }
    }

    /**
     * Check if any ad unit is loaded for show request
     */
    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger.d(
            "MultiMediation:",
            "interstitialController: loadedAdUnits:${getSortedAdUnitNames()}"
        )
        return getSortedAdUnitNames().isNotEmpty()
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d(
            "MultiMediation:",
            "interstitialController: onAdDisplayed received for $adUnitName"
        )
        // Records "IT" as the screen shown after the app pause.
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("IT")
        AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayed()
    }

    fun onAdHidden(adUnitName: String) {
        // Closing an interstitial stamps the close time and resets the
        // time-since-last-interstitial counter to zero.
        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()
        AdmonMediation.instance.applicationData.timeSinceLastIT = 0L
        AdmonMediation.instance.mediationListeners?.onInterstitialAdHidden()

    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d(
            "MultiMediation:",
            "interstitialController: onAdDisplayFailed received for $adUnitName"
        )
        AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
    }

    fun getSortedAdUnitNames(): List<String> {
        val mmManager = MultiMediationDecisionMaker.instance
        // Names the decision maker doesn't know, and units that are not loaded, are dropped before
        // sorting.
        val loadedAdUnits = getEligibleAdUnits().mapNotNull { key ->
            val unitData = mmManager.getAdUnitForAdUnitName(key)
            if (unitData != null && unitData.loaded) {
                Pair(key, unitData)
            } else {
                null
            }
        }.sortedByDescending { (_, unitData) ->
            val cpm = if (unitData.mediationAdType == MediationConstants.AD_TYPE_REWARDED){
                unitData.cpm * interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
            } else {
                unitData.cpm
            }
            cpm
        }.map { it.first }.toMutableList()
        return loadedAdUnits
    }

    suspend fun showAnyAdAvailable(): Boolean {
        val loadedAdUnits = getSortedAdUnitNames()
        // With nothing loaded in the ranked list, the default AdMob units are not tried either.
        if (loadedAdUnits.isEmpty()) {
            return false
        }
        var showStatus = false

        val admobDefaultLoadedAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()
        Logger.d(
            "MultiMediation:",
            "interstitialController: admobDefaultAdUnits:$admobDefaultLoadedAdUnits"
        )
        // Default AdMob units are shown first when their expected cpm beats the best loaded ad
        val admobDefaultCpm = if (admobDefaultLoadedAdUnits.isNotEmpty()) {

            // The defaults' expected cpm is the historic average times the show multiplier. For
            // example, 2.0 × 1.2 = 2.4 beats a best loaded cpm of 2.2, so the defaults are tried
            // first.
            val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier =
                decisionMaker.interstitialAdTypeController.admobDefaultShowMultiplier
            val highestLoadedAdCpm =
                decisionMaker.getAdUnitForAdUnitName(loadedAdUnits[0])?.let { unitData ->
                    if (unitData.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                        unitData.cpm * interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
                    } else {
                        unitData.cpm
                    }
                } ?: 0.0
            val admobDefaultAdUnitCpm = historicAvg * defaultShowMultiplier

            Logger.d(
                "MultiMediation:",
                "interstitialController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm"
            )

            // A tie also favours the default units.
            if (admobDefaultAdUnitCpm >= highestLoadedAdCpm) {
                var adunitIndex: Int = 0
                for (adUnit in admobDefaultLoadedAdUnits) {
                    // The index is bumped before drop, so the fallbacks are the defaults after
                    // this one followed by the ranked loaded list, minus the current unit. With
                    // defaults [A, B] and loaded [X], showing A passes [B, X].
                    adunitIndex++
                    Logger.d(
                        "MultiMediation:",
                        "interstitialController: sending showCall default: $adUnit"
                    )
                    val loadedPLIds = admobDefaultLoadedAdUnits.drop(adunitIndex)
                    var finalLoadedAdUnits = loadedPLIds + loadedAdUnits
                    finalLoadedAdUnits = finalLoadedAdUnits.filter { adUnitName -> adUnitName != adUnit }
                    // The first successful show ends the loop; otherwise showStatus stays false
                    // for the normal pass below.
                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                        adUnit,
                        1,
                        finalLoadedAdUnits
                    )
                    if (showStatus)
                        break;
                }
            }
            // This expected cpm is kept even when it lost the comparison, and is 0.0 without
            // defaults. The fallback ordering below uses it.
            admobDefaultAdUnitCpm
        } else {
            0.0
        }

        if (!showStatus) {
            var adunitIndex: Int = 0
            val mmManager = MultiMediationDecisionMaker.instance
            // Each ranked unit's cpm is computed the same way as in the sort, with 0.0 for a unit
            // the decision maker can't find.
            val updatedMap = mutableMapOf<String, Double>().apply {
                for (adunit in loadedAdUnits) {
                    val unitData = mmManager.getAdUnitForAdUnitName(adunit)
                    val cpm =
                        if (unitData == null) {
                            0.0
                        } else if (unitData.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                            unitData.cpm * interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
                        } else {
                            unitData.cpm
                        }
                    put(adunit, cpm)
                }
            }
            // Default units take the expected default cpm here, overriding any loaded cpm, so they
            // sort by that value among the fallbacks.
            for (adunit in admobDefaultLoadedAdUnits) {
                updatedMap[adunit] = admobDefaultCpm
            }

            // Default units absent from the ranked list are still offered as fallbacks on every
            // normal attempt.
            val loadedAdsHashSet = loadedAdUnits.toSet()
            val admobUnLoadedAds = admobDefaultLoadedAdUnits.filter { adUnit ->
                !loadedAdsHashSet.contains(adUnit)
            }

            Logger.d(
                "MultiMediation:",
                "interstitialController: sending showCall: $loadedAdUnits"
            )
            for (adUnit in loadedAdUnits) {
                adunitIndex++
                Logger.d(
                    "MultiMediation:",
                    "interstitialController: sending showCall Normal: $adUnit"
                )
                // The fallbacks are the ranked units after this one plus those default units,
                // re-sorted by the cpm map. For example, with loaded [X 3.0, Y 1.0] and default D
                // at 2.0, showing X passes [D, Y].
                val loadedPLIds = loadedAdUnits.drop(adunitIndex)
                var finalLoadedAdUnits = loadedPLIds + admobUnLoadedAds
                finalLoadedAdUnits =
                    finalLoadedAdUnits.sortedByDescending { adUnitName -> updatedMap[adUnitName] ?: 0.0 }

                finalLoadedAdUnits = finalLoadedAdUnits.filter { adUnitName -> adUnitName != adUnit }

                // Units are tried in ranked order until one shows. If every attempt fails, the
                // method returns false.
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(
                    adUnit,
                    1,
                    finalLoadedAdUnits
                )
                if (showStatus)
                    break;
            }
        }

        Logger.d(
            "MultiMediation:",
            "interstitialController: showStatus: $showStatus"
        )

        return showStatus
    }

}
