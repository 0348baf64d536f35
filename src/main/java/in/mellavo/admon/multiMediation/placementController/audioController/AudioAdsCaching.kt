/*
 * Decides which audio ad placements get cached, keeping all its state in one process-wide object.
 * initialize first builds the runtime from two remote config values joined by '#' and reports it
 * to FeatureHealth. Only if that load succeeds does it check eligibility. Only if the
 * limited-ad-types phase is below 1 does it mark the feature started and filter placements by the
 * user's calendar day. The runtime getters use !!, so they need an initialize run that got past
 * the feature flag check.
 */
package `in`.mellavo.admon.multiMediation.placementController.audioController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.Logger

object AudioAdsCaching {
    /**
     * Created only by loadRuntime after the feature flag check passes; until then it is null.
     */
    private var audioAdsCachingRuntime: AudioAdsCachingRuntime? = null
    /**
     * Set only when both eligibility checks pass; disableAudioAdsCachingFeature clears it without
     * touching the eligible list.
     */
    private var isFeatureStarted: Boolean = false
    private var rewardedInSkippableMinDiff: Boolean = false
    private var runtimeStatus: Boolean = false
    private var skippableMinDiff: Boolean = false
    /**
     * Only appended to in this object; getEligibleAdUnits hands out this same list, so later
     * appends are visible to callers holding it.
     */
    private var eligibleAudioAdUnits: MutableList<String> = ArrayList<String>()
    private var runtimeString: String = ""

    /**
     * Returns false without creating a runtime when the flag is off; otherwise the health report
     * is sent whether or not parsing succeeded.
     */
    private fun loadRuntime(): Boolean {
        if (!AdmonMediation.instance.admonConfig.featureAudioAdsCaching()) {
            Logger.d("Audio: Caching", "AudioAdsCaching: audio ads feature flag is turned off")
            return false
        }

        runtimeString = getRuntimeString()

        audioAdsCachingRuntime = AudioAdsCachingRuntime()
        Logger.d("Audio: Caching", "AudioAdsCaching: runtimeString = $runtimeString")
        runtimeStatus = audioAdsCachingRuntime!!.loadRuntimes(runtimeString)

        if (!runtimeStatus) {
            Logger.d("Audio: Caching", "AudioAdsCaching: runtime are not loaded properly so returning")
        }
        FeatureHealth.checkRuntime(
            "AudioAdsCaching",
            runtimeStatus,
            runtimeString,
            audioAdsCachingRuntime.toString()
        )
        return runtimeStatus
    }

    /**
     * Failed checks are joined with '@': a failed runtime plus phase 2 gives names
     * "feature_runtime@LimitedAdTypesInit@" and details "false@2@".
     */
    private fun updateEligibility() {
        val mediationList = StringBuilder()
        val detailMessageList = StringBuilder()
        var hc_status = true
        if (!runtimeStatus) {
            hc_status = false
            mediationList.append("feature_runtime@")
            detailMessageList.append(runtimeStatus).append("@")
        }

        val eligibilityStatus = AdmonMediation.instance.featureController
            .limitedAdTypesInit.currentPhase
        // Any phase of 1 or more blocks the feature.
        if (eligibilityStatus >= 1) {
            hc_status = false
            mediationList.append("LimitedAdTypesInit@")
            detailMessageList.append(eligibilityStatus).append("@")
        }

        FeatureHealth.checkEligibility(
            "AudioAdsCaching",
            hc_status,
            mediationList.toString(),
            detailMessageList.toString()
        )

        if (!hc_status) {
            return
        }

        isFeatureStarted = true
        updateAudioAdsEligibility()
    }

    fun disableAudioAdsCachingFeature() {
        isFeatureStarted = false
    }

    /**
     * Placements are classed by the substrings "RA" and "SK". With both day flags false, ["SK1",
     * "SK2", "RA1"] yields only SK1; with both true it yields all three.
     */
    fun filterEligibleAudioPlacements(audioPlacements: List<String>) {
        var isSkippablePlaced = false
        for (placementName in audioPlacements) {
            val isRewardedAd = placementName.contains("RA")
            val isSkippableAd = placementName.contains("SK")

            if (isRewardedAd && isSkippableAd) {
                Logger.d("Audio: Caching", "AudioAdsCaching: invalid placement Name = $placementName")
                continue
            }

            if (isRewardedAd && rewardedInSkippableMinDiff) {
                eligibleAudioAdUnits.add(placementName)
            }
            if (isSkippableAd) {
                if (skippableMinDiff == true) {
                    eligibleAudioAdUnits.add(placementName)
                } else if (!isSkippablePlaced) {
                    // before the min diff is reached only the first skippable placement is used
                    isSkippablePlaced = true
                    eligibleAudioAdUnits.add(placementName)
                }
            }
        }
    }

    fun getEligibleAdUnits(): List<String> {
        return eligibleAudioAdUnits
    }

    fun getIsFeatureEnabled(): Boolean {
        return isFeatureStarted
    }

    fun getRewardedMultiplier(): Double {
        return audioAdsCachingRuntime!!.getRewardedMultiplierRuntime()
    }

    /**
     * loadRuntimes splits this on '#', so entries from both sets are tried in order and the first
     * matching one wins.
     */
    fun getRuntimeString(): String {
        return PrebidUtils.getRuntimeConfig(
            AdmonMediation.Companion,
            "admon_audio_caching_new_set1"
        ) + "#" + PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_audio_caching_new_set2")
    }

    fun getSoundLimitForRewardedAds(): List<Int> {
        return audioAdsCachingRuntime!!.getSoundLimitForRewarded()
    }

    fun getSoundLimitForSkippableAds(): List<Int> {
        return audioAdsCachingRuntime!!.getSoundLimitForSkippable()
    }

    /**
     * Order matters: the eligibility check reads the runtimeStatus and runtime that loadRuntime
     * sets.
     */
    fun initialize() {
        Logger.d("Audio: Caching", "AudioAdsCaching: initialize")
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
    }

    /**
     * A threshold of -1 turns a flag off; otherwise the flag is on from that day onward, e.g.
     * threshold 3 is off on day 2 and on from day 3.
     */
    fun updateAudioAdsEligibility() {
        val userCalendarDay = PrebidUtils.calendarDay(AdmonMediation.Companion)
        skippableMinDiff =
            if (audioAdsCachingRuntime!!.getSkippableMinDiffRuntime() == -1) false else userCalendarDay >= audioAdsCachingRuntime!!.getSkippableMinDiffRuntime()
        rewardedInSkippableMinDiff =
            if (audioAdsCachingRuntime!!.getRewardedInSkippableMinDiffRuntime() == -1) false else userCalendarDay >= audioAdsCachingRuntime!!.getRewardedInSkippableMinDiffRuntime()
        // Appends to the existing eligible list rather than replacing it.
        filterEligibleAudioPlacements(audioAdsCachingRuntime!!.getEligibleAudioPlacements())

        Logger.d("Audio: Caching", "AudioAdsCaching: userCalendarDay  = $userCalendarDay")
        Logger.d("Audio: Caching", "AudioAdsCaching: skippableMinDiff = $skippableMinDiff")
        Logger.d("Audio: Caching", "AudioAdsCaching: rewardedInSkippableMinDiff = $rewardedInSkippableMinDiff")
    }
}
