/*
 * Parses the audio caching runtime string into settings for the current user. loadRuntimes walks
 * the '#'-separated entries and picks the first with at least seven ':'-separated fields whose
 * variant list holds the user's "admon_audio_psg" experiment variant. It fills the fields from
 * that entry, and the getters only expose them. Fields keep their defaults (-1 thresholds, 1.0
 * multiplier, empty lists) when nothing matches, but a parse error mid-entry leaves any fields
 * assigned before it in place.
 */
package `in`.mellavo.admon.multiMediation.placementController.audioController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AudioAdsCachingRuntime {
    /**
     * Reassigned for every entry that reaches the variant check, so after a miss it holds that
     * entry's variants.
     */
    private var eligibleVariants = listOf<Int>()
    private var soundLimitForSkippable = listOf<Int>()
    /**
     * -1 means no threshold, which AudioAdsCaching reads as never eligible.
     */
    private var skippableMinDiff: Int = -1
    private var rewardedInAudioMinDiff: Int = -1
    private var rewardedMultiplier: Double = 1.0
    private var eligibleAudioPlacements = listOf<String>()
    private var soundLimitForRewardedAd = listOf<Int>()

    fun getEligibleAudioPlacements(): List<String> {
        return eligibleAudioPlacements
    }

    fun getRewardedInSkippableMinDiffRuntime(): Int {
        return rewardedInAudioMinDiff
    }

    fun getRewardedMultiplierRuntime(): Double {
        return rewardedMultiplier
    }

    fun getSkippableMinDiffRuntime(): Int {
        return skippableMinDiff
    }

    fun getSoundLimitForRewarded(): List<Int> {
        return soundLimitForRewardedAd
    }

    fun getSoundLimitForSkippable(): List<Int> {
        return soundLimitForSkippable
    }

    /**
     * Returns true only after a matching entry is fully parsed; an invalid string, no match, or
     * any exception gives false.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        Logger.d("Audio: Caching", "AudioAdsCachingRuntime: runtimeString = $runtimeString")
        if (!MediationUtil.isValidString(runtimeString)) {
            Logger.d("Audio: Caching", "AudioAdsCachingRuntime: string not valid runtimeString = $runtimeString")
            return false
        }

        try {
            // entries are separated by '#', fields by ':' and values within a field by '_'
            val splitString = runtimeString.split("#")
            for (rawData in splitString) {
                if (!MediationUtil.isValidString(rawData)) {
                    continue
                }
                // Example entry "1_2:SK1_RA1:50_80:3_7:-1_5:1.5_2.0:40_60" for variant 2 and a
                // non-payer gives skippableMinDiff 7, rewardedInAudioMinDiff 5 and multiplier 2.0.
                val runtimeData = rawData.split(":")
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: runtimeData = $runtimeData")
                // Entries with fewer than seven fields are skipped; extra fields are ignored.
                if (runtimeData.size < 7) {
                    continue
                }

                // payers use the first value of per-user fields, non-payers the second
                val index = if (AdmonMediation.instance.applicationData.payerStatus) 0 else 1
                Logger.d(
                    "Audio: Caching", "AudioAdsCachingRuntime: payerStatus = ${AdmonMediation.instance.applicationData.payerStatus}"
                )

                // A non-numeric value throws here, and the catch ends the whole parse, not just
                // this entry.
                eligibleVariants = runtimeData[0].split("_").map { it.toInt() }

                val currentVariant = AdmonMediation.instance.admonConfig
                    .getExperimentVariant("admon_audio_psg")

                if (!eligibleVariants.contains(currentVariant)) {
                    continue
                }

                eligibleAudioPlacements = runtimeData[1].split("_")

                if (eligibleAudioPlacements.isEmpty()) {
                    return false
                }

                // The sound limit lists are kept whole, not picked by the payer index.
                soundLimitForSkippable = runtimeData[2].split("_").map { it.toInt() }

                // A field with only one value puts index 1 out of range for non-payers, which ends
                // the parse with false.
                skippableMinDiff = runtimeData[3].split("_").map { it.toInt() }[index]

                rewardedInAudioMinDiff = runtimeData[4].split("_").map { it.toInt() }[index]

                rewardedMultiplier = runtimeData[5].split("_").map { it.toDouble() }[index]

                soundLimitForRewardedAd = runtimeData[6].split("_").map { it.toInt() }

                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: eligibleVariants = $eligibleVariants")
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: eligibleAudioPlacements = $eligibleAudioPlacements")
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: soundLimitForSkippable = $soundLimitForSkippable")
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: skippableMinDiff = $skippableMinDiff")
                Logger.d(
                    "Audio: Caching", "AudioAdsCachingRuntime: rewardedInSkippableMinDiff = $rewardedInAudioMinDiff"
                )
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: rewardedMultiplier = $rewardedMultiplier")
                Logger.d("Audio: Caching", "AudioAdsCachingRuntime: soundLimitForRewardedAd = $soundLimitForRewardedAd")

                // Later entries are not examined once one matches.
                return true
            }
            return false
        } catch (e: Exception) {
            Logger.d("Audio: Caching", "AudioAdsCachingRuntime: error in runtime loaded error = $e")
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Sent to FeatureHealth as the runtime description.
     */
    override fun toString(): String {
        return "AudioAdsCachingRuntime(eligibleVariants=" + eligibleVariants +
                ", soundLimitForSkippable=" + soundLimitForSkippable +
                ", skippableMinDiff=" + skippableMinDiff +
                ", rewardedInAudioMinDiff=" + rewardedInAudioMinDiff +
                ", rewardedMultiplier=" + rewardedMultiplier +
                ", eligibleAudioPlacements=" + eligibleAudioPlacements +
                ", soundLimitForRewardedAd=" + soundLimitForRewardedAd + ")"
    }
}
