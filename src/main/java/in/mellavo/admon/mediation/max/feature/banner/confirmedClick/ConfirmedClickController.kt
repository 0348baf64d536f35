/*
 * Decides, once per instance, whether banner ads should move to an alternate ad unit or get an
 * unclickable overlay, based on a click-through rate computed from stored impression and click
 * counts. initialize runs loadRuntime, then updateEligibility, and runs updateValues only if the
 * feature was enabled. The state that updateValues sets (clickThroughRate, thresholdExhausted,
 * trackingFlag) feeds isAlternateAdUnitActive, getAlternateAdUnit and isBannerOverlayActive.
 * Tracking events fire only when trackingFlag is 1. saveData and loadData carry the sampling
 * fraction and flag across sessions.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.confirmedClick

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConfirmedClickController : FeatureInterface {
    /**
     * initDone is set before loadRuntime, so a failed config load is not retried by a later
     * initialize call on the same instance.
     */
    private var initDone = false
    private var impressionCount = 0
    /**
     * A percentage, not a ratio: 3 clicks over 200 impressions gives 1.5. It stays 0.0 unless
     * updateValues runs.
     */
    private var clickThroughRate = 0.0
    private var trackingFraction: Double = 0.0
    /**
     * -1 means no sample has been drawn or restored, 1 means sampled in for tracking, and 0 means
     * sampled out.
     */
    private var trackingFlag = -1

    var isFeatureEnabled = false
        private set

    /**
     * Set in updateValues when the CTR exceeds any network threshold and never cleared afterwards,
     * so the alternate ad unit stays chosen for this instance.
     */
    private var thresholdExhausted = false

    override fun loadRuntime(): Boolean {
        Logger.d("Feature:", "ConfirmedClick: loadRuntime")
        val runtimeConfigSet1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_confirmed_click_set1")
        val runtimeConfigSet2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_confirmed_click_set2")

        // Both config keys must hold valid strings; if either is missing, the model is never
        // loaded and the feature stays disabled.
        if (MediationUtil.isValidString(runtimeConfigSet1).not() || MediationUtil.isValidString(runtimeConfigSet2).not()) {
            return false
        }

        // concatenate both the strings
        val runtimeConfig: String = runtimeConfigSet1 + "##" + runtimeConfigSet2
        // The two halves are joined with "##" into a single string that is handed to the model.
        return confirmedClickModel.loadRuntime(runtimeConfig)
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "ConfirmedClick: updateEligibility")
        val currentSessionNumber =
            PrebidUtils.calendarDay(AdmonMediation.Companion)

        // A minDiff of -1 disables the feature; otherwise the calendar day count must reach
        // minDiff.
        if (confirmedClickModel.minDiff == -1 || currentSessionNumber < confirmedClickModel.minDiff) {
            Logger.d("Feature:", "ConfirmedClick: updateEligibility: min diff not satisfied")
            return
        }

        // check for min banner imps
        val impsDay = confirmedClickModel.impsDay
        // impsDay is read as [minimum impressions, days back]; with fewer than two entries the
        // feature stays disabled.
        if (impsDay.size < 2) {
            return
        }

        // value at index 1 in impsDay indicates number of days back to consider
        if(impsDay[1] < 1) {
            return
        }
        // With impsDay[1] = 3, the value 2 is passed here, and the count runs from that midnight
        // up to the local midnight endTime.
        val startTime =
            MediationUtil.getDMinusNthDayMidnightTimestamp((impsDay[1] - 1).toLong())
        val endTime = MediationUtil.getLocalMidnightTimestamp()
        // This local impressionCount shadows the field, so the field is left untouched here; only
        // updateValues stores it.
        val impressionCount = PrebidUtils.historicalClient(AdmonMediation.Companion).getImpsCountLastNDays(2, startTime, endTime)

        // For example, impsDay [500, 3] with 450 counted impressions returns without enabling the
        // feature.
        if (impressionCount < impsDay[0]) {
            Logger.d("Feature:", "ConfirmedClick: updateEligibility: minimum banner impressions not met")
            return
        }

        isFeatureEnabled = true
        Logger.d("Feature:", "ConfirmedClick: updateEligibility: feature enabled")
    }

    override suspend fun initialize() {
        if (initDone) {
            return
        }
        Logger.d("Feature:", "ConfirmedClick: initialize")
        initDone = true

        if (loadRuntime().not()) {
            return
        }
        updateEligibility()

        // updateValues if feature enabled
        if (isFeatureEnabled) {
            updateValues()
        }

        // thresholdExhausted can only be true if updateValues ran, so this event needs the feature
        // to be enabled and a threshold to be exceeded.
        if (isAlternateAdUnitActive()) {
            if (shouldFireTracking()) {
                val impsCondition = confirmedClickModel.impsDay.joinToString("@")
                val thresholdCondition = confirmedClickModel.networkThreshold.entries.joinToString("@") { it.key + "_" + it.value }
                val booleanCondition = impsCondition + "@" + thresholdCondition
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "confirmed_click",
                    "alt_adunit_init",
                    clickThroughRate.toString(),
                    impressionCount.toString(),
                    booleanCondition,
                    getAlternateAdUnit()
                )
            }
        }
    }

    private suspend fun updateValues() {
        // eligibility met. Now fetch values and traffic qualifier to fire tracking
        val impsDay = confirmedClickModel.impsDay
        if (impsDay.size < 2) {
            return
        }

        // value at index 1 in impsDay indicates number of days back to consider
        if(impsDay[1] < 1) {
            return
        }
        val startTime =
            MediationUtil.getDMinusNthDayMidnightTimestamp((impsDay[1] - 1).toLong())
        val endTime = MediationUtil.getLocalMidnightTimestamp()
        val impressionCount =
            PrebidUtils.historicalClient(AdmonMediation.Companion).getImpsCountLastNDays(2, startTime, endTime)
        val clickCount =
            PrebidUtils.historicalClient(AdmonMediation.Companion).getClickCountLastNDays(2, startTime, endTime)

        this.impressionCount = impressionCount
        // This is floating-point division, so zero impressions gives NaN or Infinity rather than
        // throwing.
        clickThroughRate = (clickCount.toDouble() * 100) / (impressionCount)
        Logger.d("Feature:", "ConfirmedClick: updateValues: imps - $impressionCount clicks - $clickCount")
        Logger.d("Feature:", "ConfirmedClick: updateValues: ctr: $clickThroughRate")

        // check for networks for which threshold has been exhausted
        for (entry in confirmedClickModel.networkThreshold.entries) {
            if (clickThroughRate > entry.value) {
                // switch to the alternate ad unit
                thresholdExhausted = true
                Logger.d("Feature:", "ConfirmedClick: updateValues: threshold exhausted for ${entry.key} - ${entry.value}")
                break // only the first entry
            }
        }

        // When loadData restored a flag and the configured fraction is unchanged, the earlier draw
        // is reused, so a device stays in or out of the sample across sessions.
        if ((trackingFlag != -1) && (confirmedClickModel.trackingFraction == trackingFraction)) {
            if (shouldFireTracking()) {
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "confirmed_click",
                    "session_start",
                    clickThroughRate.toString(),
                    "",
                    "banner",
                    ""
                )
            }
            return
        }

        // The new fraction is stored before the draw, so saveData persists it together with the
        // new flag.
        trackingFraction = confirmedClickModel.trackingFraction


        // The draw picks an integer from 0 to 100 inclusive and scales it to 0.00–1.00 in steps of
        // 0.01. A fraction of 0.25 passes for 26 of the 101 outcomes, and a fraction of 0 never
        // passes.
        val random = (0..100).random().toDouble() / 100;
        val flag = (trackingFraction > 0.0) && (random <= trackingFraction)
        Logger.d("Feature:", "ConfirmedClick: updateEligibilityForTracking: updated flag - $flag")
        trackingFlag = if (flag) {
            1
        } else {
            0
        }

        if (shouldFireTracking()) {
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "confirmed_click",
                "session_start",
                clickThroughRate.toString(),
                "",
                "banner",
                ""
            )
        }
    }

    fun shouldFireTracking(): Boolean {
        return trackingFlag == 1
    }

    /**
     * This requires both an exceeded threshold and a non-empty alternateAdUnit from the model.
     */
    fun isAlternateAdUnitActive(): Boolean {
        if (thresholdExhausted.not()) {
            return false
        }

        // check if valid alt ad unit exists
        return confirmedClickModel.alternateAdUnit.isNotEmpty()
    }

    fun getAlternateAdUnit(): String {
        if (isAlternateAdUnitActive().not()) {
            return ""
        }
        Logger.d("Feature:", "ConfirmedClick: getAlternateAdUnit ${confirmedClickModel.alternateAdUnit}")
        return confirmedClickModel.alternateAdUnit
    }

    /**
     * The overlay and the alternate ad unit exclude each other, and a bannerUnClickable value of 0
     * turns the overlay off entirely.
     */
    fun isBannerOverlayActive(networkName: String, adUnitId: String): Boolean {
        // must ensure that alternate ad unit isn't active
        if (isAlternateAdUnitActive() || confirmedClickModel.bannerUnClickable == 0) {
            return false
        }

        // The name is lowercased and sanitized before matching; if nothing is left, the method
        // returns false.
        val networkFixedName = MediationUtil.sanitizeData(networkName.lowercase())
        if (networkFixedName.isEmpty()) return false
        var actualNetworkName = ""

        // fuzzy match the network name against the known abbreviations
        for (abbreviation in MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keys) {
            // Substring match works both ways, so "applovin" matches a key "app".
            if (abbreviation.contains(networkFixedName) || networkFixedName.contains(abbreviation)) {
                // The first key in the map's iteration order that matches either way wins, so
                // overlapping abbreviations resolve by that order.
                actualNetworkName = MediationConstants.NETWORK_NAMES_ABBREVIATIONS[abbreviation] ?: ""
                break
            }
        }

        if (actualNetworkName.isEmpty()) {
            return false
        }
        Logger.d("Feature:", "ConfirmedClick: isBannerOverlayActive network name - $actualNetworkName")

        val networkThreshold = confirmedClickModel.networkThreshold
        if (networkThreshold.containsKey(actualNetworkName)) {
            val threshold: Double = networkThreshold.getOrElse(actualNetworkName) { 0.0 }
            // This uses >=, while updateValues uses >, so a CTR exactly equal to the threshold
            // reaches here without setting thresholdExhausted.
            if (clickThroughRate >= threshold) {
                Logger.d("Feature:", "ConfirmedClick: isBannerOverlayActive overlay enabled")
                if (shouldFireTracking()) {
                    val impsCondition = confirmedClickModel.impsDay.joinToString("@")
                    val thresholdCondition = confirmedClickModel.networkThreshold.entries.joinToString("@") { it.key + "_" + it.value }
                    val booleanCondition = impsCondition + "@" + thresholdCondition
                    TrackingManager.getInstance().track(
                        "ad_tracking_max",
                        "confirmed_click",
                        "bn_unclickable",
                        clickThroughRate.toString(),
                        impressionCount.toString(),
                        booleanCondition,
                        adUnitId
                    )
                }
                return true
            }
        }

        return false
    }

    /**
     * Only the fraction and the flag are persisted, e.g.
     * {"trackingFraction":0.25,"trackingFlag":1}; the CTR and counts are recomputed each session.
     */
    fun saveData(): String {
        val jsonObject = buildJsonObject {
            put("trackingFraction", JsonPrimitive(trackingFraction))
            put("trackingFlag", JsonPrimitive(trackingFlag))
        }
        return jsonObject.toString()
    }

    fun loadData(jsonString: String?) {
        if (MediationUtil.isValidString(jsonString).not()) {
            return
        }
        // Malformed JSON or a non-object value throws from the kotlinx parser or the jsonObject
        // accessor. Missing keys fall back to 0.0 and -1, which forces a fresh draw in
        // updateValues.
        val jsonObject = Json.parseToJsonElement(jsonString ?: "").jsonObject
        trackingFraction = jsonObject["trackingFraction"]?.jsonPrimitive?.double ?: 0.0
        trackingFlag = jsonObject["trackingFlag"]?.jsonPrimitive?.int ?: -1
        Logger.d("Feature:", "ConfirmedClick: last session data fraction - $trackingFraction flag - $trackingFlag")
    }

    /**
     * This is declared last, but property initializers run in the constructor, so the model exists
     * before any method is called.
     */
    private val confirmedClickModel = ConfirmedClickModel()
}
