/*
 * Parses a colon-separated remote config string into the settings for back-to-back ads on one game
 * placement, either interstitial or rewarded. loadRuntimes checks the string and picks the
 * interstitial or rewarded parser by placement. Each parser fills the public fields below and the
 * inherited _adTypesToShow, _minAdAvailableBeforeDestroy and _runtimeId. It returns true only when
 * every field parsed. getRuntimeKey separately maps a placement and the "admon_b2b_ads" experiment
 * variant to the config key whose value should be passed in. toString joins the parsed fields back
 * into a colon-separated line.
 */
package `in`.mellavo.admon.feature.backToBackAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class BackToBackAdsRuntime(gamePlacement: Int): PlacementRuntime(gamePlacement) {

    /**
     * Taken from a payer/non-payer pair, as is minImps. minImps and rvMultiplier are set only by
     * the interstitial parser, so a rewarded load leaves them at whatever they held before.
     */
    var minDiff: Int? = null
    var minImps: Int? = null
    /**
     * Holds only non-empty entries, since both parsers filter out blanks. An empty result makes
     * the load fail.
     */
    var eligibleAdUnits: List<String> = listOf<String>()
    var rvMultiplier: Double? = null
    /**
     * Split on "@" without filtering, so an empty config field yields a list with one empty string
     * rather than an empty list. The same holds for excludeNetworks.
     */
    var priorityNetworks: List<String>? = null
    var excludeNetworks: List<String>? = null
    var minAdsLoaded: Int? = null
    var frequencyGap: Int? = null
    var availableCpmThreshold: Double? = null
    var marginalCpmThreshold: Double? = null
    /**
     * These three flags are true only when the trimmed config field is exactly "1". Any other text
     * gives false.
     */
    var triggerLogicChange: Boolean? = null
    var availableLogicChange: Boolean? = null
    var priorityLogicChange: Boolean? = null

    // Runtime keys per game placement, indexed by experiment variant (1..3)
    private val runtimeMap = mapOf(
        1 to listOf("admon_b2b_it_ads_set1_new", "admon_b2b_it_ads_set2_new", "admon_b2b_it_ads_set3_new"),
        3 to listOf("admon_b2b_rv_ads_set1_new", "admon_b2b_rv_ads_set2_new", "admon_b2b_rv_ads_set3_new"),
    )

    /**
     * Expects at least 15 colon-separated fields, and any beyond index 14 are ignored. A failed
     * parse is caught and reported as false, but fields assigned before the failing step keep
     * their new values.
     */
    private fun loadItRuntimes(runtimeString: String) : Boolean {
        var returnValue = false

        try {

            Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: Starting to parse runtime string runtime = $runtimeString")

            val runtime = runtimeString.split(":")
            Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: Split runtime into ${runtime.size} parts")

            // With fewer fields, nothing is assigned and the method returns false.
            if (runtime.size >= 15) {

                // Per-value pairs hold the payer value first and the non-payer value second
                val isNonPayer = !AdmonMediation.instance.applicationData.payerStatus
                // For example, "30_60" gives 30 for a payer (index 0) and 60 for a non-payer
                // (index 1). A field with no "_" throws on index 1 for non-payers, which the catch
                // turns into false.
                val freqIdx = if (isNonPayer) 1 else 0
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: Using payer index: $freqIdx")

                minDiff = runtime[0].split("_")[freqIdx].toInt()
                minImps = runtime[1].split("_")[freqIdx].toInt()
                eligibleAdUnits = runtime[2].split("_").filter { it.isNotEmpty() }

                // By this point minDiff and minImps are already overwritten even though the load
                // reports failure.
                if (eligibleAdUnits.isEmpty()) {
                    Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: eligibleAdUnits are empty, returning false")
                    return false
                }

                rvMultiplier = runtime[3].toDouble()
                priorityNetworks = runtime[4].split("@")
                excludeNetworks = runtime[5].split("@")
                minAdsLoaded = runtime[6].toInt()
                frequencyGap = runtime[7].toInt()
                availableCpmThreshold = runtime[8].toDouble()
                marginalCpmThreshold = runtime[9].toDouble()
                triggerLogicChange = runtime[10].trim() == "1"
                availableLogicChange = runtime[11].trim() == "1"
                priorityLogicChange = runtime[12].trim() == "1"

                // Each "@" entry must be "type_a_b" with integer a and b, so "it_1_2@rv_3_4" gives
                // {it=[1, 2], rv=[3, 4]}. A repeated type keeps its last entry, and an entry with
                // fewer than three parts throws and fails the whole load.
                _adTypesToShow = runtime[13].split("@").associate { item ->
                    val parts = item.split("_")
                    val adType = parts[0]
                    adType to listOf(parts[1].toInt(), parts[2].toInt())
                }

                _minAdAvailableBeforeDestroy = runtime[14].toInt()

                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: minDiff = $minDiff")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: minImps = $minImps")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: eligibleAdUnits = $eligibleAdUnits")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: rvMultiplier = $rvMultiplier")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: priorityNetworks = $priorityNetworks")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: excludeNetworks = $excludeNetworks")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: minAdsLoaded = $minAdsLoaded")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: frequencyGap = $frequencyGap")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: availableCpmThreshold = $availableCpmThreshold")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: marginalCpmThreshold = $marginalCpmThreshold")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: triggerLogicChange = $triggerLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: availableLogicChange = $availableLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: priorityLogicChange = $priorityLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: adTypesToShow = $_adTypesToShow")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: minAdAvailableBeforeDestroy = $_minAdAvailableBeforeDestroy")

                // This is set only after every field parsed, so a failed parse does not update it.
                _runtimeId = 1

                returnValue = true
            } else {
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: Insufficient runtime parts, expected 10 but got ${runtime.size}")
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: error while parsing the runtime error ", e)
        }
        return returnValue
    }

    /**
     * Same scheme as the interstitial parser, but with 13 fields: there is no minImps or
     * rvMultiplier, so each later field sits two positions earlier.
     */
    private fun loadRvRuntimes(runtimeString: String) : Boolean {
        var returnValue = false


        try {

            Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: Starting to parse runtime string runtime = $runtimeString")

            val runtime = runtimeString.split(":")
            Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: Split runtime into ${runtime.size} parts")

            if (runtime.size >= 13) {

                // Per-value pairs hold the payer value first and the non-payer value second
                val isNonPayer = !AdmonMediation.instance.applicationData.payerStatus
                val freqIdx = if (isNonPayer) 1 else 0
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: Using payer index: $freqIdx")

                // Only minDiff uses the payer/non-payer pair here, indexed the same way as in the
                // interstitial parser.
                minDiff = runtime[0].split("_")[freqIdx].toInt()
                eligibleAdUnits = runtime[1].split("_").filter { it.isNotEmpty() }

                if (eligibleAdUnits.isEmpty()) {
                    Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: eligibleAdUnits are empty, returning false")
                    return false
                }

                priorityNetworks = runtime[2].split("@")
                excludeNetworks = runtime[3].split("@")
                minAdsLoaded = runtime[4].toInt()
                frequencyGap = runtime[5].toInt()
                availableCpmThreshold = runtime[6].toDouble()
                marginalCpmThreshold = runtime[7].toDouble()
                triggerLogicChange = runtime[8].trim() == "1"
                availableLogicChange = runtime[9].trim() == "1"
                priorityLogicChange = runtime[10].trim() == "1"

                // Uses the same "type_a_b" entry format and duplicate handling as the interstitial
                // parser.
                _adTypesToShow = runtime[11].split("@")
                                .associate { item ->
                                    val parts = item.split("_")
                                    val adType = parts[0]
                                    adType to listOf(parts[1].toInt(), parts[2].toInt())
                                }

                _minAdAvailableBeforeDestroy = runtime[12].toInt()

                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: minDiff = $minDiff")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: eligibleAdUnits = $eligibleAdUnits")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: priorityNetworks = $priorityNetworks")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: excludeNetworks = $excludeNetworks")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: minAdsLoaded = $minAdsLoaded")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: frequencyGap = $frequencyGap")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: availableCpmThreshold = $availableCpmThreshold")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: marginalCpmThreshold = $marginalCpmThreshold")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: triggerLogicChange = $triggerLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: availableLogicChange = $availableLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: priorityLogicChange = $priorityLogicChange")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: adTypesToShow = $_adTypesToShow")
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: minAdAvailableBeforeDestroy = $_minAdAvailableBeforeDestroy")

                _runtimeId = 1

                returnValue = true
            } else {
                Logger.d("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: Insufficient runtime parts, expected 13 but got ${runtime.size}")
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "BackToBack: BackToBackModel: loadRvRuntimes: error while parsing the runtime error ", e)
        }

        return returnValue
    }

    /**
     * The argument, not the constructor's placement, chooses the key set. Placement 1 maps to the
     * "it" keys and 3 to the "rv" keys. Variant 2 on placement 3 gives
     * "admon_b2b_rv_ads_set2_new". An unmapped placement or a variant outside 1..3 gives an empty
     * string.
     */
    fun getRuntimeKey(gamePlacement: Int): String {
        val experimentRuntimeNumber = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_b2b_ads")
        val runtimeKeys = runtimeMap[gamePlacement]

        if (runtimeKeys == null) {
            Logger.e("Feature:", "BackToBack: BackToBackModel: getRuntimeKey: No runtime keys defined for gamePlacement: $gamePlacement")
            return ""
        }

        return when (experimentRuntimeNumber) {
            1 -> runtimeKeys[0]
            2 -> runtimeKeys[1]
            3 -> runtimeKeys[2]
            else -> ""
        }
    }

    /**
     * Does no parsing and always reports success. Actual loading happens through loadRuntimes,
     * which needs the config string.
     */
    override fun loadRuntime() : Boolean {
        return true
    }

    /**
     * An input that MediationUtil.isValidString rejects, or a placement other than the
     * interstitial and rewarded constants, returns false without touching any field.
     */
    fun loadRuntimes(gamePlacement: Int, runtimeString: String): Boolean {
        var returnValue: Boolean

        if (!MediationUtil.isValidString(runtimeString)) {
            Logger.d("Feature:", "BackToBack: BackToBackModel: loadItRuntimes: runtimes are empty returning")
            return false
        }

        // The placement passed here, not the one given to the constructor, decides which field
        // layout is parsed.
        returnValue = when(gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                loadItRuntimes(runtimeString)
            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                loadRvRuntimes(runtimeString)
            }
            else -> {
                Logger.e("Feature:", "BackToBack: BackToBackModel: loadRuntimes: No runtime loader defined for gamePlacement: $gamePlacement")
                false
            }
        }

        return returnValue
    }

    /**
     * Null fields become empty strings, and lists print in Kotlin's "[a, b]" form. The output
     * therefore does not use the "_" and "@" separators the parsers expect. _adTypesToShow and
     * _minAdAvailableBeforeDestroy are not included.
     */
    override fun toString(): String {
        val minDiff = minDiff?.toString() ?: ""
        val minImps = minImps?.toString() ?: ""
        val rvMultiplier = rvMultiplier?.toString() ?: ""
        val priorityNetworks = priorityNetworks?.toString() ?: ""
        val excludeNetworks = excludeNetworks?.toString() ?: ""
        val minAdsLoaded = minAdsLoaded?.toString() ?: ""
        val frequencyGap = frequencyGap?.toString() ?: ""
        val availableCpmThreshold = availableCpmThreshold?.toString() ?: ""
        val marginalCpmThreshold = marginalCpmThreshold?.toString() ?: ""
        val triggerLogicChange = triggerLogicChange?.toString() ?: ""
        val availableLogicChange = availableLogicChange?.toString() ?: ""
        val priorityLogicChange = priorityLogicChange?.toString() ?: ""

        // Field order follows the interstitial layout's first 13 fields. A rewarded load therefore
        // shows empty or earlier values in the minImps and rvMultiplier slots.
        return "$minDiff:" +
                "$minImps:" +
                "$eligibleAdUnits:" +
                "$rvMultiplier:" +
                "$priorityNetworks:" +
                "$excludeNetworks:" +
                "$minAdsLoaded:" +
                "$frequencyGap:" +
                "$availableCpmThreshold:" +
                "$marginalCpmThreshold:" +
                "$triggerLogicChange:" +
                "$availableLogicChange:" +
                "$priorityLogicChange"
    }
}
