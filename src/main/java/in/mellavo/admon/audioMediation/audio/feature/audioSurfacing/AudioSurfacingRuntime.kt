/*
 * Holds the audio surfacing settings with built-in defaults, which a colon-delimited runtime
 * string can overwrite. loadRuntime needs thirteen fields in a fixed order, reads up to five
 * optional trailing ones, and forwards one of those to the game-side listener instead of storing
 * it. AudioSurfacing reads the fields through its getters and eligibility checks. toString joins
 * the current values back with colons for health reporting.
 */
package `in`.mellavo.admon.audioMediation.audio.feature.audioSurfacing

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class AudioSurfacingRuntime {
    /**
     * These defaults hold until a parse assigns over them. A parse that throws partway leaves the
     * earlier fields updated and the later ones at their previous values.
     */
    var adSwitch = 1
    var payerFlag: List<Int> = mutableListOf(0, 1)
    var minPuzzle = 100
    var maxAudioAds = 1
    var minCohort = 14
    var lastAdsSwitch = listOf(1, 1, 1)
    var timeLastAds = listOf(120, 60, 10)
    var timeFromPuzzleStart = 20
    var puzzleGap = 1
    var puzzleCompletionThreshold = 70
    var optOutCoolDown = 3
    var soundSwitch = 0
    var screenSwitch = listOf(1)
    var uiSwitch = 0
    var gridCellOverlapCheck = 0
    var fallbackSwitch = 0
    var detailedTrackingSwitch = 0

    // Runtime is colon-separated; list values inside a field are underscore-separated.
    fun loadRuntime(runtimeData: String): Boolean {
        // Example: "1:0_1:100:1:14:1_1_1:120_60_10:20:1:70:3:0:1" splits into 13 parts and
        // reproduces the defaults. A fourteenth part would also set uiSwitch.
        try {
            val audioRuntime: List<String> = runtimeData.split(":")
            // Input with fewer than 13 parts is rejected before any field changes.
            if (audioRuntime.size < 13) {
                return false
            }
            // A part that is not an integer throws NumberFormatException, which the catch below
            // handles, so the method returns false.
            adSwitch = audioRuntime[0].toInt()
            // An empty part splits to a single empty string whose toInt throws, so each list field
            // needs at least one number.
            payerFlag = audioRuntime[1].split("_").map { it.toInt() }
            minPuzzle = audioRuntime[2].toInt()
            maxAudioAds = audioRuntime[3].toInt()
            minCohort = audioRuntime[4].toInt()
            lastAdsSwitch = audioRuntime[5].split("_").map { it.toInt() }
            timeLastAds = audioRuntime[6].split("_").map { it.toInt() }
            timeFromPuzzleStart = audioRuntime[7].toInt()
            puzzleGap = audioRuntime[8].toInt()
            puzzleCompletionThreshold = audioRuntime[9].toInt()
            optOutCoolDown = audioRuntime[10].toInt()
            soundSwitch = audioRuntime[11].toInt()
            screenSwitch = audioRuntime[12].split("_").map { it.toInt() }

            // Parts 13 to 17 are optional and read only when present, and any absent ones keep
            // their current values.
            if (audioRuntime.size > 13) {
                uiSwitch = audioRuntime[13].toInt()
            }
            if (audioRuntime.size > 14) {
                // Part 14 is not stored here. It goes as a raw string to the game-side listener,
                // and nothing happens when audioMediationListeners is null.
                AdmonMediation.instance.audioMediationListeners?.updateAudioAdsGameSideRuntime(audioRuntime[14])
            }
            if (audioRuntime.size > 15) {
                gridCellOverlapCheck = audioRuntime[15].toInt()
            }
            if (audioRuntime.size > 16) {
                fallbackSwitch = audioRuntime[16].toInt()
            }
            if (audioRuntime.size > 17) {
                detailedTrackingSwitch = audioRuntime[17].toInt()
            }
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: adSwitch $adSwitch")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: payerFlag $payerFlag")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: minPuzzle $minPuzzle")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: maxAudioAds $maxAudioAds")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: minCohort $minCohort")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: lastAdsSwitch $lastAdsSwitch")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: timeLastAds $timeLastAds")
            Logger.d(
                "Audio: Feature:",
                "AudioSurfacing: Runtime: timeFromPuzzleStart $timeFromPuzzleStart"
            )
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: puzzleGap $puzzleGap")
            Logger.d(
                "Audio: Feature:",
                "AudioSurfacing: Runtime: puzzleCompletionThreshold $puzzleCompletionThreshold"
            )
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: optOutCooldown $optOutCoolDown")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: soundSwitch $soundSwitch")
            Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: screenSwitch $screenSwitch")
            // Optional fields are logged under the same size conditions that read them. Part 14 is
            // not logged.
            if (audioRuntime.size > 13) {
                Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: uiSwitch $uiSwitch")
            }
            if (audioRuntime.size > 15) {
                Logger.d(
                    "Audio: Feature:",
                    "AudioSurfacing: Runtime: gridCellOverlapCheck $gridCellOverlapCheck"
                )
            }
            if (audioRuntime.size > 16) {
                Logger.d("Audio: Feature:", "AudioSurfacing: Runtime: fallbackSwitch $fallbackSwitch")
            }
            if (audioRuntime.size > 17) {
                Logger.d(
                    "Audio: Feature:",
                    "AudioSurfacing: Runtime: detailedTrackingSwitch $detailedTrackingSwitch"
                )
            }
            // Reached only after all thirteen required parts and any present optional numeric
            // parts parse as integers.
            return true
        } catch (e: Exception) {
            Logger.e(
                "Audio:",
                "AudioSurfacing: Could not parse runtime of Audio Ads Surfacing Runtime",
                e
            )
        }
        return false
    }

    /**
     * Lists print in Kotlin's bracketed form, such as "[0, 1]", and the result ends with a colon.
     * This output therefore has a different shape from the underscore-separated input that
     * loadRuntime reads.
     */
    override fun toString(): String {
        return (adSwitch
                .toString() + ":" + payerFlag
                .toString() + ":" + minPuzzle
                .toString() + ":" + maxAudioAds
                .toString() + ":" + minCohort
                .toString() + ":" + lastAdsSwitch
                .toString() + ":" + timeLastAds
                .toString() + ":" + timeFromPuzzleStart
                .toString() + ":" + puzzleGap
                .toString() + ":" + puzzleCompletionThreshold
                .toString() + ":" + optOutCoolDown
                .toString() + ":" + soundSwitch
                .toString() + ":" + screenSwitch
                .toString() + ":" + uiSwitch
                .toString() + ":" + gridCellOverlapCheck
                .toString() + ":" + fallbackSwitch
                .toString() + ":" + detailedTrackingSwitch
                .toString() + ":")
    }
}
