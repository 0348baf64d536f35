/*
 * Each name is resolved through the controller's getAdUnitForName, and the unit's CPM is scaled by
 * one of the three constructor multipliers, chosen by the unit's name or its ad type.
 */
package `in`.mellavo.admon.mediation.max

import `in`.mellavo.admon.constants.MediationConstants

// Orders placement names by their multiplier-weighted CPM, highest first.
class AdsOnInactivityComparator(
    private val controller: MaxController,
    private val viMultiplier: Double,
    private val aoMultiplier: Double,
    private val rvMultiplier: Double
) : Comparator<String> {

    override fun compare(first: String, second: String): Int {
        val secondAdUnit = controller.getAdUnitForName(second)
        // The RV_BACKFILL name check runs before the type checks, so that unit always takes
        // viMultiplier whatever its type. A name with no unit scores 0.0 and falls behind any
        // positive score.
        val secondCpm = when {
            secondAdUnit == null -> 0.0
            secondAdUnit.name == "RV_BACKFILL" -> secondAdUnit.cpm * viMultiplier
            secondAdUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN -> secondAdUnit.cpm * aoMultiplier
            secondAdUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED -> secondAdUnit.cpm * rvMultiplier
            else -> secondAdUnit.cpm
        }

        val firstAdUnit = controller.getAdUnitForName(first)
        val firstCpm = when {
            firstAdUnit == null -> 0.0
            firstAdUnit.name == "RV_BACKFILL" -> firstAdUnit.cpm * viMultiplier
            firstAdUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN -> firstAdUnit.cpm * aoMultiplier
            firstAdUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED -> firstAdUnit.cpm * rvMultiplier
            else -> firstAdUnit.cpm
        }

        // Comparing second to first gives descending order. For example, with rvMultiplier 1.5 a
        // rewarded unit at CPM 2.0 scores 3.0, so it comes before a plain unit at 2.5.
        return secondCpm.compareTo(firstCpm)
    }
}
