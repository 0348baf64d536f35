/*
 * Controls one ad type's mediation after initialize has stored the ad type, its AdTypeInterface
 * and its AdTypeRuntime; until initialize turns isFeatureEnabled on, every load, show and event
 * hook returns early. Once enabled, initializeAdUnits starts a timed chain through
 * scheduleAdUnitInitializer, checkAndLoad and load price each request through
 * calculateAndSetDynamicBids, onAdLoadFailed schedules backed-off retries and onAdLoaded schedules
 * a timeout check that may reload a unit. Delayed and background work is handed to ExecutorUtil.
 * Read-only getters check the lateinit fields and return defaults when initialize has not run.
 */
package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.MediationUtil.toNonScientificString
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Drives one ad type (1 = IT, 3 = RV, 4 = AO) for the network model handed to [initialize]: loads the
 * runtime, decides eligibility, initializes the ad units one after another, sets their floors and
 * ceilings from the runtime buckets, retries failed loads and reloads units that stay unshown.
 * As a [FullScreenAdModelInterface] it stands for the ad type's model while the type is enabled.
 */
class AdTypeController : FullScreenAdModelInterface {
    private val TAG = "AdTypeController"

    /**
     * Stays -1 until initialize, so logPrefix shows UNKNOWN before then.
     */
    private var adType: Int = -1
    private lateinit var adTypeInterface: AdTypeInterface
    private lateinit var runtime: AdTypeRuntime
    private var featureEligibility: AdTypeFeatureEligibility? = null
    /**
     * Set by initializeAdUnits and reported to onAdUnitsInitialized when the init chain reaches
     * its end.
     */
    private var maxAdUnitsToInit: Int = 0

    /**
     * Volatile so that the flag set by initialize is seen by scheduled tasks and callbacks on
     * other threads; the private setter leaves initialize as its only writer.
     */
    @Volatile
    var isFeatureEnabled: Boolean = false
        private set

    /**
     * The property getter already compiles to isFeatureEnabled(), so this function is renamed
     * featureEnabled on the JVM to avoid a clash.
     */
    @JvmName("featureEnabled")
    fun isFeatureEnabled(): Boolean = isFeatureEnabled

    /**
     * The fields are stored and this controller is handed to setCachingController before
     * eligibility is known, so an ineligible type still answers the getters that check
     * isInitialized, while isFeatureEnabled stays false and gates everything else.
     */
    suspend fun initialize(adType: Int, adTypeInterface: AdTypeInterface, adTypeRuntime: AdTypeRuntime) {
        this.adType = adType
        this.adTypeInterface = adTypeInterface
        this.runtime = adTypeRuntime
        adTypeInterface.setCachingController(this)

        val (loaded, runtimeData) = runtime.loadRuntime()
        Logger.d("Mediation:", "$logPrefix initialize - runtime loaded: $loaded data: $runtimeData")
        // Eligible only when the runtime loaded and its id is not negative; FeatureHealth gets
        // empty detail strings when eligible and the runtime id otherwise.
        val eligible = loaded && runtime.getRuntimeId() >= 0
        FeatureHealth.checkEligibility(
            "AdType_$adType",
            eligible,
            if (eligible) "" else "runtime_variant@",
            if (eligible) "" else "${runtime.getRuntimeId()}@"
        )
        if (!eligible) {
            Logger.w("Mediation:", "$logPrefix initialize - runtime not eligible, feature stays off")
            return
        }
        // featureEligibility is written before the volatile flag, so any thread that sees
        // isFeatureEnabled true also sees the sub-feature results.
        val eligibility = AdTypeFeatureEligibility(adType, runtime)
        eligibility.updateSubFeaturesEligibility()
        featureEligibility = eligibility
        isFeatureEnabled = true
        Logger.d("Mediation:", "$logPrefix initialize - feature enabled")
    }

    /**
     * Initializes the runtime's ad units for this session, the first at once and each next one
     * after its own delay (or timeToInitialize seconds).
     */
    override suspend fun initializeAdUnits() {
        if (!isFeatureEnabled) return
        val multiAdUnitEligible = featureEligibility?.getSubFeatureEligibility(
            AdTypeFeatureEligibility.SubFeatures.MULTI_AD_UNIT_ELIGIBILITY
        ) ?: false
        val names = adTypeInterface.getAdUnitNamesToInit(runtime.getAdUnitsToInit() ?: listOf())
        // Example: multi-unit eligible, a session allowing 3 and 5 names gives 3; without
        // multi-unit eligibility it is 1, or 0 when no names come back.
        maxAdUnitsToInit = if (multiAdUnitEligible) min(calculateAndGetMaxAdUnitsForSession(), names.size) else min(1, names.size)
        Logger.d("Mediation:", "$logPrefix initializeAdUnits - names: $names maxAdUnitsToInit: $maxAdUnitsToInit")
        // With an empty list the chain reports onAdUnitsInitialized(0) at once.
        scheduleAdUnitInitializer(names.take(maxAdUnitsToInit), 0)
    }

    /**
     * Initializes the unit at index, then schedules the next index after that unit's delay. Each
     * unit gets tracking data runtimeId@index@count, for example 7@1@3.
     */
    suspend fun scheduleAdUnitInitializer(adUnitNames: List<String>, index: Int) {
        if (index >= adUnitNames.size) {
            adTypeInterface.onAdUnitsInitialized(maxAdUnitsToInit)
            return
        }
        val timeToInitialize = runtime.getTimeToInitialize() ?: 30
        val trackingData = "${runtime.getRuntimeId()}@${index}@${adUnitNames.size}"
        adTypeInterface.initializeAdUnit(adUnitNames[index], trackingData, true, timeToInitialize)
        val delays = adTypeInterface.getAdUnitInitDelays(runtime.getAdUnitsToInit() ?: listOf())
        // The delay after unit index is delays[index] when present and not negative, else
        // timeToInitialize (30 by default). Example: delays [0, 10] with three units waits 0 s
        // after the first, 10 s after the second and 30 s after the third.
        val delaySeconds = delays.getOrNull(index)?.takeIf { it >= 0 } ?: timeToInitialize
        // The next index is boxed in an IntRef for scheduleAdUnitInitializerBlock.
        val newIndex = Ref.IntRef()
        newIndex.element = index + 1
        ExecutorUtil.scheduleTask(
            scheduleAdUnitInitializerBlock(adUnitNames, newIndex),
            delaySeconds * 1000L,
            AdTypeErrorHandler(this, 0) as (Exception) -> Unit
        )
    }

    /**
     * Loads the named unit unless it is loaded or loading, after setting its floor and ceiling.
     */
    suspend fun checkAndLoad(source: String, reason: String) {
        if (!isFeatureEnabled) return
        // Unknown names, units already loaded or loading, and devices with less available memory
        // than the runtime minimum are skipped; a missing minimum counts as 0.
        val adUnit = adTypeInterface.getAdUnitForName(source) ?: return
        if (adUnit.loaded || adUnit.loadInProgress) {
            Logger.d("Mediation:", "$logPrefix checkAndLoad - $source loaded or loading, skipped")
            return
        }
        val minMemory = runtime.getMinMemoryAvailable() ?: 0
        if (DeviceUtil.getAvailableMemory() < minMemory) {
            Logger.d("Mediation:", "$logPrefix checkAndLoad - memory below $minMemory, $source not loaded")
            return
        }
        // Floor and ceiling are set on the unit before loadAd so the request carries them.
        calculateAndSetDynamicBids(adUnit)
        adTypeInterface.loadAd(source, reason)
    }

    /**
     * Destroys the named unit and loads it again on the default executor, unless its cpm is above
     * the runtime's reload threshold.
     */
    override fun reload(placementName: String, gamePlacement: Int, reason: String) {
        if (!isFeatureEnabled) return
        val adUnit = adTypeInterface.getAdUnitForName(placementName) ?: return
        // A missing threshold means the unit is always reloaded; it is kept only when it is loaded
        // and its cpm is above the threshold.
        val threshold = runtime.getReloadCpmThreshold()
        // Units worth more than the threshold are kept.
        if (threshold != null && adUnit.loaded && adUnit.cpm > threshold) {
            Logger.d("Mediation:", "$logPrefix reload - $placementName cpm ${adUnit.cpm} above $threshold, kept")
            return
        }
        // The game placement is stored before the asynchronous destroy and load, which run on the
        // default executor after reload has returned; checkAndLoad then checks the unit again.
        adUnit.setGamePlacement(gamePlacement)
        ExecutorUtil.launchDefault(runnable = {
            adTypeInterface.destroyAd(adUnit, reason)
            checkAndLoad(placementName, reason)
        })
    }

    override fun onAdLoaded(adUnitName: String) {
        if (!isFeatureEnabled) return
        val adUnit = adTypeInterface.getAdUnitForName(adUnitName) ?: return
        adTypeInterface.onAdLoaded(adUnit)
        // A missing or non-positive cooldown turns the timeout reload off; otherwise, e.g. 120 s,
        // checkTimeoutReload runs 120000 ms later.
        val cooldown = runtime.getReloadNotShownCooldown() ?: return
        if (cooldown <= 0) return
        ExecutorUtil.scheduleTask(
            { checkTimeoutReload(adUnitName, cooldown) },
            cooldown * 1000L,
            AdTypeErrorHandler(this, 1) as (Exception) -> Unit
        )
    }

    /**
     * A unit still loaded and unshown after the cooldown (no newer load since) is destroyed and loaded again.
     */
    private suspend fun checkTimeoutReload(adUnitName: String, cooldown: Int) {
        // Only units that the model lists for timeout destruction take part; reload can still keep
        // the unit by its cpm threshold.
        if (!adTypeInterface.getAdUnitNamesToTimeoutDestroy().contains(adUnitName)) return
        val adUnit = adTypeInterface.getAdUnitForName(adUnitName) ?: return
        if (!adUnit.loaded || adUnit.adTimeSinceLoad < cooldown) return
        reload(adUnitName, adUnit.gamePlacement, "timeout_reload")
    }

    override fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        if (!isFeatureEnabled) return
        // Failures arrive by ad unit id, not by placement name.
        val adUnit = adTypeInterface.getAdUnitForAdUnitId(adUnitId) ?: return
        adTypeInterface.onAdLoadFailed(adUnit)
        Logger.d("Mediation:", "$logPrefix onAdLoadFailed - ${adUnit.name} error: $error waterfall: $waterfallName")
        val bucketData = calculateAndGetRequestBucketData()
        val reloadCap = bucketData?.reloadCap ?: -1
        // A cap of -1 (none configured) never stops retries; otherwise no retry is scheduled once
        // retryCount is above the cap, e.g. 3 or more with cap 2.
        if (reloadCap >= 0 && adUnit.retryCount > reloadCap) {
            Logger.d("Mediation:", "$logPrefix onAdLoadFailed - ${adUnit.name} reached reload cap $reloadCap")
            return
        }
        // The gap comes from the current bucket, then the runtime, then 5 s to 60 s. Example with
        // (5, 60): retryCount 0 or 1 waits 5 s, 2 waits 10 s, 3 waits 20 s, 4 waits 40 s, 5 and
        // above wait 60 s. The retry goes through checkAndLoad, so it is skipped if the unit is
        // loaded or loading by then.
        val gap = bucketData?.retryTimeGap ?: runtime.getRetryTimeGap() ?: Pair(5, 60)
        // The gap doubles with each retry, from first up to second seconds.
        val delaySeconds = min(gap.second.toDouble(), gap.first * 2.0.pow(max(0, adUnit.retryCount - 1))).toLong()
        ExecutorUtil.scheduleTask(
            { checkAndLoad(adUnit.name, "retry_request") },
            delaySeconds * 1000L,
            { e -> onLoadRetryScheduleFailed(this, adUnit, e) }
        )
    }

    // The event hooks below reach the ad type's model only once initialize has enabled it.
    override fun onAdDisplayedLogic(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.onAdDisplayedLogic(adUnitName)
    }

    override fun onAdDisplayedProperties(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.getAdUnitForName(adUnitName)?.let { adTypeInterface.onAdDisplayedProperties(it) }
    }

    override fun onAdClickedLogic(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.onAdClickedLogic(adUnitName)
    }

    override fun onAdClickedProperties(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.getAdUnitForName(adUnitName)?.let { adTypeInterface.onAdClickedProperties(it) }
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        if (isFeatureEnabled) adTypeInterface.onAdDisplayFailedLogic(adUnitName, error)
    }

    override fun onAdDisplayFailedProperties(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.getAdUnitForName(adUnitName)?.let { adTypeInterface.onAdDisplayFailedProperties(it) }
    }

    /**
     * The waterfall name is not passed on to the model.
     */
    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        if (isFeatureEnabled) adTypeInterface.onAdHiddenLogic(adUnitName)
    }

    override fun onAdHiddenProperties(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.getAdUnitForName(adUnitName)?.let { adTypeInterface.onAdHiddenProperties(it) }
    }

    override fun onUserRewardedLogic(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.onUserRewardedLogic(adUnitName)
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        if (isFeatureEnabled) adTypeInterface.onUserRewardedProperties(adUnitName)
    }

    /**
     * Both answer false while the feature is off, without asking the model.
     */
    override fun isAvailable(placementName: String): Boolean =
        isFeatureEnabled && adTypeInterface.isAvailable(placementName)

    override fun show(placementName: String): Boolean =
        isFeatureEnabled && adTypeInterface.show(placementName)

    /**
     * Loads the named unit now with its floor and ceiling set, if it is neither loaded nor loading.
     */
    override fun load(placementName: String): Boolean {
        // Returns false when the feature is off, the name is unknown or the unit is loaded or
        // loading; unlike checkAndLoad it does not check available memory, and its reason is
        // initial_request.
        if (!isFeatureEnabled) return false
        val adUnit = adTypeInterface.getAdUnitForName(placementName) ?: return false
        if (adUnit.loaded || adUnit.loadInProgress) return false
        calculateAndSetDynamicBids(adUnit)
        return adTypeInterface.loadAd(placementName, "initial_request")
    }

    // Full-screen ads close themselves; there is nothing to hide.
    override fun hide(): Boolean = false

    /**
     * Gives 1 while the feature is off.
     */
    override fun getMaxApplicableAdUnits(): Int = calculateAndGetMaxAdUnitsForSession()

    /**
     * These lookups can be called before initialize and then give 0 or null instead of throwing on
     * the lateinit field.
     */
    override fun getNumberOfAdUnitsInitialised(): Int =
        if (::adTypeInterface.isInitialized) adTypeInterface.getNumberOfAdUnitsInitialised() else 0

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? =
        if (::adTypeInterface.isInitialized) adTypeInterface.getAdUnitForAdUnitId(adUnitId) else null

    override fun getNameForAdUnitId(adUnitId: String): String? = getAdUnitForAdUnitId(adUnitId)?.name

    /**
     * The bucket follows the count of loaded ad units (runtime adLoadedBuckets); each bucket has
     * its floor and ceiling multipliers, reload cap and retry gap.
     */
    fun calculateAndGetRequestBucketData(): RequestBucketData? {
        if (!isFeatureEnabled) return null
        // No bucket data while the feature is off or when the runtime has no loaded-count buckets;
        // the retry and bid code then falls back to its defaults.
        val buckets = runtime.getAdLoadedBuckets() ?: return null
        if (buckets.isEmpty()) return null
        val loadedCount = getLoadedAdUnitCount()
        val bucketIndex = MediationUtil.getBucketIndex(loadedCount.toDouble(), buckets.map { it.toDouble() })
        // Each bucket's floor and ceiling multiplier lists are joined with _ so the bid code can
        // split them again, e.g. [0.5, 0.8] becomes 0.5_0.8; missing values give an empty string,
        // reload cap -1 and a null retry gap.
        val floor = runtime.getBucketFloorMultiplier()?.getOrNull(bucketIndex)?.joinToString("_") ?: ""
        val ceiling = runtime.getBucketCeilMultiplier()?.getOrNull(bucketIndex)?.joinToString("_") ?: ""
        val reloadCap = runtime.getBucketReloadCap()?.getOrNull(bucketIndex) ?: -1
        val retryTimeGap = runtime.getBucketRetryTimeGap()?.getOrNull(bucketIndex)
        return RequestBucketData(bucketIndex, floor, ceiling, reloadCap, "$bucketIndex@$loadedCount@$floor@$ceiling@$reloadCap", retryTimeGap)
    }

    /**
     * Units for this session by available memory (runtime minMemoryBucket to maxAdUnitsBucket).
     */
    fun calculateAndGetMaxAdUnitsForSession(): Int {
        // Falls back to 1 unit while the feature is off or without a max-units bucket list.
        if (!isFeatureEnabled) return 1
        val maxBucket = runtime.getMaxAdUnitsBucket() ?: return 1
        if (maxBucket.isEmpty()) return 1
        val memoryBucket = runtime.getMinMemoryBucket() ?: listOf()
        val memory = DeviceUtil.getAvailableMemory().toDouble()
        val index = if (memoryBucket.isEmpty() || memory < memoryBucket[0]) 0
            else MediationUtil.getBucketIndex(memory, memoryBucket.map { it.toDouble() })
        // Memory below the first threshold, or no thresholds at all, picks the first entry, and an
        // index past the list uses the last entry; e.g. index 4 with [1, 2, 3] gives 3.
        return maxBucket[min(index, maxBucket.size - 1)]
    }

    /**
     * False until initialize has built the eligibility.
     */
    fun getIsDynamicBidsEligible(): Boolean =
        featureEligibility?.getSubFeatureEligibility(AdTypeFeatureEligibility.SubFeatures.DYNAMIC_BIDS_ELIGIBILITY) ?: false

    fun updateDynamicBidsEligibility() {
        featureEligibility?.updateDynamicBidsEligibility()
    }

    /**
     * Floor = the user's average cpm x bucket multiplier x cpm-bucket, local-time and falling-floor
     * modifiers, raised to the minimum and country floors; ceiling = average cpm x ceil multiplier.
     */
    fun calculateAndSetDynamicBids(adUnit: AdUnit) {
        val imps = loadedRuntime?.getPriceHistImps() ?: 0
        // Example: cached revenues 0.002 and 0.004 average 0.003 per impression, a cpm of 3.0.
        val revenues = AdmonMediation.instance.featureController.historicalClient.getRevenueCache(adType, -1, -1, imps)
        // Revenue per impression times 1000 is the cpm.
        val avgCpm = if (revenues.isEmpty()) 0.0 else revenues.average() * 1000
        val bucketData = calculateAndGetRequestBucketData()
        // The user's average cpm is recorded on every request, even when no floor is set.
        adUnit.setUserAvgCpmAtRequest(avgCpm.toNonScientificString())
        // Without the feature, bucket data, dynamic-bids eligibility, a runtime floor switch that
        // is on, or a positive average cpm, the unit is sent with no floor and no ceiling.
        if (!isFeatureEnabled || bucketData == null || !getIsDynamicBidsEligible() || loadedRuntime?.getFloorSwitch() != true || avgCpm <= 0.0) {
            adUnit.setNoFloor(avgCpm)
            adUnit.setNoCeil()
            return
        }
        adUnit.setRequestBucket(bucketData.bucketIndex)
        val cpmIndex = MediationUtil.getBucketIndex(avgCpm, runtime.getCpmBucket() ?: listOf())
        val floorMultipliers = bucketData.floor.split("_").mapNotNull { it.toDoubleOrNull() }
        // The cpm bucket picks the multiplier from the bucket's list, clamped to its last entry;
        // an empty list gives 0.0.
        var floorMultiplier = floorMultipliers.getOrNull(min(cpmIndex, floorMultipliers.size - 1)) ?: 0.0
        // Falling floor: the deduct of the highest retry step that the unit has reached.
        val deduct = runtime.getFallingFloorWithDeductLogic()?.filter { adUnit.retryCount >= it.first }?.maxByOrNull { it.first }
        // Falling floor entries pair a retry count with a deduct; the largest count not above
        // retryCount wins. Example: entries (1, 0.1) and (3, 0.2) with retryCount 4 take 0.2, so
        // multiplier 0.8 becomes 0.6, never below 0.
        adUnit.setFallingFloorStatus(deduct != null)
        if (deduct != null) floorMultiplier = max(0.0, floorMultiplier - deduct.second)
        val hour = MediationUtil.getCurrentHour()
        // Local-time entries cover [start, end) hours and the first match applies; no match gives
        // 1.0.
        val localTimeMultiplier = runtime.getLocalTimeFloorModifier()?.firstOrNull { hour >= it.first && hour < it.second }?.third ?: 1.0
        val cpmBucketMultiplier = runtime.getCpmBucketFloorMultiplier()?.getOrNull(cpmIndex) ?: 1.0
        // Example: cpm 3.0 x 0.6 x 1.2 x 1.0 gives a floor of 2.16.
        var floor = avgCpm * floorMultiplier * localTimeMultiplier * cpmBucketMultiplier
        // The bucket's minimum floor, then the country floor, can only raise the floor; a missing
        // value of -1.0 never beats a floor of 0 or more, and the country is matched
        // case-insensitively.
        val minimumFloor = runtime.getMinimumFloorValue()?.getOrNull(bucketData.bucketIndex) ?: -1.0
        adUnit.setMinimumFloorValueMultiplier(minimumFloor.toNonScientificString())
        adUnit.setMinimumFloorValueUsedStatus(minimumFloor > floor)
        if (minimumFloor > floor) floor = minimumFloor
        val country = AdmonMediation.instance.applicationData.cachedCountryCode.lowercase()
        val countryIndex = runtime.getCountryForFloors()?.indexOfFirst { it.lowercase() == country } ?: -1
        val countryFloor = runtime.getFloorValueForCountry()?.getOrNull(countryIndex) ?: -1.0
        adUnit.setCountryFloorUsedStatus(countryIndex >= 0 && countryFloor > floor)
        if (countryIndex >= 0 && countryFloor > floor) floor = countryFloor
        adUnit.setLocalTimeFloorMultiplier(localTimeMultiplier.toNonScientificString())
        adUnit.setCpmBucketFloorMultiplier(cpmBucketMultiplier.toNonScientificString())
        adUnit.setCpmFloorMultiplier(floorMultiplier.toNonScientificString())
        // The floor type is no_floor only when neither the multiplier nor the final floor is above
        // 0.
        adUnit.setFloorType(if (floorMultiplier > 0.0 || floor > 0.0) "dynamic_floor" else "no_floor")
        adUnit.setCpmFloor(floor.toNonScientificString())

        val ceilMultipliers = bucketData.ceiling.split("_").mapNotNull { it.toDoubleOrNull() }
        val ceilMultiplier = ceilMultipliers.getOrNull(min(cpmIndex, ceilMultipliers.size - 1)) ?: 0.0
        // A missing or non-positive ceiling multiplier leaves the unit uncapped; otherwise the
        // ceiling is average cpm x multiplier but never below the floor, e.g. 3.0 x 2 = 6.0, or
        // 7.0 if the floor is 7.0.
        if (ceilMultiplier <= 0.0) {
            adUnit.setNoCeil()
        } else {
            adUnit.setCeilType("dynamic_ceil")
            adUnit.setCpmCeilMultiplier(ceilMultiplier.toNonScientificString())
            adUnit.setCpmCeil(max(avgCpm * ceilMultiplier, floor).toNonScientificString())
        }
        adUnit.setDynamicBidTrackingData(bucketData.trackingData)
        Logger.d("Mediation:", "$logPrefix calculateAndSetDynamicBids - ${adUnit.name} floor ${adUnit.cpmFloor} ceil ${adUnit.cpmCeil}")
    }

    /**
     * A loaded unit may be destroyed for a reload only while the type holds as many loaded units
     * as this session allows.
     */
    fun getDestroyEligibility(): Boolean {
        if (!isFeatureEnabled) return false
        // Example: with 2 units allowed this session, 2 loaded units allow destroying and 1 does
        // not.
        return getLoadedAdUnitCount() >= calculateAndGetMaxAdUnitsForSession()
    }

    /**
     * The first name the model would initialize, or the ad type's identifier with 0 appended
     * before initialize or when there are no names.
     */
    val defaultAdUnitName: String
        get() = (if (::adTypeInterface.isInitialized && ::runtime.isInitialized)
            adTypeInterface.getAdUnitNamesToInit(runtime.getAdUnitsToInit() ?: listOf()).firstOrNull() else null)
            ?: (MediationUtil.getIdentifierForAdType(adType) + "0")

    /**
     * Renamed on the JVM because the getter would clash with getLoadedAdUnitCount(); cpmFloor
     * below does the same with getCpmFloor().
     */
    @get:JvmName("loadedAdUnitCountProp")
    val loadedAdUnitCount: Int
        get() = getLoadedAdUnitCount()

    override fun getLoadedAdUnitCount(): Int =
        if (::adTypeInterface.isInitialized) adTypeInterface.getLoadedAdUnitCount(false) else 0

    /**
     * The lowest floor among the loaded units, "0.0" when none is loaded.
     */
    @get:JvmName("cpmFloorProp")
    val cpmFloor: String
        get() = getCpmFloor() ?: "0.0"

    fun getCpmFloor(): String? {
        if (!::adTypeInterface.isInitialized) return null
        // Floors that do not parse as numbers are skipped; null before initialize or when no unit
        // is loaded.
        return adTypeInterface.getNameToAdUnitMap().values.filterNotNull().filter { it.loaded }
            .mapNotNull { it.cpmFloor.toDoubleOrNull() }.minOrNull()?.toNonScientificString()
    }

    fun getMaxLoadedRevenue(): Double {
        if (!::adTypeInterface.isInitialized) return 0.0
        // The highest revenue among loaded units, 0.0 when none is loaded.
        return adTypeInterface.getNameToAdUnitMap().values.filterNotNull().filter { it.loaded }
            .maxOfOrNull { it.revenue } ?: 0.0
    }

    override fun getCPMDataForAllAdUnits(): String =
        if (::adTypeInterface.isInitialized) adTypeInterface.getCPMDataForAllAdUnits() else ""

    fun getInitializedPlacementNames(): List<String> =
        if (::adTypeInterface.isInitialized) adTypeInterface.getInitializedPlacementNames() else listOf()

    /**
     * Returns a copy, so changes to it do not reach the model; updateNameToAdUnitMap does that.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnit?> =
        if (::adTypeInterface.isInitialized) HashMap(adTypeInterface.getNameToAdUnitMap()) else HashMap()

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        if (::adTypeInterface.isInitialized) adTypeInterface.updateNameToAdUnitMap(name, adUnit)
    }

    /**
     * Points the named unit at the first of the given ids, creating the unit when it is new.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!::adTypeInterface.isInitialized) return
        // Only the first id is used; an empty list changes nothing.
        val adUnitId = adUnitIds.firstOrNull() ?: return
        val adUnit = adTypeInterface.getAdUnitForName(placementName)
        if (adUnit != null) {
            adUnit.setAdUnitId(adUnitId)
            adTypeInterface.updateNameToAdUnitMap(placementName, adUnit)
        } else {
            adTypeInterface.updateNameToAdUnitMap(placementName, adTypeInterface.createAdUnit(placementName, adUnitId))
        }
    }

    /**
     * Missing runtime values fall back to 0 here and 1.0 in the show multiplier below.
     */
    val admobCpmOnLoad: Int
        get() = loadedRuntime?.getAdmobCpmOnLoad() ?: 0

    val admobDefaultShowMultiplier: Double
        get() = loadedRuntime?.getAdmobDefaultShowMultiplier() ?: 1.0

    fun getAdmobFloorFixMultiplier(isPreloadAdUnit: Boolean): Double {
        val list = if (isPreloadAdUnit) loadedRuntime?.getAdmobPreloadFloorFixMultiplier() else loadedRuntime?.getAdmobFloorFixMultiplier()
        // The per-bucket list is indexed by the current bucket, with index 0 when there is no
        // bucket data or a negative index; a missing list or entry gives 1.0.
        return list?.getOrNull(max(0, calculateAndGetRequestBucketData()?.bucketIndex ?: 0)) ?: 1.0
    }

    val maxAdsToPreload: Int
        get() = loadedRuntime?.getMaxAdsToPreload()?.getOrNull(max(0, calculateAndGetRequestBucketData()?.bucketIndex ?: 0)) ?: 0

    /**
     * The destroy threshold of the current bucket with the bucket index.
     */
    val preloadDestroyThresholdWithIndex: Pair<Double, Int>
        get() {
            // Same bucket index rule; a missing threshold gives 0.0.
            val index = max(0, calculateAndGetRequestBucketData()?.bucketIndex ?: 0)
            return Pair(loadedRuntime?.getPreloadDestroyThreshold()?.getOrNull(index) ?: 0.0, index)
        }

    /**
     * Both preload deduct values come from one runtime pair: the retry count threshold first, the
     * floor decrease multiplier second, 0 when absent.
     */
    val preloadRetryCountThreshold: Int
        get() = loadedRuntime?.getPreloadRetryFloorDeduct()?.first ?: 0

    val preloadFloorDecreaseMultiplier: Double
        get() = loadedRuntime?.getPreloadRetryFloorDeduct()?.second ?: 0.0

    /**
     * The preload floor multipliers (floor_ceil) of the current bucket with the bucket index.
     */
    val preloadMultiplierThresholdWithIndex: Pair<String, Int>
        get() {
            val index = max(0, calculateAndGetRequestBucketData()?.bucketIndex ?: 0)
            // Without a runtime or entry the result is an empty string with index -1 rather than a
            // bucket index.
            val multipliers = loadedRuntime?.getPreloadFloorMultipliers()?.getOrNull(index) ?: return Pair("", -1)
            return Pair("${multipliers.first}_${multipliers.second}", index)
        }

    // Null until initialize has been handed a runtime.
    private val loadedRuntime: AdTypeRuntime?
        get() = if (::runtime.isInitialized) runtime else null

    /**
     * Gives e.g. "AdTypeController: RV:" for a rewarded type.
     */
    private val logPrefix: String
        get() = "$TAG: ${when (adType) { MediationConstants.AD_TYPE_INTERSTITIAL -> "IT"; MediationConstants.AD_TYPE_REWARDED -> "RV"; MediationConstants.AD_TYPE_APP_OPEN -> "AO"; else -> "UNKNOWN" }}:"

    /**
     * Each handler logs the failed scheduling with the type's prefix, reports the exception
     * through admonConfig and returns Unit.
     */
    companion object {
        @JvmStatic
        fun onScheduleInitializerFailed(controller: AdTypeController, error: Exception): Any {
            Logger.e("Mediation:", "${controller.logPrefix} scheduleAdUnitInitializer failed: ${error.message}")
            AdmonMediation.instance.admonConfig.logException(error)
            return Unit
        }

        @JvmStatic
        fun onTimeoutReloadScheduleFailed(controller: AdTypeController, error: Exception): Any {
            Logger.e("Mediation:", "${controller.logPrefix} timeout reload failed: ${error.message}")
            AdmonMediation.instance.admonConfig.logException(error)
            return Unit
        }

        @JvmStatic
        fun onLoadRetryScheduleFailed(controller: AdTypeController, adUnit: AdUnit, error: Exception): Any {
            Logger.e("Mediation:", "${controller.logPrefix} load retry of ${adUnit.name} failed: ${error.message}")
            AdmonMediation.instance.admonConfig.logException(error)
            return Unit
        }
    }
}
