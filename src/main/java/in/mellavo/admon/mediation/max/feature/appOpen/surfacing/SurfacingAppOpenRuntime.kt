/*
 * Holds the tuning values for app open surfacing and replaces them from one colon-separated config
 * string. Every field starts with a default and keeps it until loadRuntime assigns it. loadRuntime
 * parses the fields by position, rebuilds enabledScreens from the per-screen flags, logs each
 * value and reports success as a Boolean. toString prints most of the values back in the same
 * positional order.
 */
package `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing

import `in`.mellavo.admon.constants.FeatureConstants
import `in`.mellavo.admon.util.Logger

class SurfacingAppOpenRuntime {
    var launchSwitch: Int = 1
    var minCohort: Int = 14
    var payerFlag: List<Int> = listOf(0, 1)
    var minPuzzle: Int = 50
    var launchCoolDownTime: Long = 10
    var frequencyGap: Int = 1
    var timeLastAds: List<Int> = listOf(120, 60)
    var minSessionDay: Int = 2
    var puzzleGap: Int = 1
    var itCompareSwitch: Int = 0
    var itCompareMultiplier: Double = 1.2
    /**
     * Per-screen flags indexed by position. Only loadRuntime reads it, turning each 1 into an
     * entry of enabledScreens.
     */
    private var screenEnableInfo: List<Int> =
        listOf(1, 0, 0, 0, 0)
    var appOpenBackfillSwitch: Int = 0
    var trackingSamplingRate: Double = 1.0

    /**
     * Only loadRuntime fills this list, so it stays empty until a load reaches the screen step,
     * even though the default flags above mark index 0.
     */
    var enabledScreens: MutableList<String> = mutableListOf()

    // Expects 14 ':'-separated fields; list fields are '_'-separated integers
    fun loadRuntime(runtimeData: String): Boolean {
        try {
            // Example: "1:14:0_1:50:10:1:120_60:2:1:0:1.2:1_0_1:0:1.0" gives payerFlag [0, 1],
            // timeLastAds [120, 60] and screen flags [1, 0, 1].
            val runtime = runtimeData.split(":")
            // With fewer than 14 parts the method returns false, changes no field and logs
            // nothing. Parts past index 13 are ignored.
            if (runtime.size >= 14) {
                // Fields are assigned one at a time. If a bad number partway through throws, the
                // earlier fields have already taken their new values and enabledScreens keeps its
                // old content.
                launchSwitch = runtime[0].toInt()
                minCohort = runtime[1].toInt()
                // Any non-integer piece in a '_' list throws NumberFormatException, which the
                // catch below handles.
                payerFlag = runtime[2].split("_").map { it.toInt() }
                minPuzzle = runtime[3].toInt()
                launchCoolDownTime = runtime[4].toLong()

                frequencyGap = runtime[5].toInt()
                timeLastAds = runtime[6].split("_").map { it.toInt() }
                minSessionDay = runtime[7].toInt()
                puzzleGap = runtime[8].toInt()
                itCompareSwitch = runtime[9].toInt()
                itCompareMultiplier = runtime[10].toDouble()

                screenEnableInfo = runtime[11].split("_").map { it.toInt() }
                appOpenBackfillSwitch = runtime[12].toInt()
                trackingSamplingRate = runtime[13].toDouble()

                // Each screen whose flag in screenEnableInfo is 1 is added; flags for screens the
                // map does not name are skipped. The list is cleared first, so each call rebuilds
                // it.
                enabledScreens.clear()
                screenEnableInfo.forEachIndexed { index, flag ->
                    if (flag == 1) FeatureConstants.AD_APP_OPEN_SURFACE_SCREEN_MAP[index]?.let { enabledScreens.add(it) }
                }

                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchSwitch $launchSwitch")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minCohort $minCohort")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: payerFlag $payerFlag")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minPuzzle $minPuzzle")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchCoolDownTime $launchCoolDownTime")

                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: frequencyGap $frequencyGap")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: timeLastAds $timeLastAds")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minSessionDay $minSessionDay")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: puzzleGap $puzzleGap")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: itCompareSwitch $itCompareSwitch")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: itCompareMultiplier $itCompareMultiplier")
                Logger.d(
                    "Mediation: Max: Feature:",
                    "AppOpen: Runtime: screenEnableInfo ${
                        FeatureConstants.AD_APP_OPEN_SURFACE_SCREEN_MAP[0]
                    }"
                )
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: appOpenBackfillSwitch $appOpenBackfillSwitch")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: trackingSamplingRate $trackingSamplingRate")
                Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: enabledScreens $enabledScreens")
                return true
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "AppOpen: Could not parse runtime of App Open Runtime",
                e
            )
        }
        return false
    }

    /**
     * Prints 13 of the 14 values with ':' between them. Lists use Kotlin's bracket form such as
     * [0, 1], not the '_' form that loadRuntime reads.
     */
    override fun toString(): String {
        return "$launchSwitch:$minCohort:$payerFlag:$minPuzzle:$launchCoolDownTime:$frequencyGap:$timeLastAds:$minSessionDay:$puzzleGap:$itCompareSwitch:$itCompareMultiplier:$screenEnableInfo:$appOpenBackfillSwitch"
    }
}
