/*
 * Holds the tunable settings for screen-transition ads and refreshes them from one config string
 * whose slots are separated by ":". Each field starts with a default and keeps it until
 * loadRuntimes reaches that field's slot. loadRuntimes reads the slots in a fixed index order and
 * splits some of them further on "_", "@" or "^". It reports failure by returning false instead of
 * throwing, and callers then read the public vars. toString prints every value, including the two
 * private ones, joined by ":".
 */
package `in`.mellavo.admon.feature.screenTransitionAds

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ScreenTransitionAdsRuntime {

    //runtimes
    //eligible int diff
    var eligibleDiff: List<Int> = listOf(-1, 14)

    //min puzzles needed before ads can start serving
    var minPuzzle: Int = 50

    //frequency of screenTransitionAdunit ads
    var transitionFreqThreshold: Int = 3

    //placement cooldowns
    var screenTransitionAdsCooldown: Int = 180
    /**
     * These five are filled from positions 1 to 5 of the "_"-split slot 3, in the order they are
     * declared here; screenTransitionAdsCooldown takes position 0.
     */
    var appOpenAdsCooldown: Int = 180
    var audioAdsCooldown: Int = -1
    var itAdsCooldown: Int = 120
    var rvAdsCooldown: Int = 60
    var midPuzzleAdsCooldown: Int = -1

    //puzzle gap between 2 inter ad serves
    var puzzleGap: Int = 0

    //max screen transition ads
    var maxScreenTransitionAds = 0

    //destroy constants
    var minAdAvailableBeforeDestroy: Int = 0

    //screens that should be considered for showing pop-up ads
    var popUpConsiderationVals = mutableListOf<String>()

    //transition switches
    var puzzleTransitionSwitch: Boolean = true
    var otherScreensTransitionSwitch: Boolean = false

    //eligible screens data
    var eligibleScreensData: MutableMap<String, Int> = mutableMapOf()
    /**
     * Parses slot 8, whose entries are separated by "^" and written as "name@score". An entry
     * without exactly one "@" or with a non-integer score is dropped instead of failing the load,
     * so "home@3^stats@x^misc" keeps only the "home" entry, with score 3. If two names sanitize to
     * the same key, toMap keeps the later score. The previous map is replaced, not merged.
     */
    private fun loadEligibleScreensData(eligibleScreensRuntimeData: String) {
        eligibleScreensData = eligibleScreensRuntimeData
            .split("^")
            .mapNotNull { keyVal ->
                val keyValSplit = keyVal.split("@")

                if (keyValSplit.size == 2) {
                    val eScreenName =
                        MediationUtil.sanitizeToLowercaseAlphabets(keyValSplit[0])

                    val eScreenScore = keyValSplit[1].toIntOrNull()

                    if (eScreenScore != null) eScreenName to eScreenScore else null
                } else null
            }
            .toMap() as MutableMap<String, Int>
    }

    //itms compare values
    private var itCompareEligibleDiff: List<Int> = listOf(-1, 14)
    var itCompareMultiplier1: Double = 1.5
    var itCompareMultiplier2: Double = 1.2

    //reloadAdUnits
    var reloadAdUnits: MutableList<String> = mutableListOf("AO")

    //Ad unit timer load related runtimes
    var reloadAdUnitCount: Int = 0

    //app open timer related runtimes
    private var appOpenReloadCpmThreshold: Double = 0.0

    //reward flow
    var rewardFlow: Boolean = false
    /**
     * rewardFlow comes from slot 14 and rewardValue from slot 15, which must be an integer.
     */
    var rewardValue: Int = 0

    //splash screen ad requirement
    var splashScreenSwitch = false

    //showCallDelay
    var showCallDelay = 0

    //adUnitsToShow
    var adUnitsToShow = mapOf<String, List<Int>>()

    /**
     * Each field is assigned as soon as its slot parses. A false return can therefore leave
     * earlier fields already overwritten: a failure at slot 9 keeps slots 0 to 8 applied. It
     * returns true only when the code reaches the end of the try block.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        // Rejected input returns false before any field changes.
        if (!MediationUtil.isValidString(runtimeString)) return false

        return try {
            val runtimeParams = runtimeString.split(":")

            // With fewer than 20 slots nothing is changed, and slots past index 19 are never read.
            if (runtimeParams.size < 20) return false

            val eligibleDiffParams = runtimeParams[0].split("_")

            // Only the first two parts are used, so "-1_14_7" gives [-1, 14]; a non-numeric part
            // throws and is caught below.
            if (eligibleDiffParams.size < 2) return false

            eligibleDiff = listOf(eligibleDiffParams[0].toInt(), eligibleDiffParams[1].toInt())

            minPuzzle = runtimeParams[1].toInt()

            transitionFreqThreshold = runtimeParams[2].toInt()

            val cooldownParams = runtimeParams[3].split("_")

            // The order is screen transition, app open, audio, IT, RV, mid-puzzle;
            // "180_180_-1_120_60_-1" reproduces the defaults.
            if (cooldownParams.size < 6) return false

            screenTransitionAdsCooldown = cooldownParams[0].toInt()

            appOpenAdsCooldown = cooldownParams[1].toInt()

            audioAdsCooldown = cooldownParams[2].toInt()

            itAdsCooldown = cooldownParams[3].toInt()

            rvAdsCooldown = cooldownParams[4].toInt()

            midPuzzleAdsCooldown = cooldownParams[5].toInt()

            puzzleGap = runtimeParams[4].toInt()

            maxScreenTransitionAds = runtimeParams[5].toInt()

            // "-1" leaves the previous list in place instead of clearing it.
            if (runtimeParams[6] != "-1") {
                popUpConsiderationVals = runtimeParams[6].
                    split("@").toMutableList()

                // Sanitizes in place by index, so the list keeps its original order.
                for (i in popUpConsiderationVals.indices) {
                    popUpConsiderationVals[i] = MediationUtil.
                    sanitizeToLowercaseAlphabets(popUpConsiderationVals[i])
                }
            }

            val transitionSwitches = runtimeParams[7].split("_")

            if (transitionSwitches.size < 2) return false

            // Any value other than the exact text "1", including "true", counts as off.
            puzzleTransitionSwitch = transitionSwitches[0] == "1"

            otherScreensTransitionSwitch = transitionSwitches[1] == "1"

            // Unlike slots 6 and 18, "-1" here aborts the load, after slots 0 to 7 have already
            // been applied.
            if (runtimeParams[8] == "-1") return false

            loadEligibleScreensData(runtimeParams[8])

            val itCompareEligibleDiffParams = runtimeParams[9].split("_")

            if (itCompareEligibleDiffParams.size < 2) return false

            itCompareEligibleDiff = listOf(itCompareEligibleDiffParams[0].toInt(), itCompareEligibleDiffParams[1].toInt())

            val itCompareMultipliersData = runtimeParams[10].split("_")

            if (itCompareMultipliersData.size < 2) return false

            itCompareMultiplier1 = itCompareMultipliersData[0].toDouble()

            itCompareMultiplier2 = itCompareMultipliersData[1].toDouble()

            // The slot is not validated: an empty slot yields a list holding one empty string.
            reloadAdUnits = runtimeParams[11].split("_").toMutableList()

            reloadAdUnitCount = runtimeParams[12].toInt()

            appOpenReloadCpmThreshold = runtimeParams[13].toDouble()

            // Like the other switches, this is true only for the exact text "1".
            rewardFlow = runtimeParams[14] == "1"

            rewardValue = runtimeParams[15].toInt()

            splashScreenSwitch = runtimeParams[16] == "1"

            showCallDelay = runtimeParams[17].toInt()

            // Entries are separated by "@" and written as "unit_odd_even". "AO_2_3@IT_1" yields
            // {AO=[2, 3]}, and IT is dropped for lacking a third part. "-1" produces an empty map.
            adUnitsToShow = if (runtimeParams[18] != "-1") {
                runtimeParams[18].split("@")
                    .mapNotNull { keyVal ->
                        val keyValSplit = keyVal.split("_")

                        if (keyValSplit.size == 3) {
                            val eAdUnit = keyValSplit[0]

                            val eAdUnitOdd = keyValSplit[1].toIntOrNull()

                            val eAdUnitEven = keyValSplit[2].toIntOrNull()

                            if (eAdUnitOdd != null && eAdUnitEven != null) {
                                eAdUnit to listOf(eAdUnitOdd, eAdUnitEven)
                            } else null
                        } else null

                    }
                    .toMap()
            }
            else mapOf()

            // Unlike the other integer slots, a non-numeric value here falls back to 0 instead of
            // failing the load.
            minAdAvailableBeforeDestroy = runtimeParams[19].toIntOrNull() ?: 0

            // Logging runs only once every slot has parsed; the cooldown, switch and multiplier
            // lines print the raw split strings, not the parsed values.
            Logger.d("Feature:", "sta: runtime: eligibleDiff: $eligibleDiff")

            Logger.d("Feature:", "sta: runtime: minPuzzle: $minPuzzle")

            Logger.d("Feature:", "sta: runtime: transitionFreqThreshold: $transitionFreqThreshold")

            Logger.d("Feature:", "sta: runtime: placement cooldowns: $cooldownParams")

            Logger.d("Feature:", "sta: runtime: puzzleGap: $puzzleGap")

            Logger.d("Feature:", "sta: runtime: maxScreenTransitionAds: $maxScreenTransitionAds")

            Logger.d("Feature:", "sta: runtime: popUpConsiderationVals: $popUpConsiderationVals")

            Logger.d("Feature:", "sta: runtime: transitionSwitches: $transitionSwitches")

            Logger.d("Feature:", "sta: runtime: eligibleScreensData: $eligibleScreensData")

            Logger.d("Feature:", "sta: runtime: itCompareMultipliersData: $itCompareMultipliersData")

            Logger.d("Feature:", "sta: runtime: reloadAdUnits: $reloadAdUnits")

            Logger.d("Feature:", "sta: runtime: reloadAdUnitCount: $reloadAdUnitCount")

            Logger.d("Feature:", "sta: runtime: rewardFlow: $rewardFlow")

            Logger.d("Feature:", "sta: runtime: rewardValue: $rewardValue")

            Logger.d("Feature:", "sta: runtime: splashScreenSwitch: $splashScreenSwitch")

            Logger.d("Feature:", "sta: runtime: showCallDelay: $showCallDelay")

            Logger.d("Feature:", "sta: runtime: adUnitsToShow: $adUnitsToShow")

            Logger.d("Feature:", "sta: runtime: minAdAvailableBeforeDestroy: $minAdAvailableBeforeDestroy")

            true

        } catch (exp: Exception) {
            Logger.e("Feature:", "sta: loadRuntime", exp)
            false
        }
    }

    /**
     * The output follows field order but prints lists and maps in Kotlin's own form and switches
     * as true/false, and it flattens the cooldowns into separate slots. The text therefore differs
     * from the layout loadRuntimes parses.
     */
    override fun toString(): String {
        return StringBuilder()
            .append(eligibleDiff)
            .append(":")
            .append(minPuzzle)
            .append(":")
            .append(transitionFreqThreshold)
            .append(":")
            .append(screenTransitionAdsCooldown)
            .append(":")
            .append(appOpenAdsCooldown)
            .append(":")
            .append(audioAdsCooldown)
            .append(":")
            .append(itAdsCooldown)
            .append(":")
            .append(rvAdsCooldown)
            .append(":")
            .append(midPuzzleAdsCooldown)
            .append(":")
            .append(puzzleGap)
            .append(":")
            .append(maxScreenTransitionAds)
            .append(":")
            .append(popUpConsiderationVals)
            .append(":")
            .append(puzzleTransitionSwitch)
            .append(":")
            .append(otherScreensTransitionSwitch)
            .append(":")
            .append(eligibleScreensData)
            .append(":")
            .append(itCompareEligibleDiff)
            .append(":")
            .append(itCompareMultiplier1)
            .append(":")
            .append(itCompareMultiplier2)
            .append(":")
            .append(reloadAdUnits)
            .append(":")
            .append(reloadAdUnitCount)
            .append(":")
            .append(appOpenReloadCpmThreshold)
            .append(":")
            .append(rewardFlow)
            .append(":")
            .append(rewardValue)
            .append(":")
            .append(splashScreenSwitch)
            .append(":")
            .append(showCallDelay)
            .append(":")
            .append(adUnitsToShow)
            .append(":")
            .append(minAdAvailableBeforeDestroy)
            .toString()
    }
}
