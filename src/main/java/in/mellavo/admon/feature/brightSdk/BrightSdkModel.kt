/*
 * Holds tunable settings for one feature, most of them as payer and non-payer pairs, with built-in
 * defaults that stay until a runtime string replaces them. loadRuntimes splits that string into
 * positional fields and writes each accepted field straight into the matching properties. It
 * returns true only when every present field parses. A bad field makes it stop with false, and an
 * exception is logged and also gives false. toString lists the current values joined by ':' for
 * logging. Its layout differs from the input format (pairs flattened, lists in brackets, booleans
 * as true/false), so its output cannot be fed back to loadRuntimes.
 */
package `in`.mellavo.admon.feature.brightSdk

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * The instance is mutable and keeps its state across calls: a call to loadRuntimes overwrites only
 * the fields that are present and valid, so skipped fields keep their defaults or whatever an
 * earlier call set.
 */
class BrightSdkModel {
    var featureSwitch: Boolean = false
    var questSwitch: Boolean = false
    var payerMinDiff = 3
    var nonPayerMinDiff = 3
    var payerMinPuzzle = 15
    var nonPayerMinPuzzle = 20
    /**
     * "-1" is kept only as a lone entry: loadRuntimes stores exactly ["-1"] when given "-1", and
     * filters "-1" out of any longer list.
     */
    var eligibleGeos = mutableListOf("-1")
    var payerWalletBalanceThreshold = 50L
    var nonPayerWalletBalanceThreshold = 30L
    var payerPuzzleGapForResurfacing = 30
    var nonPayerPuzzleGapForResurfacing = 20
    var payerPopupFreqDay = 4
    var nonPayerPopupFreqDay = 3
    var payerLifetimeCapForAutoTriggers = 10
    var nonPayerLifetimeCapForAutoTriggers = 10
    var payerMaxPopupPerDay = 2
    var nonPayerMaxPopupPerDay = 2
    var payerPuzzleGapController = 30
    var nonPayerPuzzleGapController = 20
    /**
     * After a successful load, the four coin lists hold only positive values and are never empty.
     */
    var payerCoinGrantVal = mutableListOf(100, 80, 5)
    var nonPayerCoinGrantVal = mutableListOf(100, 75, 45, 1)
    var payerCoinDeductVal = mutableListOf(100, 80, 5)
    var nonPayerCoinDeductVal = mutableListOf(100, 75, 45, 1)
    var coinGrantValOnQuest = 100
    var ilrdActiveTime = 330
    var minEligibleSessionTimeDays = 2
    var payerSessionDauDays = 3
    var payerSessionTimeThreshold = 3.5
    var nonPayerSessionDauDays = 4
    var nonPayerSessionTimeThreshold = 3.5

    // Fields are separated by ':', payer/non-payer values by '_' and sub-values by '@'
    fun loadRuntimes(runtimeString: String): Boolean {
        // When MediationUtil rejects the whole string, nothing is assigned and the method falls
        // through to return false.
        val isValidRuntime = MediationUtil.isValidString(runtimeString)
        try {
            if (isValidRuntime) {
                val temp = runtimeString.split(":")
                // Indices 0 to 12 are required and 13 and 14 are optional, so a string with fewer
                // than 13 fields changes nothing and returns false. Fields beyond index 14 are
                // ignored.
                if (temp.size >= 13) {
                    // Each field is applied only when MediationUtil.isValidString accepts it;
                    // otherwise the property keeps its current value.
                    if (MediationUtil.isValidString(temp[0])) {
                        // Any value other than exactly "1", for example "true", turns the feature
                        // off.
                        featureSwitch = (temp[0] == "1")
                    }
                    if (MediationUtil.isValidString(temp[1])) {
                        val children = temp[1].split("_")
                        // An early return false does not undo fields assigned earlier in this
                        // call, so a failed load can leave the object partly updated.
                        if (children.size < 2) return false
                        // toInt throws NumberFormatException on text such as "3a", which the catch
                        // below turns into false. Extra parts are ignored: "3_4_9" sets 3 and 4.
                        payerMinDiff = children[0].toInt()
                        nonPayerMinDiff = children[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[2])) {
                        val children = temp[2].split("_")
                        if (children.size < 2) return false
                        payerMinPuzzle = children[0].toInt()
                        nonPayerMinPuzzle = children[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[3])) {
                        // Example: "IN_US_-1" gives ["in", "us"], and "-1" alone gives ["-1"].
                        // "-1_-1" passes the inequality test but filters down to an empty list.
                        eligibleGeos = if(temp[3] != "-1") {
                            temp[3].split("_").filter { it != "-1" }.map { it.lowercase() }.toMutableList()
                    } else {
                        mutableListOf("-1")
                    }
                    }
                    if (MediationUtil.isValidString(temp[4])) {
                        val children = temp[4].split("_")
                        if (children.size < 2) return false
                        payerWalletBalanceThreshold = children[0].toLong()
                        nonPayerWalletBalanceThreshold = children[1].toLong()
                    }
                    if (MediationUtil.isValidString(temp[5])) {
                        val children = temp[5].split("_")
                        if (children.size < 2) return false
                        payerPuzzleGapForResurfacing = children[0].toInt()
                        nonPayerPuzzleGapForResurfacing = children[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[6])) {
                        val children = temp[6].split("_")
                        if (children.size < 2) return false
                        payerPopupFreqDay = children[0].toInt()
                        nonPayerPopupFreqDay = children[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[7])) {
                        val children = temp[7].split("_")
                        if (children.size < 2) return false
                        payerLifetimeCapForAutoTriggers = children[0].toInt()
                        nonPayerLifetimeCapForAutoTriggers = children[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[8])) {
                        val children = temp[8].split("_")
                        if (children.size < 2) return false
                        // Each side holds two values joined by '@'. Example: "2@30_3@20" sets
                        // payerMaxPopupPerDay 2, payerPuzzleGapController 30,
                        // nonPayerMaxPopupPerDay 3 and nonPayerPuzzleGapController 20.
                        val children1 = children[0].split("@")
                        val children2 = children[1].split("@")
                        if (children1.size < 2 || children2.size < 2) return false
                        payerMaxPopupPerDay = children1[0].toInt()
                        payerPuzzleGapController = children1[1].toInt()
                        nonPayerMaxPopupPerDay = children2[0].toInt()
                        nonPayerPuzzleGapController = children2[1].toInt()
                    }
                    if (MediationUtil.isValidString(temp[9])) {
                        val children = temp[9].split("_")
                        if (children.size < 2) return false
                        // These lists are lenient where other fields throw. For example,
                        // "100@x@0@5" gives [100, 5], because unparseable and non-positive parts
                        // are dropped silently.
                        payerCoinGrantVal = children[0].split("@").mapNotNull { it.toIntOrNull() }.filter { it > 0 }.toMutableList()
                        nonPayerCoinGrantVal = children[1].split("@").mapNotNull { it.toIntOrNull() }.filter { it > 0 }.toMutableList()
                        // Both lists are already replaced before this check, so on false they stay
                        // empty or trimmed.
                        if (payerCoinGrantVal.isEmpty() || nonPayerCoinGrantVal.isEmpty()) return false
                    }
                    if (MediationUtil.isValidString(temp[10])) {
                        val children = temp[10].split("_")
                        if (children.size < 2) return false
                        payerCoinDeductVal = children[0].split("@").mapNotNull { it.toIntOrNull() }.filter { it > 0 }.toMutableList()
                        nonPayerCoinDeductVal = children[1].split("@").mapNotNull { it.toIntOrNull() }.filter { it > 0 }.toMutableList()
                        if (payerCoinDeductVal.isEmpty() || nonPayerCoinDeductVal.isEmpty()) return false
                    }
                    if (MediationUtil.isValidString(temp[11]) ) {
                        val children = temp[11].split("@")
                        // "1@150" turns the quest on with 150 coins, a single part such as "1"
                        // turns it off and sets 0, and three or more parts fail.
                        when (children.size) {
                            2 -> {
                                questSwitch = (children[0] == "1")
                                coinGrantValOnQuest = children[1].toInt()
                                // questSwitch and the coin value are already stored when a value
                                // of zero or less returns false.
                                if (coinGrantValOnQuest <= 0) return false
                            }
                            1 -> {
                                questSwitch = false
                                coinGrantValOnQuest = 0
                            }
                            else -> return false
                        }
                    }
                    // Short-circuiting means toInt runs only on an accepted field. Because of
                    // `also`, the parsed value is stored before its sign is checked, so a negative
                    // value stays in ilrdActiveTime even though the call returns false.
                    if ((MediationUtil.isValidString(temp[12])) && ((temp[12].toInt().also { ilrdActiveTime = it }) < 0)) return false
                    // The size check guards the optional index 13; the same store-then-check order
                    // applies to minEligibleSessionTimeDays.
                    if (temp.size > 13 && (MediationUtil.isValidString(temp[13])) && ((temp[13].toInt().also { minEligibleSessionTimeDays = it }) < 0)) return false
                    // Unlike the earlier fields, a structurally short index 14, such as one side
                    // without '@', is skipped silently instead of failing. Only unparseable
                    // numbers or negative values make the call return false.
                    if (temp.size > 14 && MediationUtil.isValidString(temp[14])) {
                        val children = temp[14].split("_")
                        if (children.size >= 2) {
                            val children1 = children[0].split("@")
                            val children2 = children[1].split("@")
                            if (children1.size >= 2 && children2.size >= 2) {
                                payerSessionDauDays = children1[0].toInt()
                                payerSessionTimeThreshold = children1[1].toDouble()
                                nonPayerSessionDauDays = children2[0].toInt()
                                nonPayerSessionTimeThreshold = children2[1].toDouble()
                                if ((payerSessionDauDays < 0 || payerSessionTimeThreshold < 0) || (nonPayerSessionDauDays < 0 || nonPayerSessionTimeThreshold < 0))
                                    return false
                            }
                        }
                    }

                    // The dump runs only after every present field has parsed, so it shows the
                    // values a successful call leaves in place.
                    Logger.d("Feature:", "bright sdk: runtime: featureSwitch: $featureSwitch")
                    Logger.d("Feature:", "bright sdk: runtime: payerMinDiff: $payerMinDiff")
                    Logger.d("Feature:", "bright sdk: runtime: nonPayerMinDiff: $nonPayerMinDiff")
                    Logger.d("Feature:", "bright sdk: runtime: payerMinPuzzle: $payerMinPuzzle")
                    Logger.d("Feature:", "bright sdk: runtime: nonPayerMinPuzzle: $nonPayerMinPuzzle")
                    Logger.d("Feature:", "bright sdk: runtime: eligibleGeos: $eligibleGeos")
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerWalletBalanceThreshold: $payerWalletBalanceThreshold"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerWalletBalanceThreshold: $nonPayerWalletBalanceThreshold"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerPuzzleGapForResurfacing: $payerPuzzleGapForResurfacing"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerPuzzleGapForResurfacing: $nonPayerPuzzleGapForResurfacing"
                    )
                    Logger.d("Feature:", "bright sdk: runtime: payerPopupFreqDay: $payerPopupFreqDay")
                    Logger.d("Feature:", "bright sdk: runtime: nonPayerPopupFreqDay: $nonPayerPopupFreqDay")
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerLifetimeCapForAutoTriggers: $payerLifetimeCapForAutoTriggers"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerLifetimeCapForAutoTriggers: $nonPayerLifetimeCapForAutoTriggers"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerMaxPopupPerDay: $payerMaxPopupPerDay"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerMaxPopupPerDay: $nonPayerMaxPopupPerDay"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerPuzzleGapController: $payerPuzzleGapController"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerPuzzleGapController: $nonPayerPuzzleGapController"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerCoinGrantVal: $payerCoinGrantVal"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerCoinGrantVal: $nonPayerCoinGrantVal"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerCoinDeductVal: $payerCoinDeductVal"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerCoinDeductVal: $nonPayerCoinDeductVal"
                    )
                    Logger.d("Feature:", "bright sdk: runtime: questSwitch: $questSwitch")
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: coinGrantValOnQuest: $coinGrantValOnQuest"
                    )
                    Logger.d("Feature:", "bright sdk: runtime: ilrdActiveTime: $ilrdActiveTime")
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: minEligibleSessionTimeDays: $minEligibleSessionTimeDays"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerSessionDauDays: $payerSessionDauDays"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: payerSessionTimeThreshold: $payerSessionTimeThreshold"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerSessionDauDays: $nonPayerSessionDauDays"
                    )
                    Logger.d(
                        "Feature:",
                        "bright sdk: runtime: nonPayerSessionTimeThreshold: $nonPayerSessionTimeThreshold"
                    )
                    return true
                }
            }
        } catch (ex: Exception) {
            Logger.e("Feature:", "bright sdk: runtime parsing exception", ex)
        }
        return false
    }

    /**
     * The string has no field names and has 30 values, in declaration order. The one-field quest
     * setting appears as separate questSwitch and coinGrantValOnQuest values, and geos and coin
     * lists print with brackets and commas.
     */
    override fun toString(): String {
        return (featureSwitch.toString()
                + ":" + payerMinDiff
                + ":" + nonPayerMinDiff
                + ":" + payerMinPuzzle
                + ":" + nonPayerMinPuzzle
                + ":" + eligibleGeos
                + ":" + payerWalletBalanceThreshold
                + ":" + nonPayerWalletBalanceThreshold
                + ":" + payerPuzzleGapForResurfacing
                + ":" + nonPayerPuzzleGapForResurfacing
                + ":" + payerPopupFreqDay
                + ":" + nonPayerPopupFreqDay
                + ":" + payerLifetimeCapForAutoTriggers
                + ":" + nonPayerLifetimeCapForAutoTriggers
                + ":" + payerMaxPopupPerDay
                + ":" + nonPayerMaxPopupPerDay
                + ":" + payerPuzzleGapController
                + ":" + nonPayerPuzzleGapController
                + ":" + payerCoinGrantVal
                + ":" + nonPayerCoinGrantVal
                + ":" + payerCoinDeductVal
                + ":" + nonPayerCoinDeductVal
                + ":" + questSwitch
                + ":" + coinGrantValOnQuest
                + ":" + ilrdActiveTime
                + ":" + minEligibleSessionTimeDays
                + ":" + payerSessionDauDays
                + ":" + payerSessionTimeThreshold
                + ":" + nonPayerSessionDauDays
                + ":" + nonPayerSessionTimeThreshold
                )
    }
}
