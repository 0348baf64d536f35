/*
 * Holds one ad type's tuning settings as public, mutable, nullable fields, each read through a
 * getter of matching name. Every field starts null except the runtime id, which starts at -1.
 * Concrete subclasses are built with an integer ad type and must implement loadRuntime, which
 * returns a Boolean paired with a String. Most getters hand back the stored value unchanged, so
 * callers must handle null for any setting not yet assigned. Two getters reshape their value
 * instead: the floor switch and the payer diff list.
 */
package `in`.mellavo.admon.adTypes

/**
 * adType is fixed at construction, but the fields below are public var. Any code holding a
 * reference can overwrite them, and the getters only read them.
 */
abstract class AdTypeRuntime(val adType: Int) {

    /**
     * Stays -1 unless some code assigns it, and getRuntimeId returns it as is.
     */
    var _runtimeId: Int = -1
    var _reloadCpmThreshold: Double? = null
    var _reloadNotShownCooldown: Int? = null
    var _adLoadedBuckets: List<Int>? = null
    var _maxAdsToPreload: List<Int>? = null
    var _preloadDestroyThreshold: List<Double>? = null
    var _preloadRetryFloorDeduct: Pair<Int, Double>? = null
    var _admobDefaultDestroyMultiplier: Double? = null
    var _admobDefaultShowMultiplier: Double? = null
    var _bucketFloorMultiplier: List<List<Double>>? = null
    var _bucketCeilMultiplier: List<List<Double>>? = null
    var _fallingFloorWithDeductLogic: List<Pair<Int, Double>>? = null
    var _maxAdUnitsBucket: List<Int>? = null
    var _admobFloorFixMultiplier: List<Double>? = null
    var _admobPreloadFloorFixMultiplier: List<Double>? = null
    var _minimumFloorValue: List<Double>? = null
    var _countryForFloors: List<String>? = null
    var _floorValueForCountry: List<Double>? = null
    /**
     * Kept as an Int here but exposed as Boolean? by getFloorSwitch.
     */
    var _floorSwitch: Int? = null
    var _cpmBucketFloorMultiplier: List<Double>? = null
    var _preloadFloorMultipliers: List<Pair<Double, Double>>? = null
    var _minMemoryBucket: List<Int>? = null
    var _minMemoryAvailable: Int? = null
    var _adUnitsToInit: List<String>? = null
    var _timeToInitialize: Int? = null
    var _retryTimeGap: Pair<Int, Int>? = null
    var _bucketReloadCap: List<Int>? = null
    var _bucketRetryTimeGap: List<Pair<Int, Int>>? = null
    var _priceHistImps: Int? = null
    var _payerEligibleDiffForVi: List<Int>? = null
    var _payerNonPayerMinDiff: List<Int>? = null
    var _otherSourceBucketChangeEligible: Boolean? = null
    var _cpmBucket: List<Double>? = null
    var _admobCpmOnLoad: Int? = null
    var _localTimeFloorModifier: List<Triple<Int, Int, Double>>? = null

    fun getRuntimeId() = _runtimeId
    fun getReloadCpmThreshold() = _reloadCpmThreshold
    fun getReloadNotShownCooldown() = _reloadNotShownCooldown
    fun getAdLoadedBuckets() = _adLoadedBuckets
    fun getMaxAdsToPreload() = _maxAdsToPreload
    fun getPreloadDestroyThreshold() = _preloadDestroyThreshold
    fun getPreloadRetryFloorDeduct() = _preloadRetryFloorDeduct
    fun getAdmobDefaultDestroyMultiplier() = _admobDefaultDestroyMultiplier
    fun getAdmobDefaultShowMultiplier() = _admobDefaultShowMultiplier
    fun getBucketFloorMultiplier() = _bucketFloorMultiplier
    fun getBucketCeilMultiplier() = _bucketCeilMultiplier
    fun getFallingFloorWithDeductLogic() = _fallingFloorWithDeductLogic
    fun getMaxAdUnitsBucket() = _maxAdUnitsBucket
    fun getAdmobFloorFixMultiplier() = _admobFloorFixMultiplier
    fun getAdmobPreloadFloorFixMultiplier() = _admobPreloadFloorFixMultiplier
    fun getMinimumFloorValue() = _minimumFloorValue
    fun getCountryForFloors() = _countryForFloors
    fun getFloorValueForCountry() = _floorValueForCountry
    /**
     * Null stays null, 1 gives true, and any other number, such as 0 or 2, gives false.
     */
    fun getFloorSwitch() = _floorSwitch?.let { it == 1 }
    fun getCpmBucketFloorMultiplier() = _cpmBucketFloorMultiplier
    fun getPreloadFloorMultipliers() = _preloadFloorMultipliers
    fun getMinMemoryBucket() = _minMemoryBucket
    fun getMinMemoryAvailable() = _minMemoryAvailable
    fun getAdUnitsToInit() = _adUnitsToInit
    fun getTimeToInitialize() = _timeToInitialize
    fun getRetryTimeGap() = _retryTimeGap
    fun getBucketReloadCap() = _bucketReloadCap
    fun getBucketRetryTimeGap() = _bucketRetryTimeGap
    fun getPriceHistImps() = _priceHistImps
    /**
     * The only getter with a fallback: when the field is null it returns the two-element list [-1,
     * -1] rather than null.
     */
    fun getPayerEligibleDiffForVi() = _payerEligibleDiffForVi ?: listOf(-1, -1)
    fun getPayerNonPayerMinDiff() = _payerNonPayerMinDiff
    fun getOtherSourceBucketChangeEligible() = _otherSourceBucketChangeEligible
    fun getCpmBucket() = _cpmBucket
    fun getAdmobCpmOnLoad() = _admobCpmOnLoad
    fun getLocalTimeFloorModifier() = _localTimeFloorModifier

    /**
     * Each subclass supplies its own loading; the Boolean and String it returns are left for the
     * caller to read.
     */
    abstract fun loadRuntime(): Pair<Boolean, String>

}
