/*
 * Picks a rewarded-placement configuration for the current user from three remote runtime-config
 * strings. getRuntimeData fetches the three sets and joins them with "##" only when all are valid.
 * loadRuntime splits that string back apart, parses each colon-separated set, and adopts the first
 * one whose variant list the user is eligible for, filling the inherited fields. The chosen set's
 * index becomes _runtimeId, and loadRuntime returns whether _runtimeId differs from -1.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedPlacementRuntimes : PlacementRuntime(MediationConstants.AD_GAME_PLACEMENT_REWARDED) {

  private fun getRuntimeData(): String? {
    val s1 =
      PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_game_placement_set1");
    val s2 =
      PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_game_placement_set2");
    val s3 =
      PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_game_placement_set3");

    // If any one of the three sets is invalid, null is returned and loadRuntime returns false
    // without parsing any set.
    if (MediationUtil.isValidString(s1) && MediationUtil.isValidString(s2) && MediationUtil.isValidString(s3)) {
      return "$s1##$s2##$s3"
    }

    return null;
  }

  override fun loadRuntime(): Boolean {
    val runtimeData = getRuntimeData()

    Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: placement runtimeData - $runtimeData")

    if (MediationUtil.isValidString(runtimeData)) {
      try {
        // The split gives back the three sets in order s1, s2, s3, so the list index used as
        // _runtimeId is 0, 1 or 2.
        val runtimes = runtimeData!!.split("##");
        val runtimesCount = runtimes.size;

        for (i in 0 until runtimesCount) {
          if (MediationUtil.isValidString(runtimes[i])) {

            // variants:adTypes:reloadAdTypes:reloadAdUnitCount:minAdAvailableBeforeDestroy:additionalReloadDelaySeconds
            val runtime = runtimes[i].split(":");

            // Sets with fewer than six colon fields are skipped, and fields past the sixth are
            // ignored.
            if (runtime.size >= 6) {
              // Variants are underscore-separated integers, so "3_7" gives [3, 7]. A non-numeric
              // part throws, and the catch below makes the whole load return false.
              val variants = runtime[0].split("_")
                .map { item -> item.toInt() };

              if (FeatureUtil.isUserVariantEligible(
                  placementType,
                  variants
                )
              ) {
                _runtimeId = i;

                // Each "@"-separated group has the form name_a_b, so "video_2_5@static_1_3" maps
                // "video" to [2, 5] and "static" to [1, 3]. Groups with fewer than three parts are
                // dropped, and a repeated name keeps its last group.
                _adTypesToShow = runtime[1].split("@").mapNotNull { eachSet ->
                  val itemSet = eachSet.split("_")
                  if (itemSet.size >= 3) {
                    itemSet[0] to listOf(itemSet[1].toInt(), itemSet[2].toInt())
                  } else {
                    null
                  }
                }.toMap()

                _reloadAdTypes = runtime[2].split("_").toMutableList();
                _reloadAdUnitCount = runtime[3].toInt();
                _minAdAvailableBeforeDestroy = runtime[4].toInt();
                _additionalReloadDelaySeconds = runtime[5].toInt();

                Logger.d("Mediation:", "CachingRuntimeInterface($placementType): adUnitsToShow $_adTypesToShow");
                Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdTypes $_reloadAdTypes");
                Logger.d("Mediation:", "CachingRuntimeInterface($placementType): reloadAdUnitCount $_reloadAdUnitCount");
                Logger.d(
                  "Mediation:",
                  "CachingRuntimeInterface($placementType): minAdAvailableBeforeDestroy $_minAdAvailableBeforeDestroy"
                );
                Logger.d(
                  "Mediation:",
                  "CachingRuntimeInterface($placementType): additionalReloadDelaySeconds $_additionalReloadDelaySeconds"
                );
                // The first eligible set wins, so s1 takes priority over s2, and s2 over s3.
                break;
              } else {
                Logger.d("Mediation:", "PlacementRuntime($placementType): loadRuntime: required variant not present in $variants");
              }
            }
          }
        }

        return _runtimeId != -1
      } catch (exception: Exception) {
        Logger.e(
          "Feature:",
          "CachingRuntimeInterface($placementType): Could not parse placement runtime ",
          exception
        )

        return false;
      }
    }

    return false;
  }

  override fun toString(): String {
    // Joins four of the parsed fields with colons.
    return "$_adTypesToShow:${_reloadAdTypes}:${_reloadAdUnitCount}:${_minAdAvailableBeforeDestroy}"
  }
}
