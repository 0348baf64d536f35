/*
 * Works out, for paying users, how many extra rewarded-video caps and additional caps and rewards
 * to grant, then reports the choice through ad tracking and an application listener. initialize
 * loads one runtime config variant and checks eligibility. Eligible users get their stored
 * predictions normalised and possibly a fresh payer score fetched from the remote "payerScore"
 * endpoint; everyone else goes down the control-group tracking path. Every score path ends in
 * setDsValuesComputed, and calculateValues proceeds only once the feature is enabled, that step is
 * done and, if ad surfacing is enabled, its callback has arrived. Predictions and the sampling
 * flag live in mediationData, while cap results stay in this object's fields.
 */
package `in`.mellavo.admon.feature.video.rvCoolDownPayers

import androidx.core.provider.b_2
import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlin.math.max
import kotlin.random.Random

class RVCoolDownPayers: FeatureInterface {
    /**
     * Set to true only by updateEligibility and never reset to false in this class, so a later
     * failed eligibility check leaves an earlier true in place.
     */
    var isFeatureEnabled = false
        private set

    /**
     * When true, calculateValues also waits for adSurfacingStatusReceived before computing caps.
     */
    private var adSurfacingFeatureEnabled = false
    private var adSurfacingStatusReceived = false
    /**
     * Set once the payer-score step has finished, whether it succeeded, failed or was skipped;
     * calculateValues returns early until then.
     */
    private var valuesComputed = false

    /**
     * These three hold the most recent result of calculateValues and are what
     * sendDataToApplication serialises; they stay 0 until a computation passes its gates.
     */
    private var incrementCapsUsed = 0
    private var additionalCapsUsed = 0
    private var additionalRewardUsed = 0

    private val rvCoolDownPayersRuntime = RVCoolDownPayersRuntime()

    // Tracks the given prediction together with the calendar day and last purchase day
    private fun sendDefaultTracking(currentPrediction: String) {
        // The context field is "calendarDay@lastPurchaseDay", for example "12@5".
        val timezoneCalendarDay = PrebidUtils.calendarDay(AdmonMediation.Companion)
        AdmonMediation.instance.mediation.trackAd(
            "admon_payer_RV_cooldown",
            currentPrediction,
            timezoneCalendarDay.toString() + "@" + AdmonMediation.instance.applicationData.lastPurchaseDay.toString(),
            "",
            "",
            ""
        )
    }

    // Get DS model score and tracking
    private fun getDsModelScore() {
        // The request is identical to the one in sendControlGroupTracking except that syncId comes
        // from cachedTrackingId here.
        val params = AdmonMediation.instance.applicationData.cachedUserHashParams
        val gid = BaseViewHelper.getCachedGameId2(AdmonMediation.Companion)
        val cli = AdmonMediation.instance.applicationData.clientId
        val trackingId = AdmonMediation.instance.applicationData.cachedTrackingId
        val testMode = AdmonMediation.instance.applicationData.cachedTestMode
        val baseURL: String = if (testMode) {
            "https://staging.mediation.example/admon/rest"
        } else {
            "https://prod.mediation.example/admon/rest"
        }

        val queryParams = mutableMapOf(
            "gid" to gid.toString(),
            "env" to MediationUtil.getEnvString(),
            "cli" to cli.toString(),
            "syncId" to trackingId
        )

        DownloadManager.sendRequest(
            baseURL,
            "payerScore",
            "get",
            queryParams,
            params,
            object : DownloadManagerCallback {
                override fun onSuccess(data: String) {
                    BaseViewHelper.logConcatenated("RVCoolDownPayers: fetchRuntime: downloaded data ", data, Logger, "Feature:")
                    // Invalid input on the success path is routed into onFailure, so failure
                    // tracking and setDsValuesComputed still run exactly once for that response.
                    if (!MediationUtil.isValidString(data)) {
                        onFailure("")
                        return
                    }

                    val mainJson = try {
                        Json.parseToJsonElement(data).jsonObject
                    } catch (e: Exception) {
                        onFailure(e.message)
                        return
                    }

                    // The envelope must echo command "payerScore" and action "get", report s ==
                    // true and carry an object under "d"; anything else is treated as a failure.
                    if (!MediationUtil.isValidJSONObject(mainJson) ||
                        mainJson["c"]?.jsonPrimitive?.contentOrNull != "payerScore" ||
                        mainJson["a"]?.jsonPrimitive?.contentOrNull != "get" ||
                        mainJson["s"]?.jsonPrimitive?.booleanOrNull != true ||
                        mainJson["d"] !is JsonObject
                    ) {
                        Logger.w(
                            "Feature:",
                            "RVCoolDownPayers: Downloaded config is invalid $mainJson"
                        )
                        onFailure("")
                        return
                    }

                    Logger.d(
                        "Feature:",
                        "RVCoolDownPayers: fetchRuntime: config is successfully downloaded $mainJson"
                    )

                    val resultJSON = mainJson["d"]?.jsonObject ?: buildJsonObject { }
                    // The model result arrives as a JSON string under d.m, so it is parsed a
                    // second time below.
                    val resultString = resultJSON["m"]?.jsonPrimitive?.contentOrNull ?: ""

                    if (!MediationUtil.isValidString(resultString)) {
                        onFailure("")
                        return
                    }

                    val parsedJSON = try {
                        Json.parseToJsonElement(resultString).jsonObject
                    } catch (e: Exception) {
                        onFailure(e.message)
                        return
                    }

                    // A usable result needs a non-empty "id" and a numeric "sc"; "sc" is the score
                    // stored as the current prediction.
                    if (!MediationUtil.isValidJSONObject(parsedJSON) ||
                        !MediationUtil.isValidString(parsedJSON["id"]?.jsonPrimitive?.contentOrNull) ||
                        parsedJSON["sc"]?.jsonPrimitive?.doubleOrNull == null
                    ) {
                        onFailure("")
                        return
                    }

                    // Without an "lu" timestamp the response still counts as a success, but the
                    // stored current prediction is left as it was.
                    if (parsedJSON["lu"]?.jsonPrimitive?.longOrNull != null) {
                        // The score is stored only when the midnight of lastPurchaseDay is not
                        // after the midnight of "lu".
                        if (MediationUtil.getMidnightTimestamp(
                                AdmonMediation.instance.applicationData.lastPurchaseDay.toLong()
                            ) <=
                            MediationUtil.getMidnightTimestamp(parsedJSON["lu"]?.jsonPrimitive?.longOrNull ?: 0L)
                        ) {
                            AdmonMediation.instance.mediation.mediationData.setDsModelCurrentPayerPrediction(
                                parsedJSON["sc"]?.jsonPrimitive?.doubleOrNull ?: -1.0
                            )
                        }
                    }
                    // Marking values computed also triggers calculateValues, so caps are worked
                    // out right after the score arrives.
                    setDsValuesComputed()
                }

                override fun onFailure(error: String?) {
                    Logger.w(
                        "Feature:",
                        "RVCoolDownPayers: Config failed to download. Reason - $error"
                    )
                    // The "data_absent" event is sent only for users sampled in by
                    // updateEligibilityForTracking (flag 1).
                    if (AdmonMediation.instance.mediation.mediationData.getRvCoolDownPayersTrackingFlag() == 1) {
                        AdmonMediation.instance.mediation.trackAd(
                            "admon_payer_RV_cooldown",
                            "",
                            "data_absent",
                            "",
                            "Previous session data not found",
                            ""
                        )
                    }
                    // Calling this on failure as well lets the feature fall back to base caps
                    // instead of waiting forever.
                    setDsValuesComputed()
                }
            }
        )
    }

    // Get bucket number
    private fun getPurchaseDiffDaysBucket(): Int {
        // purchaseDiffDays holds ascending bucket boundaries; bucket i covers values up to
        // purchaseDiffDays[i + 1].
        val conditionArrays = rvCoolDownPayersRuntime.purchaseDiffDays
        val purchaseDiffDays = AdmonMediation.instance.applicationData.lastPurchaseDay
        var ans = -1

        // Example: boundaries [0, 3, 7, 14] with lastPurchaseDay 5 fail at i = 0 (5 > 3) and match
        // at i = 1 (5 <= 7), giving bucket 1. A value of 20 matches nothing and gets the last
        // bucket, 3.
        for (i in 0 until conditionArrays.size - 1) {
            if (purchaseDiffDays <= conditionArrays[i + 1]) {
                ans = i
                break
            }
        }

        // With an empty boundary list the loop does not run and -1 is returned; calculateValues
        // rejects that bucket.
        return if (ans == -1) {
            conditionArrays.size - 1
        } else {
            ans
        }
    }

    /**
     * Tracks a payer-score sample for users who get no caps: those whose runtime failed to load or
     * who are not eligible. Non-payers, or users with no cached tracking id, produce no event at
     * all.
     */
    private fun sendControlGroupTracking() {
        if (PrebidUtils.isPayer(AdmonMediation.Companion) &&
            MediationUtil.isValidString(AdmonMediation.instance.applicationData.cachedTrackingId)
        ) {
            // Only users whose lastPurchaseDay is above 3 have their score fetched; the rest are
            // tracked with "-1" straight away.
            if (AdmonMediation.instance.applicationData.lastPurchaseDay > 3) {
                val params = AdmonMediation.instance.applicationData.cachedUserHashParams
                val gid = BaseViewHelper.getCachedGameId2(AdmonMediation.Companion)
                val cli = AdmonMediation.instance.applicationData.clientId
                val trackingId = AdmonMediation.instance.applicationData.cachedSyncId
                val testMode = AdmonMediation.instance.applicationData.cachedTestMode
                val baseURL: String = if (testMode) {
                    "https://staging.mediation.example/admon/rest"
                } else {
                    "https://prod.mediation.example/admon/rest"
                }

                val queryParams = mutableMapOf(
                    "gid" to gid.toString(),
                    "env" to MediationUtil.getEnvString(),
                    "cli" to cli.toString(),
                    "syncId" to trackingId
                )

                DownloadManager.sendRequest(
                    baseURL,
                    "payerScore",
                    "get",
                    queryParams,
                    params,
                    object : DownloadManagerCallback {
                        // Response validation matches getDsModelScore, but the score is only
                        // tracked here and never written into mediationData.
                        override fun onSuccess(data: String) {
                            BaseViewHelper.logConcatenated("RVCoolDownPayers: fetchRuntime: downloaded data ", data, Logger, "Feature:")
                            if (!MediationUtil.isValidString(data)) {
                                onFailure("")
                                return
                            }

                            val mainJson = try {
                                Json.parseToJsonElement(data).jsonObject
                            } catch (e: Exception) {
                                onFailure(e.message)
                                return
                            }

                            if (!MediationUtil.isValidJSONObject(mainJson) ||
                                mainJson["c"]?.jsonPrimitive?.contentOrNull != "payerScore" ||
                                mainJson["a"]?.jsonPrimitive?.contentOrNull != "get" ||
                                mainJson["s"]?.jsonPrimitive?.booleanOrNull != true ||
                                mainJson["d"] !is JsonObject
                            ) {
                                Logger.w(
                                    "Feature:",
                                    "RVCoolDownPayers: Downloaded config is invalid $mainJson"
                                )
                                onFailure("")
                                return
                            }

                            Logger.d(
                                "Feature:",
                                "RVCoolDownPayers: fetchRuntime: config is successfully downloaded $mainJson"
                            )

                            val resultJSON = mainJson["d"]?.jsonObject ?: buildJsonObject { }
                            val resultString = resultJSON["m"]?.jsonPrimitive?.contentOrNull ?: ""

                            if (!MediationUtil.isValidString(resultString)) {
                                onFailure("")
                                return
                            }

                            val parsedJSON = try {
                                Json.parseToJsonElement(resultString).jsonObject
                            } catch (e: Exception) {
                                onFailure(e.message)
                                return
                            }

                            if (!MediationUtil.isValidJSONObject(parsedJSON) ||
                                !MediationUtil.isValidString(parsedJSON["id"]?.jsonPrimitive?.contentOrNull) ||
                                parsedJSON["sc"]?.jsonPrimitive?.doubleOrNull == null
                            ) {
                                onFailure("")
                                return
                            }

                            sendDefaultTracking(
                                (parsedJSON["sc"]?.jsonPrimitive?.doubleOrNull ?: -1.0).toString()
                            )
                        }

                        override fun onFailure(error: String?) {
                            // Any failure, including a malformed response routed here from
                            // onSuccess, tracks "-1" as the prediction.
                            sendDefaultTracking("-1")
                        }
                    }
                )
            } else {
                sendDefaultTracking("-1")
            }
        }
    }

    // Set dsvalues calculate flag
    private fun setDsValuesComputed() {
        valuesComputed = true
        // calculateValues checks its own gates, so calling it here is harmless when the feature is
        // disabled or ad surfacing is still pending.
        calculateValues()
    }

    // To update feature runtime
    override fun loadRuntime(): Boolean {
        // Both variant strings must be valid even though only the one chosen by the experiment
        // variant is used.
        val varOne = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_payer_rv_cooldown_var1")
        val varTwo = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_payer_rv_cooldown_var2")

        if (!MediationUtil.isValidString(varOne) || !MediationUtil.isValidString(varTwo)) {
            return false
        }

        val experimentVariant = BaseViewHelper.getExperimentVariant2(
            AdmonMediation.Companion,
            "admon_payer_rv_cooldown"
        )

        // A variant other than 1 or 2 hands an empty config to the runtime loader, and that
        // loader's result decides the return value.
        val runtimeConfig = when (experimentVariant) {
            1 -> varOne
            2 -> varTwo
            else -> ""
        }

        val loadRuntime = rvCoolDownPayersRuntime.loadRuntime(runtimeConfig)

        // The loader's outcome, the raw config and the parsed runtime are reported to feature
        // health whether or not loading succeeded.
        FeatureHealth.checkRuntime("RVPayerCoolDown", loadRuntime, runtimeConfig, rvCoolDownPayersRuntime.toString())

        return loadRuntime
    }

    // Update eligibility
    override suspend fun updateEligibility() {
        Logger.d("Feature:", "RVCoolDownPayers: updateEligibility")
        // Both checks always run, so errorType and errorValues collect every failure as
        // '@'-terminated entries, for example "calendar_day@payer_flag@".
        var eligibility = true

        var errorType = ""
        var errorValues = ""

        // Min days from Install
        if (!FeatureUtil.isUserCalendarDayEligible(rvCoolDownPayersRuntime.minDaysFromInstall)) {
            eligibility = false
            errorType += "calendar_day@"
            errorValues += AdmonMediation.instance.applicationData.calendarDay.toString() + "@"
        }

        // Min payer status
        if (!PrebidUtils.isPayer(AdmonMediation.Companion)) {
            eligibility = false
            errorType += "payer_flag@"
            errorValues += AdmonMediation.instance.applicationData.payerStatus.toString() + "@"
        }

        FeatureHealth.checkEligibility(
            "RVPayerCoolDown",
            eligibility,
            errorType,
            errorValues
        )

        if (!eligibility) {
            return
        }

        isFeatureEnabled = true
        Logger.d("Feature:", "RVCoolDownPayers: feature enabled")
    }

    // Initialize payer cooldown
    override suspend fun initialize() {
        Logger.d("Feature:", "RVCoolDownPayers: initialize")
        // Runtime must load first because eligibility, session values and tracking sampling all
        // read rvCoolDownPayersRuntime.
        val runtimeStatus = loadRuntime()
        if (!runtimeStatus) {
            sendControlGroupTracking()
            return
        }

        updateEligibility()
        if (isFeatureEnabled) {
            // Session values start the score step that eventually calls calculateValues. The
            // sampling flag that the score-failure path reads is set right after this call.
            updateSessionValues()
            updateEligibilityForTracking()
        } else {
            sendControlGroupTracking()
        }
    }

    // Updates ad surfacing callback received flag
    fun updateAdSurfacingCallbackReceived() {
        adSurfacingStatusReceived = true
    }

    // Ad surfacing is eligible for video or not
    fun updateAdSurfacingVideoFeatureStatus(status: Boolean) {
        adSurfacingFeatureEnabled = status
    }

    // Calculate params
    fun calculateValues() {
        // Three gates must all pass: the feature is enabled, the score step has finished, and
        // either ad surfacing is off or its callback has been received.
        if (!isFeatureEnabled || (adSurfacingFeatureEnabled && !adSurfacingStatusReceived) || !valuesComputed) {
            return
        }

        val dsModelCurrentPayerPrediction = AdmonMediation.instance.mediation.mediationData.getDsModelCurrentPayerPrediction()

        // -1.0 marks "no first prediction yet", so the first current prediction seen is kept as
        // the first prediction across later calls.
        if (AdmonMediation.instance.mediation.mediationData.getDsModelFirstPayerPrediction() == -1.0) {
            AdmonMediation.instance.mediation.mediationData.setDsModelFirstPayerPrediction(
                dsModelCurrentPayerPrediction
            )
        }

        val bucket = getPurchaseDiffDaysBucket()
        // Only baseRVCaps bounds the bucket; dSRVCaps, dSModelThreshold and the additional-cap
        // lists are indexed with the same bucket.
        if (bucket < 0 || bucket >= rvCoolDownPayersRuntime.baseRVCaps.size) {
            return
        }

        val baseCaps = rvCoolDownPayersRuntime.baseRVCaps[bucket]
        val dsCaps = rvCoolDownPayersRuntime.dSRVCaps[bucket]
        val dsModelThreshold = rvCoolDownPayersRuntime.dSModelThreshold[bucket]

        var dsModelFired = 0
        // The model changes caps only when a prediction exists (not -1), is below the bucket
        // threshold and dSModelSwitch is on. Example: threshold 0.4, prediction 0.2, base 3, model
        // 5 gives 5 caps with dsModelFired 1; with model caps 2 it gives 3 caps with dsModelFired
        // 0.
        if (!(dsModelCurrentPayerPrediction == -1.0 || dsModelCurrentPayerPrediction >= dsModelThreshold || rvCoolDownPayersRuntime.dSModelSwitch == 0)) {
            incrementCapsUsed = max(dsCaps, baseCaps)
            // When model caps equal base caps, max equals dsCaps and dsModelFired is still 1.
            dsModelFired = if (max(dsCaps, baseCaps) == dsCaps) {
                1
            } else {
                0
            }
        } else {
            incrementCapsUsed = baseCaps
        }

        val baseAdditionalCaps = rvCoolDownPayersRuntime.additionalCapsCount[bucket]
        val baseAdditionalReward = rvCoolDownPayersRuntime.additionalCapsReward[bucket]
        // The additional caps and reward from the bucket are granted only when additionalCapSwitch
        // is exactly 1; otherwise both are zeroed.
        if (rvCoolDownPayersRuntime.additionalCapSwitch == 1) {
            additionalCapsUsed = baseAdditionalCaps
            additionalRewardUsed = baseAdditionalReward
        } else {
            additionalCapsUsed = 0
            additionalRewardUsed = 0
        }

        val predictionVariant = b_2.h(
            dsModelFired,
            "@",
            StringBuilder().append(AdmonMediation.instance.mediation.mediationData.getDsModelFirstPayerPrediction()).append("@").append(dsModelCurrentPayerPrediction)
        )
        val context = PrebidUtils.calendarDay(AdmonMediation.Companion).toString() + "@" + AdmonMediation.instance.applicationData.lastPurchaseDay.toString()
        val previousSessionRVState = AdmonMediation.instance.applicationData.prevSessionRVCapHit.toString() + "@" + AdmonMediation.instance.applicationData.prevSessionRVWatched.toString()
        val previousSessionCoinsGranted = AdmonMediation.instance.applicationData.prevSessionCoinGranted.toString()
        // Tracked as "videoLimit@incrementCaps@additionalCaps", for example "10@5@2".
        val selectedCaps = AdmonMediation.instance.admonConfig.getVideoLimit().toString() + "@" + incrementCapsUsed.toString() + "@" + additionalCapsUsed.toString()

        AdmonMediation.instance.mediation.trackAd(
            "admon_payer_RV_cooldown",
            predictionVariant,
            context,
            previousSessionRVState,
            previousSessionCoinsGranted,
            selectedCaps
        )

        // Every call that passes the gates tracks again and resends the values to the application.
        sendDataToApplication()
    }

    private fun updateEligibilityForTracking() {
        // The sampling result is kept in mediationData; a new draw happens only when no flag is
        // stored (-1) or the runtime sampling rate differs from the stored one.
        val trackingFraction = rvCoolDownPayersRuntime.failureSamplingRate
        Logger.d("Feature:","RVCoolDownPayers: updateEligibilityForTracking: flag - " + AdmonMediation.instance.mediation.mediationData.getRvCoolDownPayersTrackingFlag())

        if (AdmonMediation.instance.mediation.mediationData.getRvCoolDownPayersTrackingFlag() != -1 && trackingFraction == AdmonMediation.instance.mediation.mediationData.getRvCoolDownPayersTrackingFraction()) {
            return
        }

        AdmonMediation.instance.mediation.mediationData.setRvCoolDownPayersTrackingFraction(trackingFraction)

        var trackingFlag = 0
        // nextInt(101) / 100.0 yields 0.00 to 1.00 in steps of 0.01. With a rate of 0.25, the 26
        // values 0.00 to 0.25 set the flag, about 26 of 101; a rate of 0 never samples.
        val randomNumber = Random.nextInt(101) / 100.0
        if (trackingFraction > 0.0 && randomNumber <= trackingFraction) {
            trackingFlag = 1
        }

        Logger.d("Feature:","RVCoolDownPayers: updateEligibilityForTracking: updated flag - " + (trackingFlag == 1))
        AdmonMediation.instance.mediation.mediationData.setRvCoolDownPayersTrackingFlag(trackingFlag)
    }

    private fun updateSessionValues() {
        // Stored predictions of 0.0 are turned into the -1.0 "unknown" marker that calculateValues
        // and getDsModelScore test for.
        if (AdmonMediation.instance.mediation.mediationData.getDsModelFirstPayerPrediction() == 0.0) {
            AdmonMediation.instance.mediation.mediationData.setDsModelFirstPayerPrediction(-1.0)
        }
        if (AdmonMediation.instance.mediation.mediationData.getDsModelCurrentPayerPrediction() == 0.0) {
            AdmonMediation.instance.mediation.mediationData.setDsModelCurrentPayerPrediction(-1.0)
        }

        // Outside test mode, users whose lastPurchaseDay is 3 or less get no score fetch; their
        // current prediction is cleared to -1.0, so only base caps apply.
        if (!(AdmonMediation.instance.applicationData.cachedTestMode || AdmonMediation.instance.applicationData.lastPurchaseDay > 3)) {
            AdmonMediation.instance.mediation.mediationData.setDsModelCurrentPayerPrediction(-1.0)
            setDsValuesComputed()
            return
        }

        val dsModelSwitch = rvCoolDownPayersRuntime.dSModelSwitch

        // With the model switched off the fetch is skipped, because calculateValues would ignore
        // the score anyway.
        if (dsModelSwitch == 0) {
            setDsValuesComputed()
            return
        }

        getDsModelScore()
    }

    private fun sendDataToApplication() {
        Logger.d("Feature:", "RVCoolDownPayers: sendDataToApplication incrementCapsUsed - $incrementCapsUsed additionalCapsUsed - $additionalCapsUsed additionalRewardUsed - $additionalRewardUsed")
        try {
            // The payload looks like
            // {"incrementCapsUsed":5,"additionalCapsUsed":2,"additionalRewardUsed":10}.
            val ob = buildJsonObject {
                put("incrementCapsUsed", incrementCapsUsed)
                put("additionalCapsUsed", additionalCapsUsed)
                put("additionalRewardUsed", additionalRewardUsed)
            }

            // If no featureListeners object is registered, nothing is sent and no error is logged.
            AdmonMediation.instance.featureListeners?.rvCoolDownPayersData(ob.toString())
        } catch (e: Exception) {
            Logger.e("Feature:", "Could not send RV CoolDown Payers data to application", e)
        }
    }
}
