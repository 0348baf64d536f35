/*
 * Decides whether audio-ad surfacing is on, using remote config and the user's eligibility, and
 * exposes the parsed settings to callers. initialize calls loadRuntime first. loadRuntime picks a
 * runtime string by experiment variant and platform and hands it to AudioSurfacingRuntime to
 * parse. Only if parsing succeeds does updateEligibility check the ad switch, payer flag, puzzle
 * number and calendar day against the parsed thresholds. The flag set there gates getSessionData,
 * which adds an "audioSurfacing" entry to session JSON. The getters read the shared runtime
 * instance directly, so before a successful load they return its defaults.
 */
package `in`.mellavo.admon.audioMediation.audio.feature.audioSurfacing

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AudioSurfacing : FeatureInterface {

    /**
     * Starts false, and only updateEligibility ever sets it (to true). Nothing in this class
     * clears it again.
     */
    private var isFeatureEnabled = false

    private fun isFeatureEnabled(): Boolean {
        return isFeatureEnabled
    }

    /**
     * Single instance shared by loadRuntime, updateEligibility and every getter. Parsing
     * overwrites its fields in place.
     */
    private val audioSurfacingRuntime = AudioSurfacingRuntime()

    override suspend fun initialize() {
        Logger.d("Audio: Feature:", "AudioSurfacing: initialize")
        // When no runtime loads, eligibility is never evaluated and the feature stays disabled.
        if (!loadRuntime()) {
            return
        }

        updateEligibility()
    }

    /**
     * Returns a new object with an "audioSurfacing" entry only when the feature is enabled,
     * replacing any existing entry of that name. When disabled, or if building the entry throws,
     * the original data object is returned unchanged.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        if (isFeatureEnabled()) {
            try {
                val audioSurfacingData = buildJsonObject {
                    put("asui", JsonPrimitive(GameSpecificUtil.audioAdUi()))
                    put("apct", JsonPrimitive(audioSurfacingRuntime.puzzleCompletionThreshold))
                }
                // JsonObject is read-only, so the entries are copied into a mutable map and
                // wrapped in a fresh JsonObject.
                val sessionData = data.toMutableMap()
                sessionData["audioSurfacing"] = audioSurfacingData
                return JsonObject(sessionData)
            } catch (e: Exception) {
                Logger.e("Audio: Feature:", "AudioSurfacing: error in sending session data", e)
            }
        }
        return data
    }

    override fun loadRuntime(): Boolean {
        Logger.d("Audio: Feature:", "AudioSurfacing: loadRuntime")
        try {
            // Android reads the plain keys, and every other platform reads the "_ios" keys.
            val runtimeVariant1 =
                AdmonMediation.instance.admonConfig.getRuntime(if (MediationUtil.isAndroid()) "admon_audio_var1" else "admon_audio_var1_ios")
            val runtimeVariant2 =
                AdmonMediation.instance.admonConfig.getRuntime(if (MediationUtil.isAndroid()) "admon_audio_var2" else "admon_audio_var2_ios")
            val experiment =
                AdmonMediation.instance.admonConfig.getExperimentVariant("admon_audioads")
            var runtime = ""
            var loaded = false
            // Only variant 1 or 2 with a valid string loads anything. Any other variant leaves
            // loaded false and runtime empty. For example, variant 2 with an invalid var2 string
            // does not fall back to var1.
            when {
                experiment == 1 && MediationUtil.isValidString(runtimeVariant1) -> {
                    runtime = runtimeVariant1
                    loaded = audioSurfacingRuntime.loadRuntime(runtimeVariant1)
                }

                experiment == 2 && MediationUtil.isValidString(runtimeVariant2) -> {
                    runtime = runtimeVariant2
                    loaded = audioSurfacingRuntime.loadRuntime(runtimeVariant2)
                }
            }
            // Reported on both success and failure. On failure the runtime's toString still shows
            // its defaults or any partly parsed values.
            FeatureHealth.checkRuntime("AudioAd", loaded, runtime, audioSurfacingRuntime.toString())
            return loaded
        } catch (e: Exception) {
            Logger.e(
                "Audio: Feature:",
                "AudioSurfacing: Could not get runtime or experiment for Audio Ads Surfacing",
                e
            )
        }
        return false
    }

    override suspend fun updateEligibility() {
        Logger.d("Audio: Feature:", "AudioSurfacing: updateEligibility")
        // Every check runs even after one fails, so all failing reasons are gathered. Each reason
        // key and the observed value go into the two builders in matching order, each ending with
        // "@". For example, if only the ad-switch and puzzle checks fail with adSwitch 0 and
        // puzzle 40, the results are "ad_switch@puzzle_num@" and "0@40@".
        var featureEligibility = true
        val notEligibleReason = StringBuilder()
        val fulFilledReason = StringBuilder()
        // Only the exact value 1 passes this check.
        if (audioSurfacingRuntime.adSwitch != 1) {
            notEligibleReason.append("ad_switch" + "@")
            fulFilledReason.append(audioSurfacingRuntime.adSwitch).append("@")
            featureEligibility = false
        }
        if (!FeatureUtil.isUserPayerFlagEligible(audioSurfacingRuntime.payerFlag)) {
            notEligibleReason.append("payer_flag" + "@")
            fulFilledReason.append(AdmonMediation.instance.applicationData.payerStatus)
                .append("@")
            featureEligibility = false
        }
        if (!FeatureUtil.isUserPuzzleNumEligible(audioSurfacingRuntime.minPuzzle)) {
            notEligibleReason.append("puzzle_num" + "@")
            fulFilledReason.append(AdmonMediation.instance.applicationData.puzzle).append("@")
            featureEligibility = false
        }
        if (!FeatureUtil.isUserCalendarDayEligible(audioSurfacingRuntime.minCohort)) {
            notEligibleReason.append("calendar_day" + "@")
            fulFilledReason.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
            featureEligibility = false
        }

        FeatureHealth.checkEligibility(
            "AudioAd",
            featureEligibility,
            notEligibleReason.toString(),
            fulFilledReason.toString()
        )

        // Health is reported before this return, so ineligible users are still logged.
        if (!featureEligibility) {
            return
        }

        isFeatureEnabled = true
        Logger.d("Audio: Feature:", "AudioSurfacing: feature enabled")
    }

    /**
     * Only 1 counts as on, and any other value is off.
     */
    val isSoundSwitchEnabled: Boolean
        get() = audioSurfacingRuntime.soundSwitch == 1

    /**
     * These getters pass runtime values through without checking featureEnabled, so callers get
     * numbers even while the feature is off.
     */
    val maxAudioAdsLimit: Int
        get() = audioSurfacingRuntime.maxAudioAds

    val audioCountdownTime: Int
        get() = audioSurfacingRuntime.optOutCoolDown

    val audioPuzzleGap: Int
        get() = audioSurfacingRuntime.puzzleGap

    val audioAdsUIVariant: Int
        get() = audioSurfacingRuntime.uiSwitch

    val gridCellOverlapSwitch: Int
        get() = audioSurfacingRuntime.gridCellOverlapCheck

    val fallbackSwitch: Int
        get() = audioSurfacingRuntime.fallbackSwitch

    val detailedTrackingSwitch: Int
        get() = audioSurfacingRuntime.detailedTrackingSwitch

    /**
     * Exposes the flag that updateEligibility sets.
     */
    val featureEnabled: Boolean
        get() = isFeatureEnabled
    val payerFlag: List<Int>
        get() = audioSurfacingRuntime.payerFlag
    val screenSwitch: List<Int>
        get() = audioSurfacingRuntime.screenSwitch
    val lastAdsSwitch: List<Int>
        get() = audioSurfacingRuntime.lastAdsSwitch

    val timeLastAds: List<Int>
        get() = audioSurfacingRuntime.timeLastAds

    val timeFromPuzzleStart: Int
        get() = audioSurfacingRuntime.timeFromPuzzleStart
}
