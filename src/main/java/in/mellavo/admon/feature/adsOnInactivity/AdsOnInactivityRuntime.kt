/*
 * Turns a colon-separated remote config string into ad-on-inactivity placement settings, held in
 * public fields whose initial values serve as defaults. loadRuntime gets one of two config sets
 * through getRuntimeData and parses sixteen positional entries into the fields and the inherited
 * _adTypesToShow and _minAdAvailableBeforeDestroy. It then rewrites excludeNetworks through
 * updateExcludeNetworks. updateEligibleAdUnits is a separate one-time step that maps configured ad
 * unit names to placement names.
 */
package `in`.mellavo.admon.feature.adsOnInactivity

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AdsOnInactivityRuntime: PlacementRuntime(MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY) {
    /**
     * Lets updateEligibleAdUnits map names at most once per instance; loadRuntime never resets it.
     */
    var isEligibleAdUnitsUpdated = false
    var payerMinDiff = listOf(-1,14)
    var minPuzzle = 50
    var inactivityTime = 90
    var screenGap = 0
    var dailyCap = 1000
    var toasterTime = 3
    var timeBetweenAds = listOf(Pair(30,2), Pair(15,-1))
    var forceCloseTime = listOf(30, 45)
    var excludeNetworks = listOf("-1")
    var eligibleAdUnits = mutableListOf<String>()
    var appOpenMultiplier = 1.0
    var rvMultiplier = 0.6
    var viMultiplier = 1.0
    var uiSwitch = 1

    // Replaces the configured abbreviations with the full network names they stand for
    private fun updateExcludeNetworks() {
        // The result follows the key order of NETWORK_NAMES_ABBREVIATIONS, and configured entries
        // that match no value are dropped.
        val enabledAbbreviated = ArrayList<String>()
        for (sdk in MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keys) {
            if (this.excludeNetworks.contains(MediationConstants.NETWORK_NAMES_ABBREVIATIONS[sdk])) {
                enabledAbbreviated.add(sdk)
            }
        }
        this.excludeNetworks = enabledAbbreviated
    }

    fun getRuntimeData(): String? {
        val runtimeData01 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_ad_on_inactivity_set1")
        val runtimeData02 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_ad_on_inactivity_set2")
        // Both sets must be valid strings even though only one is returned; otherwise nothing
        // loads.
        if (!MediationUtil.isValidString(runtimeData01) || !MediationUtil.isValidString(runtimeData02)) return null

        val experiment = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_ad_on_inactivity")
        // Only variants 1 and 2 select a set; any other variant yields null, so loadRuntime
        // returns false.
        when(experiment ) {
            1 -> return runtimeData01
            2 -> return runtimeData02
        }
        return null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        if (!MediationUtil.isValidString(runtimeData)) {
            Logger.d("Feature:", "AdsOnInactivity: loadRuntime: invalid runtimeData")
            return false
        }
        Logger.d("Feature:",  "AdsOnInactivity: loadRuntime: runtimeData - $runtimeData")

        try {
            // Each position feeds a fixed field, so reordering the config shifts every value.
            val runtimeList = runtimeData?.split(":") ?: emptyList()
            // With fewer than 16 entries it fails before any field changes; entries past index 15
            // are ignored.
            if (runtimeList.size < 16) return false

            // A non-numeric value throws NumberFormatException, caught below so loadRuntime
            // returns false.
            this.payerMinDiff = runtimeList[0].split("_").map { it.toInt() }
            this.minPuzzle = runtimeList[1].toInt()
            this.inactivityTime = runtimeList[2].toInt()
            this.screenGap = runtimeList[3].toInt()
            this.dailyCap = runtimeList[4].toInt()
            this.toasterTime = runtimeList[5].toInt()
            // Groups split on "@", members on "_": "30_2@15_-1" gives [(30, 2), (15, -1)]; a group
            // without "_" throws IndexOutOfBoundsException, also caught.
            this.timeBetweenAds = runtimeList[6].split("@").map {
                val parts = it.split("_")
                Pair(parts[0].toInt(), parts[1].toInt())
            }
            this.forceCloseTime = runtimeList[7].split("_").map { it.toInt() }
            this.excludeNetworks = runtimeList[8].split("@")
            this.eligibleAdUnits = runtimeList[9].split("_").toMutableList()
            this.appOpenMultiplier = runtimeList[10].toDouble()
            this.rvMultiplier = runtimeList[11].toDouble()
            this.viMultiplier = runtimeList[12].toDouble()
            this.uiSwitch = runtimeList[13].toInt()
            // Each "@" group is key_n_m: "A_1_2@B_3_4" gives {A=[1, 2], B=[3, 4]}; a repeated key
            // keeps its last group.
            val adTypesToShow = runtimeList[14].split("@").associate {
                val parts = it.split("_")
                Pair(parts[0], listOf(parts[1].toInt(), parts[2].toInt()))
            }
            _adTypesToShow = adTypesToShow
            _minAdAvailableBeforeDestroy = runtimeList[15].toInt()
            // Must run after entry 8 is assigned, since it rewrites excludeNetworks from those raw
            // values.
            updateExcludeNetworks()

            Logger.d("Feature:", "AdsOnInactivity: payerMinDiff: $payerMinDiff")
            Logger.d("Feature:", "AdsOnInactivity: minPuzzle: $minPuzzle")
            Logger.d("Feature:", "AdsOnInactivity: inactivityTime: $inactivityTime")
            Logger.d("Feature:", "AdsOnInactivity: screenGap: $screenGap")
            Logger.d("Feature:", "AdsOnInactivity: dailyCap: $dailyCap")
            Logger.d("Feature:", "AdsOnInactivity: toasterTime: $toasterTime")
            Logger.d("Feature:", "AdsOnInactivity: timeBetweenAds: $timeBetweenAds")
            Logger.d("Feature:", "AdsOnInactivity: forceCloseTime: $forceCloseTime")
            Logger.d("Feature:", "AdsOnInactivity: excludeNetworks: $excludeNetworks")
            Logger.d("Feature:", "AdsOnInactivity: eligibleAdUnits: $eligibleAdUnits")
            Logger.d("Feature:", "AdsOnInactivity: appOpenMultiplier: $appOpenMultiplier")
            Logger.d("Feature:", "AdsOnInactivity: rvMultiplier: $rvMultiplier")
            Logger.d("Feature:", "AdsOnInactivity: viMultiplier: $viMultiplier")
            Logger.d("Feature:", "AdsOnInactivity: uiSwitch: $uiSwitch")
            Logger.d("Feature:", "AdsOnInactivity: adTypesToShow: $_adTypesToShow")
            Logger.d("Feature:", "AdsOnInactivity: minAdAvailableBeforeDestroy: $_minAdAvailableBeforeDestroy")
        } catch (e : Exception) {
            Logger.e("Feature:", "AdsOnInactivity: Could not parse runtime", e)
            return false
        }

        // Reached only when every entry parsed, so _runtimeId is set only on success.
        _runtimeId = 1
        return true
    }

    override fun toString(): String {
        return "${payerMinDiff}:${minPuzzle}:${inactivityTime}:${screenGap}:${dailyCap}:${toasterTime}:${timeBetweenAds}:${forceCloseTime}:${excludeNetworks}:${eligibleAdUnits}:${appOpenMultiplier}:${rvMultiplier}:${viMultiplier}:${uiSwitch}"
    }

    /**
     * Once the flag is set, later calls return at once, so units replaced by a later loadRuntime
     * keep their configured names.
     */
    fun updateEligibleAdUnits() {
        if (isEligibleAdUnitsUpdated) return
        for ((i, adUnit) in eligibleAdUnits.withIndex()) {
            val adUnitName = AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.getPlacementNameForRuntimeName(adUnit)
            // A null anywhere in the lookup chain leaves that entry as configured; entries are
            // replaced in place by index.
            if (adUnitName != null) eligibleAdUnits[i] = adUnitName
        }
        isEligibleAdUnitsUpdated = true
    }
}
