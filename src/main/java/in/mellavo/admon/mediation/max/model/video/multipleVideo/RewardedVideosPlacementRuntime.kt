/*
 * Loads the rewarded placement settings the same way: three remote config keys joined with "##".
 * The first set whose variant list the user qualifies for is parsed into the PlacementRuntime
 * fields. It needs at least six colon-separated fields, and returns whether a set was applied.
 */
package `in`.mellavo.admon.mediation.max.model.video.multipleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedVideosPlacementRuntime: PlacementRuntime(MediationConstants.AD_GAME_PLACEMENT_REWARDED) {

    /**
     * Null unless all three keys are valid, so a partial config loads nothing.
     */
    private fun getRuntimeData(): String? {
        val rv1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_game_placement_set1")
        val rv2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_game_placement_set2")
        val rv3 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_game_placement_set3")
        return if (MediationUtil.isValidString(rv1) && MediationUtil.isValidString(rv2) && MediationUtil.isValidString(rv3)) "$rv1##$rv2##$rv3"
        else null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")

        if (!MediationUtil.isValidString(runtimeData))
            return false

        try {
            val cachingRuntimeDataList = runtimeData!!.split("##")
            for ((index, runtime) in cachingRuntimeDataList.withIndex()) {
                if (MediationUtil.isValidString(runtime)) {
                    val cachingRuntimeDataSplit = runtime.split(":")
                    // Sets with fewer than six fields are skipped silently; extra fields are
                    // ignored.
                    if (cachingRuntimeDataSplit.size >= 6) {
                        // A non-numeric variant id throws NumberFormatException here. That is
                        // caught below and fails the whole load rather than skipping just this
                        // set.
                        val variants = cachingRuntimeDataSplit[0].split("_").map { it.toInt() }
                        if (FeatureUtil.isUserVariantEligible(placementType, variants)) {
                            _runtimeId = index

                            // Each "@" entry "name_a_b" maps the name to [a, b]. Entries with
                            // fewer than three parts are dropped, and toMap keeps the last entry
                            // for a duplicate name. Example: "video_1_3@banner_2_5" gives
                            // {video=[1, 3], banner=[2, 5]}.
                            _adTypesToShow = cachingRuntimeDataSplit[1].split("@").mapNotNull { runtime ->
                                val runtimeSplit = runtime.split("_")
                                if (runtimeSplit.size >= 3) runtimeSplit[0] to listOf(runtimeSplit[1].toInt(), runtimeSplit[2].toInt())
                                else null
                            }.toMap()

                            // Kept mutable so other code can change the reload list after loading.
                            _reloadAdTypes = cachingRuntimeDataSplit[2].split("_").toMutableList()
                            _reloadAdUnitCount = cachingRuntimeDataSplit[3].toInt()
                            _minAdAvailableBeforeDestroy = cachingRuntimeDataSplit[4].toInt()
                            _additionalReloadDelaySeconds = cachingRuntimeDataSplit[5].toInt()

                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy")
                            Logger.d("Mediation:", "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds")

                            // First eligible set wins, giving set1 priority.
                            break
                        } else {
                            Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: required variant not present in $variants")
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Any parse failure, including a bad number in fields 3 to 5, reports the runtime as
            // not loaded.
            Logger.e("Feature:", "CachingRuntimeInterface($placementType): Could not parse placement runtime ", e)
            return false
        }

        // True only when some set matched and parsed without an exception.
        return (_runtimeId != -1)
    }

    override fun toString(): String = "$_adTypesToShow" +
            ":$_reloadAdTypes" +
            ":$_reloadAdUnitCount" +
            ":$_minAdAvailableBeforeDestroy"
}
