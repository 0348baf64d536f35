/*
 * Decides, once per day, which ad flows of a word-puzzle feature a user gets, and adds the chosen
 * tile numbers to outgoing session JSON. initialize stores last week's puzzle-clear total in a
 * WordMasterWithAdsRuntime and then has loadRuntime parse the experiment config into that same
 * runtime. The order matters because the parse derives the clear rate from the stored total. On
 * the first session of the day, after a good parse, updateEligibility sets three flow flags and a
 * tracking event records the result. getSessionData reads those flags and the runtime.
 */
package `in`.mellavo.admon.feature.wordMasterWithAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.math.round

class WordMasterWithAds : FeatureInterface {

    private var runtimesParsedCorrectly = false
    /**
     * True for any non-control variant, even when its config then fails to parse. getSessionData
     * sends an empty object when this is false.
     */
    private var featureEnabled = false
    /**
     * The flags stay false unless updateEligibility runs, and initialize runs it only on the first
     * session of the day.
     */
    private var isUserEligibleForGatedFlow = false
    private var isUserEligibleForDoubleRewardFlow = false
    private var isUserEligibleForAutoTriggerFlow = false

    private val wordMasterWithAdsRuntime = WordMasterWithAdsRuntime()

    override suspend fun initialize() {
        Logger.d("Feature:", "wordMaster: initialize")

        val todayMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
        val todayMinus7DaysMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
        // Counts clears between the D-7 and D-1 midnight timestamps. Only the first element of the
        // returned pair is used as the total.
        val puzzleClearSessionCount = PrebidUtils.historicalClient(
            AdmonMediation
        ).getPuzzleClearDetailsLastNDays(
            todayMinus7DaysMidnightTimestamp,
            todayMidnightTimestamp,
            "main"
        )
        // Must come before loadRuntime, because parsing divides this total by active days.
        wordMasterWithAdsRuntime.setTotalPuzzleClears(puzzleClearSessionCount.first.toLong())
        runtimesParsedCorrectly = loadRuntime()

        // Later sessions of the day, or a failed parse, skip eligibility and tracking and leave
        // all three flags false.
        if (!AdmonMediation.instance.applicationData.firstSessionOfTheDay || !runtimesParsedCorrectly)
            return

        updateEligibility()

        // Tile lists arrive sorted and are joined with '@', so [7, 3] becomes 7@3. The clear rate
        // is rounded to two places, so 3.456 with bucket 1 gives 3.46@1.
        TrackingManager.instance.track(
            "ad_tracking_max",
            "word_master",
            "eligibility",
            wordMasterWithAdsRuntime.getGateTileNumbers().joinToString("@"),
            wordMasterWithAdsRuntime.getDoubleTileNumbers().joinToString("@"),
            "${
                round(wordMasterWithAdsRuntime.clearsPerDauDays * 100.0) / 100.0
            }@${wordMasterWithAdsRuntime.clearBucket}",
            wordMasterWithAdsRuntime.getAutoTriggerTileNumbers().joinToString(
                "@"
            )
        )
    }

    override fun loadRuntime(): Boolean {
        val variation: Int = BaseViewHelper.getExperimentVariant2(
            AdmonMediation,
            "admon_word_master"
        )
        // Variant 0 is the control group, so the feature stays off and nothing is parsed.
        if (variation == 0) {
            Logger.d("Feature:", "wordMaster: Feature in control")
            return false
        }
        featureEnabled = true
        val runtimeString = PrebidUtils.getRuntimeConfig(
            AdmonMediation,
            when (variation) {
                1 -> "admon_word_master_var1"
                2 -> "admon_word_master_var2"
                else -> ""
            },
        )
        // The parse result, the raw config and the runtime's serialized state all go to health
        // reporting before the result is returned.
        val parsedCorrectly = wordMasterWithAdsRuntime.loadRuntimes(runtimeString)
        FeatureHealth.checkRuntime(
            "WordMasterWithAds",
            parsedCorrectly,
            runtimeString,
            wordMasterWithAdsRuntime.toString()
        )
        return parsedCorrectly
    }

    override suspend fun updateEligibility() {
        val notEligibleReason = StringBuilder()
        val finalEligibilityForFeature = StringBuilder()
        val todayCalendarDay = PrebidUtils.getCalendarDay(AdmonMediation)
        // A flow qualifies when the parse succeeded, its threshold is not the -1 off value, and
        // the calendar day has reached that threshold. For example, threshold 3 admits day 3 and
        // later but not day 2.
        isUserEligibleForGatedFlow =
            runtimesParsedCorrectly && wordMasterWithAdsRuntime.gateLogicMinDiff != -1 && todayCalendarDay >= wordMasterWithAdsRuntime.gateLogicMinDiff
        isUserEligibleForDoubleRewardFlow =
            runtimesParsedCorrectly && wordMasterWithAdsRuntime.doubleLogicMinDiff != -1 && todayCalendarDay >= wordMasterWithAdsRuntime.doubleLogicMinDiff
        isUserEligibleForAutoTriggerFlow =
            runtimesParsedCorrectly && wordMasterWithAdsRuntime.autoTriggerLogicMinDiff != -1 && todayCalendarDay >= wordMasterWithAdsRuntime.autoTriggerLogicMinDiff
        // Both builders stay empty unless no flow qualifies.
        if (!isUserEligibleForGatedFlow && !isUserEligibleForDoubleRewardFlow && !isUserEligibleForAutoTriggerFlow) {
            notEligibleReason.append("not_eligible_any_flow")
            finalEligibilityForFeature.append(false)
        }
        FeatureHealth.checkEligibility(
            "WordMasterWithAds",
            isUserEligibleForGatedFlow || isUserEligibleForDoubleRewardFlow || isUserEligibleForAutoTriggerFlow,
            notEligibleReason.toString(),
            finalEligibilityForFeature.toString()
        )
    }

    fun getSessionData(data: JsonObject): JsonObject {
        // Only the first session of the day is annotated. Other sessions get the input back
        // unchanged.
        if (!AdmonMediation.instance.applicationData.firstSessionOfTheDay)
            return data
        try {
            val wordMasterWithAdsSessionData = if (!featureEnabled)
                buildJsonObject { }
            else {
                // Each key is present only for an eligible flow, so a user who qualifies for no
                // flow gets an empty object.
                buildJsonObject {
                    if (isUserEligibleForGatedFlow)
                        put("gtn", JsonArray(wordMasterWithAdsRuntime.getGateTileNumbers().map { JsonPrimitive(it) }))
                    if (isUserEligibleForDoubleRewardFlow)
                        put("drtn", JsonArray(wordMasterWithAdsRuntime.getDoubleTileNumbers().map { JsonPrimitive(it) }))
                    if (isUserEligibleForAutoTriggerFlow)
                        put("attn", JsonArray(wordMasterWithAdsRuntime.getAutoTriggerTileNumbers().map { JsonPrimitive(it) }))
                }
            }
            // Builds a new map from the input, and any existing wordMasterWithAds entry is
            // overwritten.
            val sessionData = data.toMutableMap()
            sessionData["wordMasterWithAds"] = wordMasterWithAdsSessionData
            return JsonObject(sessionData)
        } catch (e: Exception) {
            Logger.e("Feature:", "wordMaster: error in sending session data", e)
            return data
        }
    }
}
