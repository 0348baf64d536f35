/*
 * Parses a colon-separated configuration string into runtimeMap, naming each value by the matching
 * entry in the game's colon-separated key list. The first two values are reserved: when cohorts
 * are on they hold the payer and non-payer bucket lists, separated by underscores, which fix an
 * index and a list size for each group. From the third value on, each value is either a single
 * string or an underscore-separated list resolved through that index. State carries across calls:
 * runtimeMap is never cleared, and validListData stays false once it turns false.
 */
package `in`.mellavo.admon.feature.video.adSurfacingVideo

import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

internal class AdSurfacingVideoRuntime {
    var runtimeMap: MutableMap<String, String> = mutableMapOf()
    private var validListData = true

    private var cohortSizePayer: Int = 0
    private var cohortSizeNonPayer: Int = 0
    private var cohortIndexPayer: Int = 0
    private var cohortIndexNonPayer: Int = 0

    /**
     * A key counts as payer when it contains the letter p anywhere. With cohort size 3 and index
     * 1, the value "10_20_30" yields "20"; a single value is returned as is. If a list's length
     * differs from the cohort size, validListData turns false, the element at the index is still
     * returned, and later lists resolve to their first element. With cohorts off the sizes are 0,
     * so any list value makes the load fail.
     */
    private fun getRuntimeValue(runtime: String, key: String): String {

        val isPayer = key.contains("p")
        val runTimeSplit: List<String> = runtime.split("_")

        val cohortSize = if(isPayer) cohortSizePayer else cohortSizeNonPayer
        val cohortIndex = if(isPayer) cohortIndexPayer else cohortIndexNonPayer

        return if (runTimeSplit.size > 1 && validListData) {
            validListData = cohortSize == runTimeSplit.size
            runTimeSplit[cohortIndex]
        } else {
            runTimeSplit[0]
        }
    }

    private fun initialiseCohortBuckets(info: List<String>) {
        val cohortBucketPayer = mutableListOf<Int>()
        // A non-numeric element, or fewer than two values, throws; loadRuntime catches it and
        // returns false.
        for (elem in info[0].split("_")) {
            cohortBucketPayer.add(elem.toInt())
        }

        val cohortBucketNonPayer = mutableListOf<Int>()
        for (elem in info[1].split("_")) {
            cohortBucketNonPayer.add(elem.toInt())
        }

        this.cohortSizePayer = cohortBucketPayer.size
        this.cohortSizeNonPayer = cohortBucketNonPayer.size

        // The index comes from FeatureUtil. The sizes are kept for the length check in
        // getRuntimeValue.
        this.cohortIndexPayer = FeatureUtil.getCohortBucketIndex(cohortBucketPayer)
        this.cohortIndexNonPayer = FeatureUtil.getCohortBucketIndex(cohortBucketNonPayer)

        Logger.d(
            "Feature:",
            "AdSurfacing: Video: cohortBucketPayer $cohortBucketPayer cohortIndex $cohortIndexPayer"
        )
        Logger.d(
            "Feature:",
            "AdSurfacing: Video: cohortBucketPayer $cohortBucketNonPayer cohortIndex $cohortIndexNonPayer"
        )
    }

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Feature:", "AdSurfacing: Video: loadRuntime: runtimeData - $runtimeData")
        try {
            if (!MediationUtil.isValidString(runtimeData))
                return false

            val valueList = runtimeData.split(":")
            val runtimeKeyList = GameSpecificUtil.adInfraVideoRuntimeKey().split(":")

            // Values beyond the key list are ignored, while too few values fail the load.
            if(valueList.size < runtimeKeyList.size)
                return false

            val cohortEnabled = GameSpecificUtil.adInfraVideoCohort()
            if(cohortEnabled == "1") {

                initialiseCohortBuckets(valueList)
            }

            // The loop starts at 2 whether or not cohorts are on, so the first two values never
            // reach runtimeMap.
            for (index in 2 until runtimeKeyList.size) {

                // An index past the end of a list throws here and is caught below.
                val runtimeValue = getRuntimeValue(valueList[index], runtimeKeyList[index])
                runtimeMap[runtimeKeyList[index]] = runtimeValue
                Logger.d("Feature:", "AdSurfacing: Video: ${runtimeKeyList[index]} ${runtimeValue}")
            }

        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "AdSurfacing: Video: error while reading runtime values ",
                e
            )
            return false
        }
        // Success also requires every list value to have matched its cohort size.
        return validListData
    }

    override fun toString(): String {
        return runtimeMap.toString()
    }
}
