/*
 * Manages a group of MAX interstitial ad units named "interstitial_0", "interstitial_1" and so on,
 * plus an optional "RV_BACKFILL" unit. The units live in maps that the controller's maxPlatform
 * owns. initializeAdUnits creates and loads the first unit. initialiseAdUnit then schedules
 * scheduleInterstitialAdUnitInitializer, which brings up more units one at a time, with backoff
 * and a memory check, until totalAdUnitsAllowedInSession runs out. checkAndLoad is the shared load
 * path: it applies dynamic ceiling and floor bids from the ItCachingV3 config, tracks the request
 * and asks the platform to load, while platform callbacks update each unit, write it back to the
 * name map and schedule reloads. A 30-second routine reloads loaded units that stay unshown past a
 * cooldown, and load, show and isAvailable do nothing until isInitialized is true.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import `in`.mellavo.admon.constants.MediationConstants

/**
 * Every lookup and map write goes through _maxController.maxPlatform, so the only state this class
 * keeps itself is initialization progress.
 */
class MaxMultipleInterstitials(private var _maxController: MaxController) : FullScreenAdModelInterface {
    /**
     * Set to true in initializeAdUnits once the first unit resolves; checkAndLoad, isAvailable,
     * load and show return false until then.
     */
    private var isInitialized = false
    /**
     * Set to true only when the scheduler finds no unit left to initialise or no allowance left.
     */
    private var isInitializationCompleted = false
    /**
     * Counts scheduling attempts for extra units since the last success and drives the backoff in
     * scheduleInterstitialAdUnitInitializer; a successful init resets it to 0.
     */
    private var initRetryCount = 0
    /**
     * Number of extra units allowed after the first. When multiple interstitials are enabled it
     * becomes maxInterstitialAdUnits - 1, so a max of 3 allows 2 more. Each successful extra init
     * decrements it.
     */
    private var totalAdUnitsAllowedInSession = 1

    /**
     * Resolves the unit by id and returns true without a new request when it is already loaded and
     * ready. Otherwise it marks the request, applies dynamic bids, tracks the request and returns
     * the platform's load result.
     */
    private fun checkAndLoad(adUnitId: String?): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: checkAndLoad: adUnitId - $adUnitId")
        if (!isInitialized) {
            return false
        }
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Calling to load interstitial $adUnitId")
        val adUnit: AdUnitIt?
        adUnit = if (!MediationUtil.isValidString(adUnitId)) {
            // A blank adUnitId falls back to the first interstitial, "interstitial_0".
            getAdUnitForName(firstInterstitialName)
        } else {
            // The platform lookup returns the base AdUnit type, so it is cast to AdUnitIt here.
            getAdUnitForAdUnitId(adUnitId!!) as AdUnitIt?
        }
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for multiple interstitial in load $adUnitId")
            return false
        }
        // Both the loaded flag and the platform's own readiness must hold; in that case no request
        // is sent and the call counts as success.
        if (adUnit.loaded && isAvailable(adUnit.name)) {
            Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial load already in progress")
            return true
        }
        // These flags are written back to the shared map before the request. onAdLoaded and
        // onAdLoadFailed clear load-in-progress, and reload refuses to act on a unit while it is
        // set.
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.setLoadInProgress(true)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        //Dynamic bid
        val adLoadedBucketData = _maxController.maxFeatureControllerInstance.getItCachingV3().getAdLoadedBucketData()
        // Without bucket data the bucket is -1, the ceiling and floor are empty and reloadCap is
        // 0.
        val bucket = if (adLoadedBucketData != null) adLoadedBucketData.bucket else -1
        var cpmCeilValueToSet = adLoadedBucketData?.cpmCeil ?: ""
        var cpmFloorValueToSet = adLoadedBucketData?.cpmFloor ?: ""
        val reloadCap = if (adLoadedBucketData != null) adLoadedBucketData.reloadCap else 0
        var bucketTrackingHelper = adLoadedBucketData?.trackingData ?: ""
        val loadedAdUnitCount = getLoadedAdUnitCount()
        val numberOfAdUnitsInitialised = getNumberOfAdUnitsInitialised()
        val isRvBackFillAdUnitIdClickEnabled = isAvailable("RV_BACKFILL")
        // Format is maxUnits@loadedCount@initialisedCount@backfillAvailable, for example
        // "3@1@2@true".
        val multipleITData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + (loadedAdUnitCount.toString() + "@" + numberOfAdUnitsInitialised + "@" + isRvBackFillAdUnitIdClickEnabled)
        var isCpmCeilSet = false
        var isCpmFloorSet = false
        // The backfill unit never gets dynamic bids and never emits pcf_set tracking.
        if (adUnit.name != "RV_BACKFILL") {
            // Bids need both the isDynamicBidsEnabled switch and bucket data; without them the
            // ceiling and floor flags stay false.
            if (_maxController.maxFeatureControllerInstance.getItCachingV3().isDynamicBidsEnabled && adLoadedBucketData != null) {
                val retryCount = adUnit.retryCount
                Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Dynamic Bids: reloadCap - " + reloadCap + " cpmCeilValueToSet - " +
                        cpmCeilValueToSet + " cpmFloorValueToSet - " + cpmFloorValueToSet + " retryCount - " + retryCount)

                //Ceil Switch:
                isCpmCeilSet = MediationUtil.isValidString(cpmCeilValueToSet)

                //Floor Switch:
                if (_maxController.maxFeatureControllerInstance.getItCachingV3().floorSwitch) {
                    // A reloadCap of -1 means no cap. Otherwise the floor is only applied while
                    // retryCount <= reloadCap: with a cap of 2, retries 0 to 2 get the floor and
                    // retry 3 is sent without it.
                    if ((reloadCap == -1 || adUnit.retryCount <= reloadCap) && MediationUtil.isValidString(cpmFloorValueToSet)) {
                        val localTimeModifierValue = localTimeModifierValue

                        //Apply local time modifier to floor
                        cpmFloorValueToSet = (cpmFloorValueToSet.toDouble() * localTimeModifierValue).toString()
                        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Dynamic Bids: Adjusting floor with local time multiplier - " +
                                localTimeModifierValue + " final cpmFloorValueToSet=" + cpmFloorValueToSet)
                        // The multiplier is appended so tracking can tell which hour range shaped
                        // the floor.
                        bucketTrackingHelper = "$bucketTrackingHelper@$localTimeModifierValue"
                        isCpmFloorSet = true
                    }
                }
                // Only the values that were applied are passed, and the others go as empty
                // strings. setDynamicBidForAdView stores them on the unit only if the platform
                // accepts them.
                setDynamicBidForAdView(adUnit, if (isCpmCeilSet) cpmCeilValueToSet else "", if (isCpmFloorSet) cpmFloorValueToSet else "", bucket, bucketTrackingHelper)
            }
            // This reports the ceiling and floor stored on the unit, which are the last ones the
            // platform accepted, together with the request count.
            if (isCpmCeilSet || isCpmFloorSet) {
                var revenue = adUnit.cpmCeil + "@"
                revenue = revenue + adUnit.cpmFloor + "@"
                revenue = revenue + adUnit.requestCount
                var debugInfo = adUnit.adUnitId + "@" + adUnit.name
                AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "pcf_set", multipleITData, revenue, "", debugInfo)
            }
        }

        // Retry and request counts, for example "0@1" on a first request.
        var adCount = adUnit.retryCount.toString() + "@"
        adCount = adCount + adUnit.requestCount

        // Records the bucket's raw ceiling, plus the floor after any time scaling, with flags
        // showing whether each was applied.
        var adMetaData = bucket.toString() + "@" + cpmCeilValueToSet + "@" + isCpmCeilSet + "@" +
                cpmFloorValueToSet + "@" + isCpmFloorSet + "@"
        adMetaData = adMetaData + bucketTrackingHelper
        // highestAdjustedCpmKeyValue is empty when the controller's first interstitial placement
        // has no revenue.
        var debugInfo = adUnit.adUnitId + "@" + adUnit.name + "@" + highestAdjustedCpmKeyValue
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "request", multipleITData, adCount, adMetaData, debugInfo)

        //UID:
        AdmonMediation.getInstance().featureController.getUIDIntegration().setUidTokenToNetworks()
        //CAC:
        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.adUnitId, 1)
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Request interstitial placement")
        // The Amazon interstitial eligibility flag from the controller is passed along with the
        // load.
        val loadResult = _maxController.maxPlatform.interstitialLoad(adUnit, _maxController.maxAmazon.isInterstitialEligible)
        // A retryCount of 0 or 1 is tracked as "fresh"; only 2 and above count as "retry".
        debugInfo = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
        val adUnitData = adUnit.adUnitId + "@@@" + adUnit.requestCount
        // Tracks the per-unit request with the time since the unit was last viewed.
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request", java.lang.String.valueOf(adUnit.adTimeSinceView), debugInfo, adUnitData)
        // The result comes straight from the platform call; the callbacks then report the outcome.
        return loadResult
    }

    /**
     * Runs on the 30-second routine. It skips entries that are null or not loaded, and units
     * currently interpreted as rewarded, which by default is the backfill. Any other loaded unit
     * older than reloadNotShownCooldown is tracked as ad_exceed_not_shown and reloaded with a
     * fresh ad object.
     */
    private suspend fun checkTimeoutReload() {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: checkTimeoutReload")
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit == null || !adUnit.loaded || adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED) {
                continue
            }
            Logger.d("Mediation: Max:", "MaxMultipleInterstitials: checkReloadTime: name - " + adUnit.name +
                    " time since not used - " + adUnit.adTimeSinceLoad)
            val itCachingV3 = _maxController.maxFeatureControllerInstance.getItCachingV3()
            val reloadNotShownCooldown = itCachingV3.reloadNotShownCooldown
            // adTimeSinceLoad and reloadNotShownCooldown are compared directly, so they must share
            // the same time unit.
            if (adUnit.adTimeSinceLoad > reloadNotShownCooldown) {
                Logger.d("Mediation: Max:", "MaxMultipleInterstitials: checkReloadTime: " + adUnit.name)
                // The tracking data pairs the stale unit's revenue with the RV reload CPM
                // threshold.
                val revenue = adUnit.revenue.toString()
                val reloadCpmThresholdForRv = itCachingV3.getReloadCpmThresholdForRv()
                val trackingData = "$revenue@$reloadCpmThresholdForRv"
                val debugInfo = adUnit.adUnitId + "@" + adUnit.name
                AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_destroy", "success", "ad_exceed_not_shown", trackingData, debugInfo)
                // reload returns early if a load is already in progress, so a stale unit being
                // reloaded is not destroyed twice.
                reload(adUnit.name, 1)
            }
        }
    }

    /**
     * Returns the unit itself, not a name: the platform's unit with the most recently initialized
     * ad object.
     */
    val lastInitializedPlacementName: AdUnitIt?
        get() = _maxController.maxPlatform.interstitialAdUnitWithLastInitializedAdObj
    val initializedPlacementNames: List<String>
        get() = _maxController.maxPlatform.interstitialInitializedPlacementNames

    /**
     * Creates the platform ad object for the unit; reload destroys the old object first and then
     * calls this again.
     */
    private fun createInterstitialAdObj(adUnit: AdUnitIt) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: createInterstitialAdObj: adUnitId - " + adUnit.adUnitId)
        _maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    /**
     * Only names that contain lowercase "interstitial", or equal "RV_BACKFILL" exactly, are
     * accepted. Any other name, or a blank id, yields null and nothing is registered.
     */
    private fun createInterstitialAdUnit(placementName: String, interstitialAdUnitId: String?): AdUnitIt? {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: createInterstitialAdUnit: name - $placementName adUnitId - $interstitialAdUnitId")
        return if (MediationUtil.isValidString(placementName) && (placementName.contains("INTERSTITIAL".lowercase(Locale.ROOT)) ||
                placementName == "RV_BACKFILL")) {
            // The check is case-sensitive, so "INTERSTITIAL" in upper case is not treated as an
            // interstitial name here.
            val isInterstitial = placementName.contains("INTERSTITIAL".lowercase(Locale.ROOT))
            // Interstitial names get the interstitial interpretation with game placement
            // "interstitial"; the backfill gets the rewarded interpretation with "w2e".
            val interpretedAdType = if (isInterstitial) MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL else MediationConstants.AD_GAME_PLACEMENT_REWARDED
            val gamePlacement = if (isInterstitial) "interstitial" else "w2e"
            if (MediationUtil.isValidString(interstitialAdUnitId)) {
                // The ad type is always AD_TYPE_INTERSTITIAL, backfill included, because every
                // unit here is served through the platform's interstitial calls.
                AdUnitIt(placementName, MediationConstants.AD_TYPE_INTERSTITIAL,
                        interpretedAdType, interstitialAdUnitId!!, gamePlacement,
                        MediationConstants.AD_MEDIATION_SOURCE_MAX)
            } else null
        } else null
    }

    /**
     * A live view of the platform's map; writes go through updateNameToAdUnitMap.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitIt>
        get() = _maxController.maxPlatform.interstitialNameToAdUnitMap
    /**
     * Evaluates to "interstitial_0", the default unit for blank names.
     */
    val firstInterstitialName: String
        get() = "INTERSTITIAL".lowercase(Locale.ROOT) + "_0"
    /**
     * Highest revenue among loaded units other than the backfill, or 0.0 when none is loaded.
     */
    val maxLoadedRevenue: Double
        get() {
            var maxValue = 0.0
            for (adUnit in nameToAdUnitMap.values) {
                if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                    maxValue = max(maxValue, adUnit.revenue)
                }
            }
            return maxValue
        }

    /**
     * The platform's next unit that has no ad object yet; the scheduler initialises that unit next
     * and stops when this is null.
     */
    private val adUnitWithNullAdObj: AdUnitIt?
        get() = _maxController.maxPlatform.interstitialAdUnitWithNullAdObj
    /**
     * Uses the controller's first interstitial placement. It returns "" when that unit is missing
     * or has zero revenue; otherwise the revenue is scaled by 1000, so 0.0025 gives
     * "<name>-2.500000".
     */
    private val highestAdjustedCpmKeyValue: String
        private get() {
            val defaultInterPlacementName = _maxController.getInterstitialPlacementNames()[0]
            val adUnit = _maxController.getAdUnitForName(defaultInterPlacementName)
            val highestCPM = if (adUnit != null) adUnit.revenue * 1000 else 0.0
            if (highestCPM == 0.0) {
                return ""
            }
            return defaultInterPlacementName + "-" + MediationUtil.formatStringDouble(highestCPM, "%.6f")
        }

    /** Floor multiplier for the current local hour, 1.0 when no range matches  */
    private val localTimeModifierValue: Double
        get() {
            // Walks localTimeFloorModifier, a list of ((startHour, endHour), multiplier) pairs,
            // and returns the first range where start <= hour < end. With range (0, 6), hour 5
            // matches and hour 6 does not. Any exception falls through to the default.
            try {
                val currentHour = MediationUtil.getCurrentHour()
                val itCachingV3 = _maxController.maxFeatureControllerInstance.getItCachingV3()
                val localTimeModifierList = itCachingV3.localTimeFloorModifier
                for (pair in localTimeModifierList) {
                    //get localtime multiplier for the corresponding range
                    if (currentHour >= pair.first.first && currentHour < pair.first.second) {
                        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: getLocalTimeModifier range - " + pair.first.first + "-" +
                                pair.first.second + " value - " + pair.second)
                        return pair.second.toDouble()
                    }
                }
            } catch (e: Exception) {
                Logger.e("Mediation: Max:", "MaxMultipleInterstitials: could not calculate local time floor modifier", e)
            }
            return 1.0
        }

    /**
     * Returns the base AdUnit type; callers in this class cast it to AdUnitIt.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return _maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Name lookup in the platform's interstitial map; returns null when the name was never
     * registered.
     */
    fun getAdUnitForName(name: String): AdUnitIt? {
        return _maxController.maxPlatform.getInterstitialAdUnitForName(name)
    }

    /**
     * Builds "IT" plus the last character of each loaded non-backfill unit name, followed by
     * revenue times 1000, joined with "@". For example, "interstitial_2" with revenue 0.25 adds
     * "IT2-250.0". The trailing "@" is trimmed, and the result is "" when no unit is loaded.
     */
    override fun getCPMDataForAllAdUnits(): String {
        val cpmLine = StringBuilder()
        for (adUnit in nameToAdUnitMap.values) {
            if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                val key = "IT" + adUnit.name.last()
                cpmLine.append(key).append("-")
                cpmLine.append(adUnit.revenue * 1000)
                cpmLine.append("@")
            }
        }
        if (cpmLine.length > 0) {
            cpmLine.setLength(cpmLine.length - 1)
            return cpmLine.toString()
        }
        return ""
    }

    /**
     * Uses the same filter as maxLoadedRevenue: loaded units, excluding the backfill.
     */
    override fun getLoadedAdUnitCount(): Int {
        var loadedAdUnitCount = 0
        for (adUnit in nameToAdUnitMap.values) {
            if (adUnit != null && adUnit.loaded && adUnit.name != "RV_BACKFILL") {
                loadedAdUnitCount++
            }
        }
        return loadedAdUnitCount
    }

    /**
     * Read from the live config on each call, so changes to ItCachingV3 show up immediately.
     */
    override fun getMaxApplicableAdUnits(): Int {
        return _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return _maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return _maxController.maxPlatform.interstitialNumberOfAdUnitsInitialised
    }

    /**
     * Interstitials cannot be hidden from code, so this always reports false.
     */
    override fun hide(): Boolean {
        return false
    }

    /**
     * Resolves or creates the first interstitial and, when enabled, the backfill. For each one it
     * creates the ad object and starts a load, then tracks success, runs the health check and
     * starts the stale-ad routine.
     */
    override suspend fun initializeAdUnits() {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: initialize")
        //Update if multiple interstitials is enabled
        if (_maxController.maxFeatureControllerInstance.getItCachingV3().isMultipleInterstitialsEnabled) {
            // When multiple interstitials are disabled the default stays in place, but the
            // scheduler returns early anyway.
            totalAdUnitsAllowedInSession = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits - 1
        }

        //Array of adUnits to initialize
        val arrESAdUnitsToInit = mutableListOf(firstInterstitialName, "RV_BACKFILL")
        //Skip the backfill when it is disabled
        val adUnitsToInit = if (!_maxController.isRVBackFillEnabled) mutableListOf(firstInterstitialName) else arrESAdUnitsToInit

        //Loop through ad units
        for (name in adUnitsToInit) {

            //If backfill rv exists
            if (name == "RV_BACKFILL") {

                //Disabled backfill rv when it feature is enabled
                if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) {
                    // The same backfill gating is repeated in isAvailable and show, so a unit
                    // skipped here also reports unavailable.
                    continue
                }

                //Limited ad types init skips the backfill in later phases
                if (AdmonMediation.getInstance().featureController.limitedAdTypesInit.isFeatureEnabled) {
                    val currentPhase = AdmonMediation.getInstance().featureController.limitedAdTypesInit.currentPhase
                    // The backfill is skipped in phase 1 when phase1Strength is at least 3, and in
                    // every phase from 2 on.
                    if ((currentPhase == 1 && AdmonMediation.getInstance().featureController.limitedAdTypesInit.phase1Strength >= 3)
                            || currentPhase >= 2) {
                        continue
                    }
                }
            }

            //Initialise adUnit
            val adUnit: AdUnitIt = getAdUnitForName(name) ?: run init@{
                Logger.w("Mediation: Max:", "MaxMultipleInterstitials: adUnit not created till initialize")
                val createdAdUnit = createInterstitialAdUnit(name, null) ?: run {
                    Logger.w("Mediation: Max:", "MaxMultipleInterstitials: Interstitial initialization skipped")
                    if (name == "RV_BACKFILL") return@init null
                    AdmonMediation.getInstance().mediation.trackAd("interstitial", "interstitial_init", "", "fail", "", "")
                    return
                }
                updateNameToAdUnitMap(createdAdUnit.name, createdAdUnit)
                updateAdUnitIdToNameMap(createdAdUnit.adUnitId, createdAdUnit.name)
                createdAdUnit
            } ?: continue
            // The flag is set before initialiseAdUnit so that the checkAndLoad call inside it is
            // not rejected.
            isInitialized = true
            // With createAdObj true, the ad object is created, a load starts and, for
            // interstitials, extra-unit initialization is scheduled.
            initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)

            //Ignore back fill for multiple interstitial tracking
            if (adUnit.name == "RV_BACKFILL") {
                // The backfill is left out of the multiple-interstitial tracking.
                continue
            }
            var trackingData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + getNumberOfAdUnitsInitialised()
            // debugInfo is retryCount@delay@memory, with a delay of 0 for units brought up here.
            var debugInfo = initRetryCount.toString() + "@0@" + DeviceUtil.getAvailableMemory()
            var ad = adUnit.adUnitId + "@" + adUnit.name
            AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_unit_init", trackingData, "success", debugInfo, ad)
        }
        AdmonMediation.getInstance().mediation.trackAd("interstitial", "interstitial_init", "", "success", "", "")
        MediationHealth.checkInitialization("INTERSTITIAL")

        //Check every 30 seconds if interstitial placement is not being used that reload interstitial placement.
        scheduleTimeoutReload()
    }

    /**
     * Finds the unit or creates it with the given id and registers it in both maps, returning if
     * creation fails. With createAdObj false, as called from updateAdUnit, it only registers the
     * unit. With true, it also creates the ad object, loads, and for interstitials schedules the
     * next scheduler run.
     */
    private fun initialiseAdUnit(name: String, interstitialAdUnitId: String, createAdObj: Boolean) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: initialiseAdUnit: interstitialName - $name interstitialAdUnitId - $interstitialAdUnitId adObj - $createAdObj")
        val adUnit: AdUnitIt = getAdUnitForName(name) ?: run {
            val createdAdUnit = createInterstitialAdUnit(name, interstitialAdUnitId) ?: run {
                Logger.w("Mediation: Max:", "MaxMultipleInterstitials: Interstitial could not assign ad unit Id")
                return
            }

            //Update name to adUnit map
            updateNameToAdUnitMap(name, createdAdUnit)

            //Update adUnitId to name map
            updateAdUnitIdToNameMap(interstitialAdUnitId, name)
            createdAdUnit
        }
        // Logs the unit's JSON state before any ad object is created.
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic: initialiseAdUnit: adUnit - " + adUnit.getJSONObject() + " createAdObj - " + createAdObj)

        if (createAdObj) {
            //Create initial ad obj
            createInterstitialAdObj(adUnit)

            //Start by loading the first ad
            checkAndLoad(interstitialAdUnitId)

            //Now schedule to initialize rest of adUnit based on the latest configuration
            if (name != "RV_BACKFILL") {
                Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic: scheduleInterstitialAdUnitInitializer")
                // timeToInitialize is in seconds, so 5 becomes 5000 ms. Because every successful
                // extra init passes through here too, each new unit schedules the next attempt,
                // forming a chain.
                val delay = _maxController.maxFeatureControllerInstance.getItCachingV3().timeToInitialize * 1000L
                ExecutorUtil.scheduleTask({ scheduleInterstitialAdUnitInitializer() }, delay, { e ->
                    Logger.e("Mediation: Max:", "Could not schedule scheduling initialization", e)
                })
            }
        }
    }

    /**
     * Picks the next unit without an ad object and schedules its init after a backoff, checking
     * free memory first. On low memory it reschedules itself with a longer delay. When no unit is
     * left or the allowance is spent, it marks initialization complete.
     */
    private fun scheduleInterstitialAdUnitInitializer() {
        if (!_maxController.maxFeatureControllerInstance.getItCachingV3().isMultipleInterstitialsEnabled) {
            return
        }
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: scheduleInterstitialAdUnitInitializer")

        //Back off Reload Timer
        val delayMillis: Long = if (initRetryCount == 0) 0 else (min(40.0, 2.0.pow((initRetryCount - 1).toDouble()) * 10) * 1000).toLong()

        //Tracking
        val adUnitWithNullAdObj = adUnitWithNullAdObj
        var trackingData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + getNumberOfAdUnitsInitialised()
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic: maxInterstitialAdUnits: " +
                totalAdUnitsAllowedInSession + " delayMillis: " + delayMillis)
        if (totalAdUnitsAllowedInSession > 0 && adUnitWithNullAdObj != null) {
            // Incremented before the task runs, so a memory failure's reschedule uses the larger
            // count and waits longer.
            initRetryCount++
            val delayMillisPassed = delayMillis
            val adUnit = adUnitWithNullAdObj
            ExecutorUtil.scheduleTask({
                // The allowance is checked again at run time because another chained run may have
                // used it up during the delay.
                if (totalAdUnitsAllowedInSession > 0) {
                    val availableMemory = DeviceUtil.getAvailableMemory()
                    val memoryThreshold = _maxController.maxFeatureControllerInstance.getItCachingV3().minMemoryAvailable

                    //Tracking
                    var debugInfo = initRetryCount.toString() + "@" + delayMillisPassed + "@" + availableMemory
                    var ad = adUnit.adUnitId + "@" + adUnit.name
                    Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic: availableMemory: $availableMemory memoryThreshold: $memoryThreshold")

                    //Insufficient memory
                    if (memoryThreshold != -1 && availableMemory <= memoryThreshold) {
                        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_unit_init", trackingData, "failed", debugInfo, ad)

                        //Now reschedule the next adUnit to initialise
                        scheduleInterstitialAdUnitInitializer()
                    }
                    //Sufficient memory
                    else {
                        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic")
                        // Creates the ad object, loads, and schedules the next scheduler run after
                        // timeToInitialize.
                        initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
                        // Recomputed so that the tracked count includes the unit just initialised.
                        trackingData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + getNumberOfAdUnitsInitialised()
                        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_unit_init", trackingData, "success", debugInfo, ad)
                        // Each success uses one slot of the allowance and clears the backoff.
                        totalAdUnitsAllowedInSession--
                        initRetryCount = 0
                    }
                }
            }, delayMillis, { e ->
                Logger.e("Mediation: Max:", "Could not schedule interstitial initialization", e)
            })
        } else {
            Logger.d("Mediation: Max:", "MaxMultipleInterstitials: init logic: init completed for all adUnits")
            // Tracked as "completed" with the final unit counts.
            isInitializationCompleted = true
            AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "ad_unit_init", trackingData, "completed", "", "")
        }
    }

    /**
     * Applies the backfill gating first, then needs the unit's loaded flag and the platform's
     * readiness check.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: isAvailable: placementName - $placementName")
        if (!isInitialized) {
            return false
        }

        //Backfill rv is unavailable while reduced rewarded video is enabled
        if (placementName == "RV_BACKFILL") {
            if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) {
                return false
            }

            //Limited ad types init skips the backfill in later phases
            if (AdmonMediation.getInstance().featureController.limitedAdTypesInit.isFeatureEnabled) {
                val currentPhase = AdmonMediation.getInstance().featureController.limitedAdTypesInit.currentPhase
                if ((currentPhase == 1 && AdmonMediation.getInstance().featureController.limitedAdTypesInit.phase1Strength >= 3)
                        || currentPhase >= 2) {
                    return false
                }
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in isAvailable")
            return false
        }
        // A unit marked loaded can still be unavailable if the platform reports it is not ready.
        return adUnit.loaded && _maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    /**
     * A blank name maps to "interstitial_0". The name is resolved to an id, and checkAndLoad
     * resolves it back to the unit.
     */
    override fun load(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: load")
        if (!isInitialized) {
            return false
        }
        var placement = placementName
        if (!MediationUtil.isValidString(placement)) {
            placement = firstInterstitialName
        }
        val adUnit = getAdUnitForName(placement) ?: return false
        return checkAndLoad(adUnit.adUnitId)
    }

    override fun onAdClickedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial clicked $adUnitName")
        // Each logic callback reports to the decision maker under the single type "INTERSTITIAL",
        // whatever the unit.
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdClicked("INTERSTITIAL")
    }

    override fun onAdClickedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial clicked property $adUnitName")
    }

    /**
     * Forwards the display error text unchanged.
     */
    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial view failed $adUnitName")
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdDisplayFailed("INTERSTITIAL", error)
    }

    /**
     * Clears revenue and the loaded flag, restores default interpretations unless the unit is a
     * back-to-back placement, then starts a new load for the same name.
     */
    override fun onAdDisplayFailedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial view failed property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayedFailed")
            return
        }
        //Revenue set to zero on display
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        if (!BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement)) {
            //Interpreting the ad type
            if (adUnitName == "INTERSTITIAL") adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) else if (adUnitName == "RV_BACKFILL") adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            resetInterpretedAdType()
        }
        // Loads under the same name; blank names fall back to the first interstitial.
        load(adUnitName)
    }

    /**
     * Records the app-level interstitial view flag and the show time; onAdLoaded and
     * onAdLoadFailed later report time since this show.
     */
    override fun onAdDisplayedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial view $adUnitName")

        //Set ad view property
        AdmonMediation.getInstance().applicationData.interstitialView = true
        AdmonMediation.getInstance().applicationData.setLastInterstitialShowTime()
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdDisplayed("INTERSTITIAL")
        AdmonMediation.getInstance().mediation.mediationData.setScreenAfterAppPause("IT")
    }

    /**
     * Marks the shown ad as consumed. No load starts here; the next load comes from
     * onAdHiddenProperties or a display failure.
     */
    override fun onAdDisplayedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial view property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in onAdDisplayed")
            return
        }
        //Revenue set to zero on display
        adUnit.setRevenue(0.0)
        //Increment the view count
        adUnit.incViewCount()
        adUnit.setLoaded(false)

        //View Timestamp
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial hidden $adUnitName")
        // The close time is recorded before the decision maker hears the hide.
        AdmonMediation.getInstance().applicationData.setLastInterstitialCloseTime()
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdHidden("INTERSTITIAL")
    }

    /**
     * Restores default interpretations unless the unit is a back-to-back placement, then loads the
     * next ad for the same unit.
     */
    override fun onAdHiddenProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial hidden property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in onAdHiddenProperties")
            return
        }
        if (!BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement)) {
            //Interpreting the ad type
            if (adUnitName == "INTERSTITIAL") adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) else if (adUnitName == "RV_BACKFILL") adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            resetInterpretedAdType()
        }
        load(adUnitName)
    }

    /**
     * Called by ad unit id, unlike onAdLoaded, which is called by name. It clears the load flags,
     * tracks the failure, increments the retry counters and schedules checkAndLoad after a backoff
     * chosen by the unit's interpretation.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitIt?
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed")
            return
        }
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: load fail placement name " + adUnit.name)
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        //Tracking
        val loadedBucketData = _maxController.maxFeatureControllerInstance.getItCachingV3().getAdLoadedBucketData()
        val loadedBucket = if (loadedBucketData != null) loadedBucketData.bucket else -1
        val loadedAdUnitCount = getLoadedAdUnitCount()
        val numberOfAdUnitsInitialised = getNumberOfAdUnitsInitialised()
        val isRvBackFillAdUnitIdClickEnabled = isAvailable("RV_BACKFILL")
        val multipleITData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + (loadedAdUnitCount.toString() + "@" + numberOfAdUnitsInitialised + "@" + isRvBackFillAdUnitIdClickEnabled)
        // adCount is time since request @ time since last interstitial show @ retryCount @
        // requestCount.
        var adCount = adUnit.adTimeSinceRequest.toString() + "@" + (MediationUtil.getCurrentTimestamp() - AdmonMediation.getInstance().applicationData.lastInterstitialShowTime)
        adCount = adCount + "@" + adUnit.retryCount + "@" + adUnit.requestCount
        // Here a ceiling counts as set unless it is "", "0.0" or "1000.0"; a floor counts unless
        // it is "" or "0.0".
        val isCpmCeilSet = adUnit.cpmCeil != "" && adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0"
        val isCpmFloorSet = adUnit.cpmFloor != "" && adUnit.cpmFloor != "0.0"
        var adMetaData = adUnit.cpmCeil + "@" + isCpmCeilSet + "@" + adUnit.cpmFloor + "@" + isCpmFloorSet + "@" + adUnit.requestBucket + "@" + loadedBucket
        adMetaData = adMetaData + "@" + adUnit.dynamicBidTrackingData
        val ad = adUnit.adUnitId + "@" + adUnit.name + "@" + highestAdjustedCpmKeyValue
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "load_fail", multipleITData, adCount, adMetaData, ad)

        //Adding retry
        adUnit.incRetryCount()

        val reload: Long
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED) {

            //Backfill rv retries with exponential backoff
            reload = 2.0.pow(min(6.0, adUnit.retryCount.toDouble())).toLong() * 1000
        } else {

            //Fetching bucket data
            val loadedBucketData1 = _maxController.maxFeatureControllerInstance.getItCachingV3().getAdLoadedBucketData()
            val reloadCap = if (loadedBucketData1 != null) loadedBucketData1.reloadCap else 0
            // Within the cap, retryTimeGap is [start, max] in seconds and the delay is min(start *
            // 2^(retry-1), max). With [5, 60], retries 1 to 5 wait 5, 10, 20, 40 and 60 s. A first
            // entry of -1, or fewer than two entries, means an immediate retry.
            if (reloadCap == -1 || adUnit.retryCount <= reloadCap) {
                val retryTimeGapList = _maxController.maxFeatureControllerInstance.getItCachingV3().retryTimeGap
                if (retryTimeGapList[0] != -1 && retryTimeGapList.size >= 2) {
                    val startRetryReloadDelay = retryTimeGapList[0]
                    val maxRetryReloadDelay = retryTimeGapList[1]
                    reload = min((startRetryReloadDelay * 2.0.pow((adUnit.retryCount - 1).toDouble())).toInt(), maxRetryReloadDelay).toLong() * 1000
                } else {
                    reload = 0
                }
            } else {

                //when retry is more than the reload cap
                adUnit.incReloadBucketRetryCount()

                //Exponential backoff on the reload bucket retries
                reload = 2.0.pow(min(6.0, adUnit.reloadBucketRetryCount.toDouble())).toLong() * 1000
            }
        }
        // The retry goes through checkAndLoad with the unit's id, so bids are computed again at
        // that time.
        ExecutorUtil.scheduleTask({ checkAndLoad(adUnit.adUnitId) }, reload, { e ->
            Logger.e("Mediation: Max:", "Could not schedule retrying load", e)
        })
    }

    /**
     * Clears load-in-progress and resets both retry counters, then tracks the load and tells the
     * decision maker. The loaded flag itself is not set here.
     */
    override fun onAdLoaded(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: Interstitial loaded $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in onAdLoaded")
            return
        }
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: loaded placement name " + adUnit.name)
        adUnit.setLoadInProgress(false)
        adUnit.resetRetryCount()
        adUnit.resetReloadBucketRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        //Tracking
        val loadedBucketData = _maxController.maxFeatureControllerInstance.getItCachingV3().getAdLoadedBucketData()
        val loadedBucket = if (loadedBucketData != null) loadedBucketData.bucket else -1
        val loadedAdUnitCount = getLoadedAdUnitCount()
        val numberOfAdUnitsInitialised = getNumberOfAdUnitsInitialised()
        val isRvBackFillAdUnitIdClickEnabled = isAvailable("RV_BACKFILL")
        val multipleITData = _maxController.maxFeatureControllerInstance.getItCachingV3().maxInterstitialAdUnits.toString() + "@" + (loadedAdUnitCount.toString() + "@" + numberOfAdUnitsInitialised + "@" + isRvBackFillAdUnitIdClickEnabled)
        var adCount = adUnit.adTimeSinceRequest.toString() + "@" + (MediationUtil.getCurrentTimestamp() - AdmonMediation.getInstance().applicationData.lastInterstitialShowTime)
        adCount = adCount + "@" + adUnit.retryCount + "@" + adUnit.requestCount
        // Here a ceiling counts as set unless it is "" or "1000.0", and a floor unless it is "" or
        // "0.0".
        val isCpmCeilSet = adUnit.cpmCeil != "" && adUnit.cpmCeil != "1000.0"
        val isCpmFloorSet = adUnit.cpmFloor != "" && adUnit.cpmFloor != "0.0"
        val loadCpm = adUnit.revenue * 1000
        // The network, load CPM (revenue times 1000), ceiling and floor are reported; an empty
        // ceiling shows as "1000.0" and an empty floor as "0.0".
        var adMetaData = adUnit.getLoadedNetwork() + "@" + loadCpm +
                "@" + (if (adUnit.cpmCeil.length == 0) "1000.0" else adUnit.cpmCeil) +
                "@" + isCpmCeilSet + "@" + (if (adUnit.cpmFloor.length == 0) "0.0" else adUnit.cpmFloor) +
                "@" + isCpmFloorSet + "@" + adUnit.requestBucket + "@" + loadedBucket + "@"
        adMetaData = adMetaData + adUnit.dynamicBidTrackingData
        val ad = adUnit.adUnitId + "@" + adUnit.name + "@" + highestAdjustedCpmKeyValue
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "load", multipleITData, adCount, adMetaData, ad)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdLoaded("INTERSTITIAL")
    }

    override fun onUserRewardedLogic(adUnitName: String) {}
    override fun onUserRewardedProperties(adUnitName: String) {}
    /**
     * Skips units that are mid-load. Otherwise it destroys the platform ad object, clears revenue
     * and the loaded flag, creates a new object and loads. gamePlacement and reason are not used.
     */
    override fun reload(placementName: String, gamePlacement: Int, reason: String) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: reload - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in reload")
            return
        }
        if (adUnit.loadInProgress) {
            return
        }
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: destroying adObj - " + adUnit.adUnitId)
        _maxController.maxPlatform.interstitialDestroy(adUnit)
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        createInterstitialAdObj(adUnit)
        load(placementName)
    }

    /**
     * Restores each unit's default interpretation from its name: interstitial names become
     * interstitial and the backfill becomes rewarded. Other names are left unchanged but still
     * written back.
     */
    override fun resetInterpretedAdType() {
        for (entry in nameToAdUnitMap.entries) {
            val adUnit = entry.value
            if (adUnit != null) {
                if (adUnit.name.contains("INTERSTITIAL".lowercase(Locale.ROOT))) {
                    adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL)
                } else if (adUnit.name == "RV_BACKFILL") {
                    adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * An interpretation set here lasts until resetInterpretedAdType. A unit set to rewarded is
     * skipped by checkTimeoutReload.
     */
    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        val adUnit = getAdUnitForName(placementName) ?: return
        adUnit.setGamePlacement(interpretedAdType)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Applies the same backfill gating as isAvailable and then calls isAvailable, which repeats
     * it. The view_request is tracked only when the unit is ready, and the result comes from the
     * platform show call.
     */
    override fun show(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: show: placementName - $placementName")
        if (!isInitialized) {
            return false
        }
        //Backfill rv is unavailable while reduced rewarded video is enabled
        if (placementName == "RV_BACKFILL") {
            if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) {
                return false
            }

            //Limited ad types init skips the backfill in later phases
            if (AdmonMediation.getInstance().featureController.limitedAdTypesInit.isFeatureEnabled) {
                val currentPhase = AdmonMediation.getInstance().featureController.limitedAdTypesInit.currentPhase
                if ((currentPhase == 1 && AdmonMediation.getInstance().featureController.limitedAdTypesInit.phase1Strength >= 3)
                        || currentPhase >= 2) {
                    return false
                }
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: adUnit not present for interstitial in show")
            return false
        }
        if (isAvailable(placementName)) {
            // debugInfo is adUnitId@@@requestCount@gameViewRequestCount.
            val debugInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "view_request", "", "", debugInfo)
            return _maxController.maxPlatform.interstitialShow(adUnit)
        } else {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: placement not ready for interstitial in show")
        }
        return false
    }

    /**
     * For "INTERSTITIAL", index i becomes unit "interstitial_i". An existing unit takes the new id
     * and loads at once. A new one is only registered, with no ad object or load.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger.d("Mediation: Max:", "MaxMultipleInterstitials: updateAdUnit $adUnitIds")
        MediationHealth.checkAdUnitsComputed(placementName, adUnitIds)
        if (MediationUtil.isValidString(placementName) && MediationUtil.isValidList(adUnitIds)) {
            //Multiple interstitial
            if (placementName == "INTERSTITIAL") {
                for (i in adUnitIds.indices) {
                    val name = placementName.lowercase(Locale.ROOT) + "_" + i
                    val adUnitId = adUnitIds[i]
                    val adUnit = getAdUnitForName(name)
                    if (adUnit != null) {
                        //update adUnitId in adUnit and in names to adUnits map
                        adUnit.setAdUnitId(adUnitId)
                        updateNameToAdUnitMap(name, adUnit)
                        checkAndLoad(adUnit.adUnitId)
                    } else {
                        initialiseAdUnit(name, adUnitId, false)
                    }
                }
            } else if (placementName == "RV_BACKFILL") {
                // Only the first id in the list is used for the backfill.
                initialiseAdUnit(placementName, adUnitIds[0], false)
            }
        } else {
            Logger.e("Mediation: Max:", "MaxMultipleInterstitials: parameter name not valid for multiple interstitial in updateAdUnit")
        }
    }

    /**
     * The id-to-name map lives in the platform, so lookups by id elsewhere see this entry
     * immediately.
     */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * All state changes in this class are written back through this call so that the platform's
     * map holds the current unit.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt?) {
        _maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    /** Checks every 30 seconds for loaded ads that stayed unused too long  */
    private fun scheduleTimeoutReload() {
        // Started only at the end of a successful initializeAdUnits; each run calls
        // checkTimeoutReload.
        ExecutorUtil.scheduleRoutineTask({ checkTimeoutReload() }, 30 * 1000L, { e ->
            Logger.e("Mediation: Max:", "Could not schedule timeout reload check after every 30 seconds", e)
        })
    }

    /**
     * The floor is sent only when floorSwitch is on; otherwise null goes to the platform. The
     * unit's ceiling, floor, bucket and tracking data are updated only if the platform accepts.
     * When floorSwitch is off, the caller passes "" as the floor, so "" is stored.
     */
    private fun setDynamicBidForAdView(name: AdUnitIt, cpmCeilValueToSet: String, cpmFloorValueToSet: String, bucketToSet: Int, bucketTrackingHelper: String) {
        val res: Boolean
        res = if (_maxController.maxFeatureControllerInstance.getItCachingV3().floorSwitch) {
            _maxController.maxPlatform.interstitialSetDynamicBids(name, cpmCeilValueToSet, cpmFloorValueToSet, true)
        } else {
            _maxController.maxPlatform.interstitialSetDynamicBids(name, cpmCeilValueToSet, null, true)
        }
        // Values are stored only when the platform accepts, so the ceiling and floor in later
        // tracking are the last bids it accepted.
        if (res) {
            name.setCpmCeil(cpmCeilValueToSet)
            name.setCpmFloor(cpmFloorValueToSet)
            name.setRequestBucket(bucketToSet)
            name.setDynamicBidTrackingData(bucketTrackingHelper)
            updateNameToAdUnitMap(name.name, name)
        }
    }
}
