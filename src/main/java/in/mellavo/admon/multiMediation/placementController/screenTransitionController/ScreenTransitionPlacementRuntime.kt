/*
 * Decides whether the screen-transition placement can run and, if it can, fills the inherited
 * PlacementRuntime fields from the screen-transition feature runtime held by AdmonMediation's
 * feature controller. loadRuntime checks three gates in order: the feature is eligible, its
 * runtime exists, and its ad units to show are non-empty. It logs and returns false at the first
 * gate that fails, and toString reports the three copied values.
 */
package `in`.mellavo.admon.multiMediation.placementController.screenTransitionController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.placements.PlacementRuntime
import `in`.mellavo.admon.util.Logger

class ScreenTransitionPlacementRuntime : PlacementRuntime(MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION) {
    /**
     * Returns true only after every copy below has run, so a false return leaves the inherited
     * fields exactly as they were.
     */
    override fun loadRuntime(): Boolean {
        // Check feature is eligible
        val sta = AdmonMediation.instance.featureController.screenTransitionAds
        if (!sta.featureEligibility) {
            Logger.d("Mediation:", "sta-placement: feature not eligible, runtime not loaded")
            return false
        }

        val staRuntime = sta.getRuntime()
        // This check comes after the eligibility check, so an eligible feature with no runtime is
        // logged as a warning rather than a debug message.
        if (staRuntime == null) {
            Logger.w("Mediation:", "sta-placement: feature runtime missing, cannot load placement runtime")
            return false
        }

        // Placement-specific halt condition: adUnitsToShow is empty
        if (staRuntime.adUnitsToShow.isEmpty()) {
            Logger.d("Mediation:", "sta-placement: adUnitsToShow (idx 18) empty, runtime not loaded")
            return false
        }

        // Apply the feature runtime data
        _adTypesToShow = staRuntime.adUnitsToShow
        // The show list, reload list and reload count all come from the same feature runtime, so
        // they stay consistent with each other, and the runtime id is always 0 for this placement.
        _reloadAdTypes = staRuntime.reloadAdUnits
        _reloadAdUnitCount = staRuntime.reloadAdUnitCount
        _runtimeId = 0

        Logger.d("Mediation:", "sta-placement: adTypesToShow=${_adTypesToShow} reloadAdTypes=${_reloadAdTypes} reloadAdUnitCount=${_reloadAdUnitCount}")
        return true
    }

    /**
     * Joins ad types, reload types and reload count with colons, in that order; before a
     * successful loadRuntime it shows the values the base class started with.
     */
    override fun toString(): String {
        return "$_adTypesToShow:$_reloadAdTypes:$_reloadAdUnitCount"
    }
}
