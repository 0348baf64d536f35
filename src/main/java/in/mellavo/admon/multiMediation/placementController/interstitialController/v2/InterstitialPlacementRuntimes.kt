/*
 * Picks the interstitial game-placement settings for the current user from remote runtime config
 * and stores them in fields inherited from PlacementRuntime. getRuntimeData fetches three config
 * strings and joins them with "##", and loadRuntime splits that text into variants, each a
 * ":"-separated record of at least 13 fields. The first variant whose leading field passes
 * FeatureUtil.isUserVariantEligible fills every field and records its position in _runtimeId, and
 * later variants are not examined. loadRuntime returns false when the config is missing or any
 * value fails to parse.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialPlacementRuntimes : PlacementRuntime(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) {

    /**
     * Returns null unless all three set keys hold valid strings, so one missing set disables the
     * whole runtime. Otherwise the result looks like "set1##set2##set3", and that order decides
     * which variant wins when several are eligible.
     */
    private fun getRuntimeData(): String? {

        val firstSetRuntime = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_game_placement_set1")
        val secondSetRuntime = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_game_placement_set2")
        val thirdSetRuntime = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_game_placement_set3")

        if(MediationUtil.isValidString(firstSetRuntime) && MediationUtil.isValidString(secondSetRuntime) && MediationUtil.isValidString(thirdSetRuntime)) {
            return firstSetRuntime + "##" + secondSetRuntime + "##" + thirdSetRuntime
        }

        return null
    }

    /**
     * Reports only the ad types to show, the reload types and the reload unit count, joined by
     * ":". The other parsed fields are left out.
     */
    override fun toString(): String {
        return "${_adTypesToShow}:${_reloadAdTypes}:${_reloadAdUnitCount}"

    }

    override fun loadRuntime(): Boolean {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")

        if (MediationUtil.isValidString(runtimeData)) {
            try {
                // Each "##" segment is one variant, and its index i here becomes _runtimeId.
                val placementVariants = runtimeData!!.split("##")
                for (i in placementVariants.indices) {
                    if (MediationUtil.isValidString(placementVariants[i])) {
                        val splits = placementVariants[i].split(":")
                        // Records with fewer than 13 fields are skipped without error, and fields
                        // beyond index 12 are ignored.
                        if (splits.size >= 13) {
                            // Field 0 is a "_"-separated list of integers, so "1_4" gives [1, 4].
                            // A non-numeric entry throws and ends the whole load with false
                            // instead of skipping just this variant.
                            val userVariantInfo =
                                splits[0].split("_").map { it.toInt() }
                            if (FeatureUtil.isUserVariantEligible(
                                    placementType,
                                    userVariantInfo
                                )
                            ) {
                                _runtimeId = i
                                // Field 1 holds "@"-separated "type_min_max" entries, so
                                // "a_1_2@b_0_3" gives {a=[1, 2], b=[0, 3]}. Entries with fewer
                                // than three parts are dropped, and extra parts are ignored. A
                                // repeated type keeps its last entry because toMap overwrites
                                // earlier ones.
                                _adTypesToShow = splits[1].split("@").mapNotNull { adUnitTypeData ->
                                    val (adTypeStr, minAdCount, maxAdCount) =
                                        adUnitTypeData.split("_").takeIf { it.size >= 3 } ?: return@mapNotNull null
                                    adTypeStr to listOf(minAdCount.toInt(), maxAdCount.toInt())
                                }.toMap()
                                _reloadAdTypes = splits[2].split("_").toMutableList()
                                _reloadAdUnitCount = splits[3].toInt()
                                // Fields 4, 5, 7 and 8 are plain "_" lists, read as Int for field
                                // 4 and as Double for the others.
                                _minW2eDauDaysRvInIt = splits[4].split("_").map { it.toInt() }
                                _maxAvgW2eDauDayRvInIt = splits[5].split("_").map { it.toDouble() }
                                _rvInItMinFloorSwitch = splits[6].toInt()
                                _maxAvgW2ePlacementDayDays = splits[7].split("_").map { it.toDouble() }
                                _rvToItRatio = splits[8].split("_").map { it.toDouble() }
                                // Fields 9 and 10 are two "_" lists joined by "@", so "1_2@3_4"
                                // gives ([1, 2], [3, 4]). Without an "@" the field becomes null
                                // instead of throwing.
                                _minDiffRvBucket = splits[9].split("@").takeIf { it.size >= 2 }?.let {
                                    it[0].split("_").map { it.toInt() } to it[1].split("_").map { it.toInt() }
                                }
                                _rvMultiplierForBucket = splits[10].split("@").takeIf { it.size >= 2 }?.let {
                                    it[0].split("_").map { it.toDouble() } to it[1].split("_").map { it.toDouble() }
                                }
                                _minAdAvailableBeforeDestroy = splits[11].toInt()
                                _additionalReloadDelaySeconds = splits[12].toInt()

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

                                break // Break out of the loop if the variant is found

                            } else {
                                Logger.d(
                                    "Mediation:",
                                    "PlacementRuntime($placementType): loadRuntime: required variant not present in $userVariantInfo"
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Fields assigned before the failing conversion keep their new values, including
                // _runtimeId, yet the call still returns false.
                Logger.e(
                    "Feature:",
                    "CachingRuntimeInterface($placementType): Could not parse placement runtime ",
                    e
                )
                return false
            }

            // Returns true when _runtimeId is not -1. A value left by an earlier load still
            // counts, even if no variant matched this time.
            return _runtimeId != -1
        }
        return false
    }

}
