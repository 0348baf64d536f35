/*
 * Runs an experiment-gated feature. It picks a remote runtime config from the experiment variant
 * and payer status, loads it, and builds seven-day history metrics. It then parses the runtime
 * against those metrics and decides eligibility from the calendar day and the average wallet
 * balance. initialize runs loadRuntime, prepareData, parseRuntimes and updateEligibility in that
 * order, and stops at the first failure. featureEnabled is set only by updateEligibility. Outcomes
 * are reported to FeatureHealth, and getSessionData merges the enabled flag, plus the runtime JSON
 * when enabled, into session data.
 */
package `in`.mellavo.admon.feature.w2eLetterRevealV2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class W2eLetterRevealV2 : FeatureInterface {

    /**
     * Filled by initialize only after a runtime loads; parseRuntimes returns false while this is
     * still null.
     */
    private var preloadedData: W2eLetterRevealV2PreloadedData? = null
    private var runtimeString: String? = null
    /**
     * Shared state for every method; getSessionData checks its areRuntimesParsedCorrectly flag
     * before adding anything.
     */
    private val w2eLetterRevealV2Runtime = W2eLetterRevealV2Runtime()
    /**
     * Starts false and changes only in updateEligibility, so the feature reads as disabled until
     * an eligibility check has run.
     */
    private var featureEnabled = false

    /**
     * Reports the parse result to FeatureHealth whether it passes or fails, but returns false
     * without any report if prepareData has not run yet.
     */
    private fun parseRuntimes(): Boolean {
        preloadedData ?: return false
        val runtimeChecked = w2eLetterRevealV2Runtime.parseRuntimes(preloadedData!!)
        FeatureHealth.checkRuntime(
            "W2eLetterRevealV2",
            runtimeChecked,
            runtimeString ?: "null",
            w2eLetterRevealV2Runtime.toString()
        )
        return runtimeChecked
    }

    /**
     * Reads history between the midnights of seven days ago and one day ago. It turns raw counts
     * into per-active-day averages.
     */
    private suspend fun prepareData(): W2eLetterRevealV2PreloadedData {
        val historicalClient = AdmonMediation.historicalClient()
        val d7 = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
        val d1 = MediationUtil.getDMinusNthDayMidnightTimestamp(1)

        val dauDaysLast7Days = historicalClient.getDauDaysLastNDays(d7, d1)

        val impressionCount3Last7Days =
            historicalClient.getImpsCountLastNDays(-1, d7, d1, 3)

        val puzzleClearCountLast7Days =
            historicalClient.getPuzzleClearDetailsLastNDays(d7, d1, "main").first

        val walletBalanceLast7Days =
            historicalClient.getAvgWalletBalanceLastNDays(d7, d1)

        // Dividing by active days turns a count into an average, for example 12 over 4 days gives
        // 3.0. Zero active days gives 0.0 instead of Infinity or NaN.
        val impressionCount3ScoreLast7Days = if (dauDaysLast7Days > 0)
            (impressionCount3Last7Days.toDouble() / dauDaysLast7Days) else 0.0

        val puzzleClearCountLast7D = if (dauDaysLast7Days > 0)
            (puzzleClearCountLast7Days.toDouble() / dauDaysLast7Days) else 0.0

        return W2eLetterRevealV2PreloadedData(
            walletBalanceLast7Days,
            impressionCount3ScoreLast7Days,
            puzzleClearCountLast7D
        )
    }

    override suspend fun initialize() {
        Logger.d("Feature:", "w2eLetterRevealV2: initialize")

        // Data is prepared only after a runtime loads, and eligibility is checked only if parsing
        // succeeds.
        if(loadRuntime()) {
            preloadedData = prepareData()

            if(parseRuntimes()) {
                updateEligibility()
            }
        }
    }

    override fun loadRuntime(): Boolean {
        val experimentVariant = AdmonMediation.getExperimentVariant("w2e_letter_reveal_v2")
        // Variant 0 means the control group, so nothing is loaded and the feature stays off.
        if(experimentVariant == 0) {
            Logger.d("Feature:", "w2eLetterRevealV2: Feature in control")
            return false
        }

        val isPayer = AdmonMediation.isPayer()
        // The key depends on payer status and variant; a payer in variant 2 gets the payer_var2
        // key, and any variant above 3 gives an empty key.
        val desiredKey = if(isPayer)
            when(experimentVariant) {
                1 -> "w2e_letter_reveal2_payer_var1"
                2 -> "w2e_letter_reveal2_payer_var2"
                3 -> "w2e_letter_reveal2_payer_var3"
                else -> ""
            } else when(experimentVariant) {
                1 -> "w2e_letter_reveal2_non_payer_var1"
                2 -> "w2e_letter_reveal2_non_payer_var2"
                3 -> "w2e_letter_reveal2_non_payer_var3"
                else -> ""
            }
        runtimeString = AdmonMediation.instance.admonConfig.getRuntime(desiredKey)
        // A missing runtime string is passed on as an empty string.
        val runtimesLoaded = w2eLetterRevealV2Runtime.loadRuntimes(runtimeString ?: "")

        // Only load failures are reported here; a successful load is reported later by
        // parseRuntimes.
        if(!runtimesLoaded) {
            FeatureHealth.checkRuntime(
                "W2eLetterRevealV2",
                runtimesLoaded,
                runtimeString ?: "null",
                w2eLetterRevealV2Runtime.toString()
            )
        }

        return runtimesLoaded
    }

    override suspend fun updateEligibility() {
        var eligible = true
        var reasonText = StringBuilder()
        var reasonValue = StringBuilder()

        // Without parsed runtimes the user is marked ineligible, the reason is recorded and the
        // method returns early.
        if(w2eLetterRevealV2Runtime.w2eLetterRevealV2Runtimes == null) {
            reasonText.append("runtime_invalid")
            reasonValue.append("runtime_data_null")

            eligible = false

            FeatureHealth.checkEligibility(
                "W2eLetterRevealV2",
                eligible,
                reasonText.toString(),
                reasonValue.toString()
            )

            featureEnabled = eligible
            return
        }

        val runtimes = w2eLetterRevealV2Runtime.w2eLetterRevealV2Runtimes!!

        var value: Int? = null
        var cap: Int? = null

        // a min diff of -1 also makes the user ineligible
        value = AdmonMediation.calendarDay()
        cap = runtimes.minDiff
        // For example, calendar day 2 with minDiff 3 fails and records calendar_day with the value
        // 2@3.
        if(cap == -1 || value < cap) {
            eligible = false
            reasonText.append("calendar_day")
            reasonValue.append("${value}@${cap}")
        }

        val walletBalance = w2eLetterRevealV2Runtime.getAvgWalletBalanceLast7Days()
        cap = runtimes.walletBalanceCap
        // A cap of -1 turns this check off. A balance of 500 against a cap of 300 fails. After a
        // calendar failure the reasons read calendar_day@wallet_balance_cap and the values read
        // 2@3@500@300.
        if(cap != -1 && walletBalance > cap) {
            eligible = false
            if(reasonText.isNotEmpty() && reasonValue.isNotEmpty()) {
                reasonText.append("@")
                reasonValue.append("@")
            }
            reasonText.append("wallet_balance_cap")
            reasonValue.append("${walletBalance}@${cap}")
        }

        FeatureHealth.checkEligibility(
            "W2eLetterRevealV2",
            eligible,
            reasonText.toString(),
            reasonValue.toString()
        )

        featureEnabled = eligible
    }

    fun getSessionData(data: JsonObject) : JsonObject {
        // If the runtime did not parse, the input comes back unchanged and no feature key is
        // added.
        if(!w2eLetterRevealV2Runtime.areRuntimesParsedCorrectly) {
            return data
        }

        try {
            val dataToAdd = buildJsonObject {
                put("fe", JsonPrimitive(featureEnabled))
            }.let {
                if(featureEnabled) {
                    val allRuntimes = w2eLetterRevealV2Runtime.getJsonObject() ?: emptyMap<String, JsonElement>()
                    // Runtime entries are merged after fe, so a runtime key named fe would
                    // overwrite the flag.
                    JsonObject(it + allRuntimes)
                } else {
                    it
                }
            }

            // Any existing w2eLetterRevealV2 entry in the input is replaced.
            val newData = data.toMutableMap()
                .apply { put("w2eLetterRevealV2", dataToAdd) }
                .let(::JsonObject)

            return newData
        } catch (e: Exception) {
            // Any exception is reported, and the original data is returned unchanged.
            AdmonMediation.reportException(e)
            return data
        }
    }
}
