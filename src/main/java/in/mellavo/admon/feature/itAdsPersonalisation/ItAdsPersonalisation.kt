/*
 * Decides when an interstitial ad may be shown, based on how many main puzzles the user has
 * cleared and how long ago the last interstitial was shown, using limits from a remote runtime
 * config chosen by experiment variant and payer status. initialize loads the runtime, checks
 * eligibility and then computes seven-day averages from historical puzzle and daily-active data.
 * Once enabled, onPuzzleClear raises the counters, canShowInterstitialAd reads them and
 * resetParameters clears them after an interstitial. The counters move across sessions through
 * saveData and loadData as a JSON string under one session key.
 */
package `in`.mellavo.admon.feature.itAdsPersonalisation

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale
import kotlin.math.floor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class ItAdsPersonalisation : FeatureInterface{

    /**
     * Set only by updateEligibility; while false, the public entry points return early and
     * canShowInterstitialAd always answers false.
     */
    private var isFeatureEnabled: Boolean = false

    val itAdsPersonalisationRuntime: ItAdsPersonalisationRuntime =
        ItAdsPersonalisationRuntime()

    /**
     * Starts at 0, so before any saved or reset value exists the elapsed time in
     * canShowInterstitialAd equals the whole current timestamp.
     */
    private var lastItPlacementShowTime: Long = 0
    /**
     * Raised on each main puzzle clear and set back to 0 by resetParameters; compared against the
     * runtime's puzzleInterval.
     */
    var numPuzzleCompleteSinceInterstitial: Int = 0

    //metrics for puzzles

    //total puzzle clears and dau days in last 7 days
    var totalPuzzleClearLast7Days: Long = 0

    var dauDaysInLast7Days: Int = 0
    /**
     * Total clears divided by active days. For example, 23 clears over 5 active days gives 4.6.
     */
    var avgPuzClearsLast7Days: Double = 0.0
    private var avgClearTimeLast7Days: Double = 0.0
    /**
     * Only ever set to true here; once set it lets canShowInterstitialAd bypass the interval and
     * cooldown checks when the frequency-increase switch is on.
     */
    var isAvgPuzzleLimitReached = false
    /**
     * Restored by loadData and set back to 0 there in the first session of the day.
     */
    var puzzleClearedToday = 0

    /**
     * This function prepares the calculation data
     * We will calculate the average puzzle clears in last 7 days calculation
     */
    private suspend fun prepareCalculationData() {
        // The window runs from the midnight seven days back to the midnight one day back.
        val dMinus1Timestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val dMinus7Timestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(7)

        val puzzleClearDetailsLastNDays =
            PrebidUtils.historicalClient(AdmonMediation.Companion)
                .getPuzzleClearDetailsLastNDays(dMinus7Timestamp, dMinus1Timestamp,"main")
        // The pair holds the clear count first and the summed clear time second.
        totalPuzzleClearLast7Days = puzzleClearDetailsLastNDays.first.toLong()
        val avgClearTimeTotal = puzzleClearDetailsLastNDays.second.toLong()

        //dau days in last 7 days
        val dauStats =
            AdmonMediation.instance.featureController.historicalClient.getDauDaysLastNDays(
                dMinus7Timestamp,
                dMinus1Timestamp
            )
        dauDaysInLast7Days = dauStats

        // Zero active days yields 0.0 instead of dividing by zero.
        avgPuzClearsLast7Days =
            if (dauDaysInLast7Days != 0) totalPuzzleClearLast7Days.toDouble() / dauDaysInLast7Days else 0.0
        //calculate average clear time

        avgClearTimeLast7Days =
            if (totalPuzzleClearLast7Days != 0L) avgClearTimeTotal.toDouble() / totalPuzzleClearLast7Days else 0.0

        // Uses the floor so that with an average of 4.6 the limit counts as reached on the fifth
        // clear today. This check covers clears already restored from saved data before the
        // averages were known.
        if (puzzleClearedToday > floor(avgPuzClearsLast7Days)){
            isAvgPuzzleLimitReached = true
        }
    }

    /**
     * This function will be used to check if IT can be shown or not
     */
    fun canShowInterstitialAd(): Boolean {
        // Checks run in order: the feature gate, then the frequency-increase override, then the
        // interval and cooldown rule.
        val showAd: Boolean
        if (!isFeatureEnabled) {
            Logger.d("Feature:", "itAdPersonalisation: feature not eligible")
            return false
        }

        // Users who have already cleared more than their daily average today get an ad without
        // waiting for the interval or the cooldown.
        if (itAdsPersonalisationRuntime.getFrequencyIncSwitch() && isAvgPuzzleLimitReached)
        {
            Logger.d("Feature:", "itAdPersonalisation: frequency inc switch is on and user cleared more puzzles than average")
            return true
        }

        val currentTime = MediationUtil.getCurrentTimestamp()

        Logger.d("Feature:", "itAdPersonalisation: num puzzle cleared since IT: $numPuzzleCompleteSinceInterstitial last " +
            "IT show time: $lastItPlacementShowTime current time: $currentTime")
        // With the logic switch on, either limit is enough. For example, with 3 clears against an
        // interval of 3 but the cooldown not yet elapsed, OR gives true and AND gives false.
        showAd = if (itAdsPersonalisationRuntime.getFrequencyLogicSwitch()) {
            // Elapsed time is measured in the units returned by getCurrentTimestamp, so
            // coolDownTime must use those same units.
            numPuzzleCompleteSinceInterstitial >= itAdsPersonalisationRuntime.puzzleInterval ||
                    currentTime - lastItPlacementShowTime >= itAdsPersonalisationRuntime.coolDownTime
        } else {
            numPuzzleCompleteSinceInterstitial >= itAdsPersonalisationRuntime.puzzleInterval &&
                    currentTime - lastItPlacementShowTime >= itAdsPersonalisationRuntime.coolDownTime
        }
        return showAd
    }

    /**
     * we will send the ad personalisation eligibility to the game
     * @param sessionData
     */
    fun getSessionData(sessionData: JsonObject): JsonObject {
        if (!isFeatureEnabled)
            return sessionData

        Logger.d("Feature:", "itAdPersonalisation: sending eligibility to game")
        // The object added is empty. Its presence under the key is what tells the game that the
        // user is eligible.
        val eligibilityObject = buildJsonObject { }
        // Copying into a mutable map leaves the caller's object unchanged and overwrites any
        // earlier entry with the same key.
        val sessionMap = sessionData.toMutableMap()
        sessionMap["itAdsPersonalisation"] = eligibilityObject
        return JsonObject(sessionMap)
    }

    /**
     * Loads the puzzle data and the runtime, then updates the eligibility of the feature
     */
    override suspend fun initialize() {
        Logger.d("Feature:", "itAdPersonalisation: initialize")

        val dMinus1Timestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val dMinus7Timestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(7)

        val puzzleClearDetailsLastNDays =
            PrebidUtils.historicalClient(AdmonMediation.Companion)
                .getPuzzleClearDetailsLastNDays(dMinus7Timestamp, dMinus1Timestamp,"main")

        // The runtime receives the raw clear count and clear time before the runtime config is
        // loaded.
        itAdsPersonalisationRuntime.puzzleData = puzzleClearDetailsLastNDays

        // If no runtime loads, the method stops here and the feature stays disabled because
        // eligibility is never evaluated.
        if (!loadRuntime())
            return

        updateEligibility()

        //track the eligibility only in the first session of the day
        if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
            if (isFeatureEnabled) {
                // Values are packed in pairs joined by '@': average clear time with total clears,
                // puzzleInterval with coolDownTime, and the logic switch with the increase switch.
                TrackingManager.instance.track(
                    "ad_tracking_max", "it_personalization", "eligibility",
                    "$avgClearTimeLast7Days@$totalPuzzleClearLast7Days",
                    dauDaysInLast7Days.toString(),
                    "${itAdsPersonalisationRuntime.puzzleInterval}" + "@" + "${itAdsPersonalisationRuntime.coolDownTime}",
                    "${itAdsPersonalisationRuntime.getFrequencyLogicSwitch()}" + "@" + "${itAdsPersonalisationRuntime.getFrequencyIncSwitch()}"
                )
            }

        }
    }

    /**
     * Load runtime for ItAdsPersonalisation Feature
     */
    override fun loadRuntime(): Boolean {
        val admonMediation = AdmonMediation.Companion
        val audienceId =
            BaseViewHelper.getExperimentVariant2(
                admonMediation,
                "admon_it_personalization"
            )

        // Variant 0 is the control group and never loads a runtime.
        if(audienceId == 0){
            Logger.d("Feature:", "itAdPersonalisation: Feature in control")
            return false
        }

        var runtimeKey = ""

        // Variants 1 to 3 each pick a payer or non-payer config key.
        when (audienceId) {
            1-> {
                runtimeKey =
                    if (PrebidUtils.isPayer(admonMediation)) {
                        "admon_it_personalisation_payer_var1_new"//Payer var_1
                    } else {
                        "admon_it_personalisation_non_payer_var1_new"//Non payer var_1
                    }
            }
            2-> {
                runtimeKey =
                    if (PrebidUtils.isPayer(admonMediation)) {
                        "admon_it_personalisation_payer_var2_new"//Payer var_2
                    } else {
                        "admon_it_personalisation_non_payer_var2_new"//Non payer var_2
                    }
            }
            3-> {
                runtimeKey = if (PrebidUtils.isPayer(admonMediation)) {
                    "admon_it_personalisation_payer_var3_new"//Payer var_3
                } else {
                    "admon_it_personalisation_non_payer_var3_new"//Non payer var_3
                }
            }
        }

        //get the runtime using the audience id and set the runtime
        val jsonConfig = PrebidUtils.getRuntimeConfig(admonMediation, runtimeKey)

        // Whether loading succeeded is reported to FeatureHealth together with the raw config and
        // the resulting runtime state.
        val isRuntimeLoaded = itAdsPersonalisationRuntime.loadRuntimes(jsonConfig)

        FeatureHealth.checkRuntime(
            "ItAdsPersonalisation",
            isRuntimeLoaded,
            jsonConfig,
            itAdsPersonalisationRuntime.toString()
        )

        return isRuntimeLoaded
    }

    //counts the cleared main puzzles and tracks when the user crosses the average clears
    fun onPuzzleClear(puzzleType: String) {
        if (!isFeatureEnabled)
            return

        // The work runs asynchronously, so the counters may not yet be updated when this method
        // returns.
        ExecutorUtil.launchDefault({
            //convert puzzle type to lower case and remove all non alphabet characters to avoid any discrepancies
            val convertedPuzzleType = puzzleType.lowercase(Locale.ROOT).replace("[^a-z]".toRegex(), "")
            // Only a type that reduces to exactly "main" counts. "MAIN" and "Main-1" both qualify,
            // but "main_puzzle" becomes "mainpuzzle" and does not.
            if (convertedPuzzleType == "main") {
                numPuzzleCompleteSinceInterstitial += 1
                puzzleClearedToday += 1

                // The check on the flag lets the tracking event fire only on the first clear that
                // crosses the floored average, not on every later clear.
                if (itAdsPersonalisationRuntime.getFrequencyIncSwitch() && puzzleClearedToday > floor(avgPuzClearsLast7Days) && !isAvgPuzzleLimitReached) {
                    isAvgPuzzleLimitReached = true
                    TrackingManager.instance.track(
                        "ad_tracking_max", "it_personalization", "user_frequency_increase",
                        totalPuzzleClearLast7Days.toString(), dauDaysInLast7Days.toString(),
                        puzzleClearedToday.toString(), ""
                    )
                }
            }
        })
    }

    /**
     * Resets the interstitial counters when the interstitial call came from the main puzzle
     */
    fun resetParameters() {
        // Counters are left alone for interstitials that were not triggered from the main puzzle
        // flow.
        if (!isFeatureEnabled || !AdmonMediation.instance.applicationData.itViewCallFromMainPuzzle)
            return

        // Both the count and the timestamp start over, so the interval and the cooldown are
        // measured from this interstitial.
        numPuzzleCompleteSinceInterstitial = 0
        lastItPlacementShowTime = MediationUtil.getCurrentTimestamp()
        //finally call the save data
        AdmonMediation.instance.featureController.saveData()

    }

    /**
     * Writes the three counters as one JSON string under "itAdsPer", which loadData reads back. On
     * an exception the map is returned without that entry.
     */
    fun saveData(sessionData: MutableMap<String, String>): MutableMap<String, String> {
        try {
            val itDataObject = buildJsonObject {
                put(
                    "numPuzzleCompleteSinceInterstitial",
                    JsonPrimitive(numPuzzleCompleteSinceInterstitial)
                )
                put("lastItPlacementShowTime", JsonPrimitive(lastItPlacementShowTime))
                put("puzzleClearedToday", JsonPrimitive(puzzleClearedToday))
            }
            sessionData["itAdsPer"] = itDataObject.toString()

            Logger.d(
                "Feature:", "itAdPersonalisation: save data: " +
                    "last session data num puzzle cleared: $numPuzzleCompleteSinceInterstitial " +
                    "last IT show time: $lastItPlacementShowTime puzzle cleared today: $puzzleClearedToday"
            )
            return sessionData
        } catch (e: Exception) {
            Logger.e("Feature:", "itAdPersonalisation: exception in saving data $e")
            return sessionData
        }
    }

    /**
     * Update the eligibility of the feature
     *
     */
    override suspend fun updateEligibility() {
        // Eligibility currently depends on a single condition: whether any inorganic IT runtime is
        // active.
        var isEligible = true
        var nonEligibilityReason = StringBuilder()
        var nonEligibilityData = StringBuilder()

        //if any inorganic it runtimes are eligible then do not allow this runtime feature
        if (AdmonMediation.instance.admonConfig.getIsAnyInorganicItRuntimesActive()) {
            Logger.d(
                "Feature:",
                "itAdPersonalisation: user is eligible for any inorganic IT runtimes, do not start the feature"
            )
            nonEligibilityReason.append("in_organic_active")
            nonEligibilityData.append(AdmonMediation.instance.admonConfig.getIsAnyInorganicItRuntimesActive())
            isEligible = false
        }

        // The result is reported before returning, so health checks also record the ineligible
        // case.
        FeatureHealth.checkEligibility(
            "ItAdsPersonalisation", isEligible, nonEligibilityReason.toString(),
            nonEligibilityData.toString(),)

        if (!isEligible)
            return

        // The feature is enabled before the averages are computed, so until prepareCalculationData
        // finishes the averages keep their earlier values.
        isFeatureEnabled = true

        prepareCalculationData()
    }

    fun loadData(sessionData: JsonObject?) {
        if (sessionData == null)
            return

        try {
            // The saved entry is a JSON string, not an object, so it has to be read as a primitive
            // and parsed again.
            val primitiveElement = sessionData["itAdsPer"]?.jsonPrimitive
            //check if element is null or not
            if (primitiveElement == null)
                return

            val itDataContent = primitiveElement.contentOrNull ?: return

            val itDataObject = Json.parseToJsonElement(itDataContent).jsonObject
            // load  Data to local class
            numPuzzleCompleteSinceInterstitial =
                    itDataObject["numPuzzleCompleteSinceInterstitial"]?.jsonPrimitive?.intOrNull
                        ?: 0
            lastItPlacementShowTime =
                    itDataObject["lastItPlacementShowTime"]?.jsonPrimitive?.longOrNull ?: 0
            puzzleClearedToday = itDataObject["puzzleClearedToday"]?.jsonPrimitive?.intOrNull ?: 0

            // Only the daily clear count resets on a new day. The since-interstitial count and the
            // last show time carry over.
            if (AdmonMediation.instance.applicationData.firstSessionOfTheDay)
                puzzleClearedToday = 0

            Logger.d(
                "Feature:", "itAdPersonalisation: load data: last session data " +
                    "num puzzle cleared: $numPuzzleCompleteSinceInterstitial " +
                    "last IT show time: $lastItPlacementShowTime puzzle cleared today: $puzzleClearedToday"
            )
        } catch (e: Exception) {
            // If parsing fails partway through, fields already assigned keep their new values and
            // the remaining ones keep their old values.
            Logger.e("Feature:", "itAdPersonalisation: exception in loading data $e")
        }
    }
}
