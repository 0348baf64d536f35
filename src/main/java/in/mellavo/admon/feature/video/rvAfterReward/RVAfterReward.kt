/*
 * Runs a rewarded-video follow-up feature that decides whether a popup appears after a reward and
 * which kind it is, and writes those answers into JSON for the caller. initialize loads one
 * runtime config chosen by experiment variant, resets daily counters on the day's first session,
 * then sets the eligibility flags, which the shown code only ever sets to true. A puzzle-gap
 * counter and a daily grant count, both stored in mediationData, connect the methods.
 * canShowRvAfterRewardPopup raises the gap, onPuzzleClear lowers it, and onPopupDismissed adds to
 * the grant count. getRvAfterRewardData must call canShowRvAfterRewardPopup before
 * getRvAfterRewardPopupType, because the second reads the meter flag the first sets.
 */
package `in`.mellavo.admon.feature.video.rvAfterReward

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

// Rewarded Video After Reward, using config runtime features:

class RVAfterReward : FeatureInterface {
    /**
     * Set by canShowRvAfterRewardPopup and cleared by getRvAfterRewardPopupType, so the meter type
     * is reported only for the check that granted the popup.
     */
    private var showMeterPopup = false
    /**
     * Stays true until a w2e_trigger dismissal, so that popup adds at most one to the daily grant
     * count.
     */
    private var showingMeterPopup = false
    private var isMeterPopupEnabled = false

    private var isW2eAdButtonOnlyEnabled = false
    private var isDelayedCrossButtonEnabled = false

    private val rvAfterRewardRuntime = RVAfterRewardRuntime()

    override suspend fun initialize() {
        Logger.d("Feature:", "RVAfterReward: initialize")
        // If the runtime fails to load, every flag stays false and isFeatureEnabled returns false.
        if (!loadRuntime()) return
        updateSessionValues()
        updateEligibility()
        if(isFeatureEnabled()){
            updateDelayedCrossButtonEligibility()
        }
    }

    private fun updateSessionValues() {
        Logger.d("Feature:", "RVAfterReward: updateSessionValues")
        val mediation = AdmonMediation.instance
        // Both daily counters reset only on the first session of a day, so their values carry over
        // between later sessions.
        if(!mediation.applicationData.firstSessionOfTheDay) return
        mediation.mediation.mediationData.setNumW2eDoneFromPopupForDay(0)
        mediation.mediation.mediationData.setPopupShownPuzzleGap(0)
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "RVAfterReward: updateEligibility")
        updateMeterPopupEnabled()
        updateW2eAdButtonOnlyEnabled()
        if (isFeatureEnabled()) {
            Logger.d("Feature:", "RVAfterReward: feature enabled")
        }
    }

    override fun loadRuntime(): Boolean {
        val firstConfig = PrebidUtils.getRuntimeConfig(AdmonMediation, "aw2e_multi_bonus_var1")
        val secondConfig = PrebidUtils.getRuntimeConfig(AdmonMediation, "aw2e_multi_bonus_var2")

        // Both variant configs must be valid even though only one of them is used.
        if (!MediationUtil.isValidString(firstConfig) || !MediationUtil.isValidString(secondConfig)) {
            return false
        }

        // The experiment variant picks which runtime config is used
        val variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_multi_bonus")
        val validVar =
            when (variant) {
                1 -> firstConfig
                2 -> secondConfig
                else -> ""
            }

        val success = rvAfterRewardRuntime.loadRuntime(validVar)
        FeatureHealth.checkRuntime("RVAfterReward", success, validVar, this.rvAfterRewardRuntime.toString())
        return success
    }

    private suspend fun updateMeterPopupEnabled() {
        if (!FeatureUtil.isUserCalendarDayEligible(rvAfterRewardRuntime.mpEligibleDiff)) return
        if (!FeatureUtil.isUserPayerFlagEligible(rvAfterRewardRuntime.mpPayerFlag)) return

        val mediation = AdmonMediation.instance
        val client = mediation.featureController.historicalClient
        val toDay = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        // The window runs from engagementDays days back up to yesterday's midnight, so today is
        // left out.
        val fromDay =
            MediationUtil.getDMinusNthDayMidnightTimestamp(rvAfterRewardRuntime.engagementDays.toLong())
        val dauDays = client.getDauDaysLastNDays(fromDay, toDay)
        val impsW2e = PrebidUtils.historicalClient(AdmonMediation).getImpsCountLastNDays(
            3,
            fromDay,
            toDay
        )

        // This keeps the popup away from users who already watch enough. Example: 6 impressions
        // over 3 active days gives 2.0, which meets a threshold of 1.5, so the flag stays false.
        // With zero active days the ratio is skipped and the popup is enabled.
        if(dauDays > 0 && (impsW2e.toDouble() / dauDays) >= rvAfterRewardRuntime.w2eEligibility) return

        isMeterPopupEnabled = true
    }

    private fun updateW2eAdButtonOnlyEnabled() {
        if (!FeatureUtil.isUserCalendarDayEligible(rvAfterRewardRuntime.wabEligibleDiff)) return
        if (!FeatureUtil.isUserPayerFlagEligible(rvAfterRewardRuntime.wabPayerFlag)) return

        isW2eAdButtonOnlyEnabled = true
    }

    private fun updateDelayedCrossButtonEligibility() {
        if (!FeatureUtil.isUserCalendarDayEligible(rvAfterRewardRuntime.minDiffCrossDelay)) return
        if (!FeatureUtil.isUserPayerFlagEligible(rvAfterRewardRuntime.delayEnablePayerFlag)) return

        isDelayedCrossButtonEnabled = true
    }

    private fun canShowRvAfterRewardPopup():Boolean {
        // Both flags are cleared first so a refusal never leaves state from an earlier check.
        showMeterPopup = false
        showingMeterPopup = false
        if(isMeterPopupEnabled){
            val mediation = AdmonMediation.instance
            if(mediation.mediation.mediationData.getPopupShownPuzzleGap() <= 0 &&
                mediation.mediation.mediationData.getNumW2eDoneFromPopupForDay() < rvAfterRewardRuntime.dailyPopupGrantLimit){
                // The +1 sets the wait. Example: popupGapPuzzle 2 stores 3, and three
                // onPuzzleClear calls bring it back to 0, when the popup is allowed again.
                mediation.mediation.mediationData.setPopupShownPuzzleGap(rvAfterRewardRuntime.popupGapPuzzle + 1)
                showMeterPopup = true
                showingMeterPopup = true
                return true
            }
        }
        // When the meter popup is refused, the result falls back to whether the ad-button-only
        // mode is enabled.
        return false || isW2eAdButtonOnlyEnabled
    }

    private fun getRvAfterRewardPopupType(): Int {
        if(showMeterPopup){
            showMeterPopup = false
            // Types 1 and 2 are meter variants and 3 and 4 are button-only variants, chosen by the
            // runtime UI switches. -1 means neither applies.
            return if(rvAfterRewardRuntime.uiMeterSwitch == 1) 1 else 2
        }
        if(isW2eAdButtonOnlyEnabled){
            return if(rvAfterRewardRuntime.uiWatchButtonSwitch == 1) 3 else 4
        }
        return -1
    }

    fun onPopupDismissed(data: JsonObject) {
        // A missing key gives an empty string and a JSON null gives null. Both fall through to the
        // warning below.
        val dismissAction = if(data.containsKey("dismissAction")) data["dismissAction"]?.jsonPrimitive?.contentOrNull else ""
        if(dismissAction == "w2e_trigger"){
            if(showingMeterPopup) {
                showingMeterPopup = false
                AdmonMediation.instance.mediation.mediationData.incNumW2eDoneFromPopupForDay()
            }
        } else if (dismissAction != "close") {
            Logger.w("Feature:", "Invalid key passed for dismiss action in rv after reward")
        }
    }

    fun onPuzzleClear() {
       // The value is clamped at zero, so extra clears never make the gap negative.
       if(AdmonMediation.instance.mediation.mediationData.getPopupShownPuzzleGap() > 0) AdmonMediation.instance.mediation.mediationData.decPopupShownPuzzleGap()
        else AdmonMediation.instance.mediation.mediationData.setPopupShownPuzzleGap(0)
    }

    fun isFeatureEnabled():Boolean = isMeterPopupEnabled || isW2eAdButtonOnlyEnabled

    fun getSessionData(sessionObject: JsonObject) : JsonObject {
        if (isFeatureEnabled()){
            try {
                val rvAfterRewardData = buildJsonObject {
                    put("rvAfterRewardMultipliers", JsonArray(rvAfterRewardRuntime.bonusRewardMultipliers.map { JsonPrimitive(it) }))
                    put("rvAfterNeedleSpeed", JsonPrimitive(rvAfterRewardRuntime.bonusNeedleSpeed))
                    // The cross delay and close-only values are sent as 0 unless the delayed cross
                    // button passed its own eligibility checks.
                    put("rvAfterCrossDelay", JsonPrimitive(if(isDelayedCrossButtonEnabled) rvAfterRewardRuntime.crossDelay else 0))
                    put("rvAfterOnlyButtonClose", JsonPrimitive(if(isDelayedCrossButtonEnabled) rvAfterRewardRuntime.onlyButtonClose else 0))
                    put("rvAfterCoinGrantAnim", JsonPrimitive(rvAfterRewardRuntime.coinGrantAnimation))
                    put("rvAfterButtonPulsation", JsonPrimitive(rvAfterRewardRuntime.w2eButtonPulsation))
                }
                val json = sessionObject.toMutableMap()
                json["rvAfterReward"] = rvAfterRewardData
                return JsonObject(json)
            } catch (e: Exception) {
                Logger.e("Feature:", "RVAfterReward error in sending session data", e)
            }
        }
        return sessionObject
    }

    fun getRvAfterRewardData(data: JsonObject) : JsonObject {
        if (isFeatureEnabled()){
            try {
                // This call changes the gap and flags, so each call of this method can use up a
                // popup slot.
                val rvAfterRewardData = canShowRvAfterRewardPopup()
                val json = data.toMutableMap()
                json["rvAfterPopup"] = JsonPrimitive(rvAfterRewardData)
                json["rvAfterPopupType"] = JsonPrimitive(getRvAfterRewardPopupType())
                return JsonObject(json)
            } catch (e: Exception) {
                Logger.e("Feature:", "RVAfterReward error in sending json data", e)
            }
        }
        return data
    }
}
