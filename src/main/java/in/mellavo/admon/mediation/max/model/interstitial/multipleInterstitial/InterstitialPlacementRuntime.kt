/*
 * Loads the interstitial placement settings from three remote config entries. getRuntimeData joins
 * the three entries into one string, and loadRuntime splits that string back into sets.
 * loadRuntime then picks the first set whose variant list FeatureUtil accepts for this user and
 * stores that set's remaining twelve fields in the underscore-prefixed fields of PlacementRuntime.
 * loadRuntime must run before those fields are read, and its Boolean result tells whether a set
 * was taken.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialPlacementRuntime : PlacementRuntime(
    1
) {
    /**
     * Returns null unless all three config values pass isValidString, so one missing entry
     * disables the whole runtime instead of loading the other two; values "A", "B", "C" give
     * "A##B##C".
     */
    private fun getRuntimeData(): String? {
        val runtimeDataSet1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_game_placement_set1")
        val runtimeDataSet2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_game_placement_set2")
        val runtimeDataSet3 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_game_placement_set3")
        return if (MediationUtil.isValidString(runtimeDataSet1) && MediationUtil.isValidString(runtimeDataSet2) && MediationUtil.isValidString(
                runtimeDataSet3
            )
        ) runtimeDataSet1 + "##" + runtimeDataSet2 + "##" + runtimeDataSet3 else null
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")
        if (runtimeData != null && MediationUtil.isValidString(runtimeData)) {
            try {
                // Sets are separated by "##", the fields of a set by ":"; the first set whose variants match is used
                val runtimeDataSplit = runtimeData.split("##")
                for (i in runtimeDataSplit.indices) {
                    val runtimeDataSplitSet = runtimeDataSplit[i]
                    if (MediationUtil.isValidString(runtimeDataSplitSet)) {
                        val parameterSplit = runtimeDataSplitSet.split(":")
                        // Sets with fewer than 13 colon-separated fields are skipped without any
                        // log line, and fields after index 12 are ignored.
                        if (parameterSplit.size >= 13) {
                            val userVariantIds =
                                parameterSplit[0].split("_").map { s -> s.toInt() }
                            if (FeatureUtil.isUserVariantEligible(placementType, userVariantIds)) {
                                // Holds the position of the chosen set in the split list, 0 for
                                // the first config entry.
                                _runtimeId = i
                                // Field 1 holds "@"-separated entries of the form name_int_int, so
                                // "a_2_5@b_1_3" maps to {a=[2, 5], b=[1, 3]}. Entries with fewer
                                // than three parts are dropped, and a repeated name keeps its last
                                // entry because toMap overwrites earlier keys.
                                _adTypesToShow =
                                    parameterSplit[1].split("@")
                                        .mapNotNull { s: String ->
                                            val splits = s.split("_")
                                            if (splits.size >= 3) Pair(
                                                splits[0],
                                                listOf(splits[1].toInt(), splits[2].toInt())
                                            )
                                            else null
                                        }.toMap()
                                // Field 2 is split on "_" into a mutable list of strings, so an
                                // empty field yields a list holding one empty string.
                                _reloadAdTypes = parameterSplit[2].split("_").toMutableList()
                                // Fields 3, 6, 11 and 12 are single integers; any non-numeric text
                                // throws and makes loadRuntime return false.
                                _reloadAdUnitCount = parameterSplit[3].toInt()
                                // Fields 4, 5, 7 and 8 are "_"-separated lists, Int for field 4
                                // and Double for the rest; "0.5_1.25" gives [0.5, 1.25].
                                _minW2eDauDaysRvInIt =
                                    parameterSplit[4].split("_").map { s: String -> s.toInt() }
                                _maxAvgW2eDauDayRvInIt = parameterSplit[5].split("_")
                                    .map { s: String -> s.toDouble() }
                                _rvInItMinFloorSwitch = parameterSplit[6].toInt()
                                _maxAvgW2ePlacementDayDays =
                                    parameterSplit[7].split("_")
                                        .map { s: String -> s.toDouble() }
                                _rvToItRatio =
                                    parameterSplit[8].split("_")
                                        .map { s: String -> s.toDouble() }
                                // Field 9 needs at least one "@": "1_2@3_4" gives Pair([1, 2], [3,
                                // 4]). A field without "@" sets null instead of throwing, and text
                                // after a second "@" is ignored.
                                _minDiffRvBucket =
                                    parameterSplit[9].split("@").takeIf { it.size >= 2 }
                                        ?.let { list ->
                                            Pair(
                                                list[0].split("_")
                                                    .map { it.toInt() }, list[1].split("_")
                                                    .map { it.toInt() })
                                        }
                                // Same two-part layout as field 9, but both halves are parsed as
                                // Double.
                                _rvMultiplierForBucket =
                                    parameterSplit[10].split("@").takeIf { it.size >= 2 }?.let {
                                        Pair(
                                            it[0].split("_")
                                                .map { it.toDouble() }, it[1].split("_")
                                                .map { it.toDouble() })
                                    }
                                _minAdAvailableBeforeDestroy = parameterSplit[11].toInt()
                                _additionalReloadDelaySeconds = parameterSplit[12].toInt()
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): minW2eDauDaysRvInIt $_minW2eDauDaysRvInIt"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): maxAvgW2eDauDayRvInIt $_maxAvgW2eDauDayRvInIt"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): rvInItMinFloorSwitch $_rvInItMinFloorSwitch"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): maxAvgW2ePlacementDayDays $_maxAvgW2ePlacementDayDays"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): rvToItRatio $_rvToItRatio"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): minDiffRvInItBucket $_minDiffRvBucket"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): rvInItMultiplierForBucket $_rvMultiplierForBucket"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy"
                                )
                                Logger.d(
                                    "Mediation:",
                                    "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds"
                                )
                                // Stopping at the first eligible set keeps a later matching set
                                // from overwriting the values just stored.
                                break
                            } else {
                                // Only sets that reached the variant check log here, so a set that
                                // failed the field-count check leaves no trace.
                                Logger.d(
                                    "Mediation:",
                                    "PlacementRuntime($placementType): loadRuntime: required variant not present in $userVariantIds"
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse failure in any set, including number format errors, lands here and
                // reports failure.
                Logger.e("Feature:", "CachingRuntimeInterface($placementType): Could not parse placement runtime ", e)
                return false
            }
            // Success is judged by _runtimeId differing from -1; this method never resets
            // _runtimeId, so a value set by an earlier call also counts.
            return _runtimeId != -1
        }
        // Reached when getRuntimeData returned null, meaning at least one of the three entries was
        // invalid.
        return false
    }

    /**
     * Prints only the ad types to show, the reload types and the reload unit count, joined by ":",
     * and leaves out the other parsed fields.
     */
    override fun toString(): String {
        return "$_adTypesToShow:$_reloadAdTypes:$_reloadAdUnitCount"
    }
}
