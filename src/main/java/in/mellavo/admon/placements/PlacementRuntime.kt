/*
 * Holds the configuration of one placement: an id, a minimum count of available ads, the ad types
 * to show keyed by string, show-restriction values and reload rules, all read through plain
 * getters. The underscore fields are public vars that subclasses fill in loadRuntime. Until then
 * they keep their defaults of -1, 1, an empty map and null, and the getters return them unchanged.
 */
package `in`.mellavo.admon.placements

/**
 * Fixed at construction, unlike the mutable rule fields below.
 */
abstract class PlacementRuntime(
    val placementType: Int,
) {
    /**
     * A value of -1 means no id has been assigned yet.
     */
    var _runtimeId: Int = -1;
    var _minAdAvailableBeforeDestroy: Int = 1;
    var _adTypesToShow: Map<String, List<Int>> = emptyMap();

    // AD SHOW / RESTRICTION RULES
    var _minW2eDauDaysRvInIt: List<Int>?              = null; // w2e restriction
    var _maxAvgW2eDauDayRvInIt: List<Double>?         = null; // w2e restriction
    var _maxAvgW2ePlacementDayDays: List<Double>?     = null; // w2e restriction
    /**
     * A null in any of these nullable rules means it is not configured, and callers receive that
     * null directly from the getters.
     */
    var _rvInItMinFloorSwitch: Int?                   = null;
    var _minDiffRvBucket: Pair<List<Int>, List<Int>>? = null;
    var _rvToItRatio: List<Double>?                   = null;
    var _rvMultiplierForBucket: Pair<List<Double>, List<Double>>? = null;

    // AD RELOAD RULES
    var _reloadAdTypes: List<String>? = null;
    /**
     * The reload rules also default to null, so callers must pick their own behaviour when they
     * are absent.
     */
    var _reloadAdUnitCount: Int? = null;
    var _additionalReloadDelaySeconds: Int? = null;

    /**
     * Subclasses populate the fields here and return a Boolean result.
     */
    abstract fun loadRuntime(): Boolean;

    fun getRuntimeId(): Int {
        return _runtimeId;
    }

    fun getAdTypesToShow(): Map<String, List<Int>> {
        return _adTypesToShow;
    }

    fun getMinAdAvailableBeforeDestroy(): Int {
        return _minAdAvailableBeforeDestroy;
    }

    fun getMinFloorSwitchForRv(): Int? {
        return _rvInItMinFloorSwitch;
    }
    fun getMinW2eDauDaysRvInIt(): List<Int>? {
        return _minW2eDauDaysRvInIt;
    }

    fun getMaxAvgW2eDauDayRvInIt(): List<Double>? {
        return _maxAvgW2eDauDayRvInIt;
    }

    fun getMaxAvgW2ePlacementDayDays(): List<Double>? {
        return _maxAvgW2ePlacementDayDays;
    }

    fun getRvToItRatio(): List<Double>? {
        return _rvToItRatio;
    }

    fun getRvMultiplierForBucket(): Pair<List<Double>, List<Double>>? {
        return _rvMultiplierForBucket;
    }

    fun getMinDiffRvBucket(): Pair<List<Int>, List<Int>>? {
        return _minDiffRvBucket;
    }

    fun getReloadAdTypes(): List<String>? {
        return _reloadAdTypes;
    }

    fun getReloadAdUnitCount(): Int? {
        return _reloadAdUnitCount;
    }

    fun getAdditionalReloadDelaySeconds(): Int? {
        return _additionalReloadDelaySeconds;
    }
}
