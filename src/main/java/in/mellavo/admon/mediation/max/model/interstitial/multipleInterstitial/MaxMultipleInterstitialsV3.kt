/*
 * Runs a group of MAX interstitial ad units, plus one unit named "RV_BACKFILL", for an
 * AdTypeController. It builds AdUnitIt objects from names and creates platform ad objects. It
 * requests loads with ceiling and floor bids and shows ads once both the unit flag and the
 * platform report ready. Unit state lives in maxPlatform's name-to-unit and id-to-name maps, so
 * each method that changes a unit writes it back with updateNameToAdUnitMap. Load, failure,
 * display and hide callbacks update unit flags, send "@"-joined tracking strings and forward
 * events to the single-mediation decision maker. setCachingController must run before any method
 * that reads adTypeController.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MaxMultipleInterstitialsV3(private val _maxController: MaxController) : AdTypeInterface {
    /**
     * Set only by setCachingController. Reading it earlier throws
     * UninitializedPropertyAccessException, and loadAd, initializeAdUnit, reload, the load
     * callbacks and sendInitTracking all read it.
     */
    lateinit var adTypeController: AdTypeController

    /**
     * Uses only the first name in the controller's interstitial placement list. It returns "" when
     * the list is empty, the unit is missing or its cpm is 0.0; otherwise it returns "<name>-<cpm
     * formatted with %.6f>".
     */
    private fun getHighestAdjustedCpmKeyValue(): String {
        val highestAdjustedPlacementName =
            this._maxController.getInterstitialPlacementNames().firstOrNull() ?: return ""
        val cpm = this._maxController.getAdUnitForName(highestAdjustedPlacementName)?.cpm ?: 0.0
        if (cpm == 0.0) return ""
        return "$highestAdjustedPlacementName-${MediationUtil.formatStringDouble(cpm, "%.6f")}"
    }

    /**
     * Stricter than getLoadedAdUnitCount: an entry counts only if it is an AdUnitIt other than
     * RV_BACKFILL, its loaded flag is set and the platform also reports it ready.
     */
    private fun getNumberOfAdUnitsLoaded(): Int {
        return this.getNameToAdUnitMap().values.count {
            it is AdUnitIt && it.name != "RV_BACKFILL" && it.loaded && _maxController.maxPlatform.interstitialIsReady(
                it
            )
        }
    }

    override fun createAdUnit(name: String, adUnitId: String?): AdUnit? {

        // Returns null when either the name or the id fails the validity check. The later
        // adUnitId!! depends on that check rejecting null.
        if (!MediationUtil.isValidString(name) || !MediationUtil.isValidString(adUnitId)) {
            return null
        }

        return when {
            // The "INTERSTITIAL" test ignores case, but the RV_BACKFILL test is exact. For
            // example, "Interstitial_2" gets the interstitial placement and platform name
            // "interstitial", "RV_BACKFILL" gets the rewarded placement and "w2e", and
            // "rv_backfill" returns null. Both kinds share the interstitial ad type and the MAX
            // source.
            name.contains("INTERSTITIAL", true) || name == "RV_BACKFILL" -> {
                val mediation = when {
                    name.contains("INTERSTITIAL", true) -> MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL
                    else -> MediationConstants.AD_GAME_PLACEMENT_REWARDED
                }
                val platformName = when {
                    name.contains("INTERSTITIAL", true) -> "interstitial"
                    else -> "w2e"
                }
                AdUnitIt(
                    name,
                    MediationConstants.AD_TYPE_INTERSTITIAL,
                    mediation,
                    adUnitId!!,
                    platformName,
                    MediationConstants.AD_MEDIATION_SOURCE_MAX
                )
            }

            else -> null
        }

    }

    /**
     * Non-AdUnitIt units are ignored. After the platform object is destroyed, revenue and the
     * loaded flag are cleared and written back. initializeAdUnit then creates a fresh platform
     * object and asks the controller to load again, with no init tracking because trackingData is
     * empty.
     */
    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        val adUnitIt = adUnit as? AdUnitIt ?: return
        _maxController.maxPlatform.interstitialDestroy(adUnitIt)
        adUnitIt.setRevenue(0.0)
        adUnitIt.setLoaded(false)
        this.updateNameToAdUnitMap(name = adUnit.name, adUnit = adUnitIt)
        this.initializeAdUnit(
            adUnit.name,
            trackingData = "",
            sendInitTracking = false
        )
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return this._maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId = adUnitId)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return this._maxController.maxPlatform.getInterstitialAdUnitForName(adUnitName)
            ?: return null
    }

    /**
     * Ignores its argument and returns every known name, ordered by the number after a lowercase
     * "interstitial_". Names without that pattern, including uppercase ones, sort last. For
     * example, interstitial_10, RV_BACKFILL and interstitial_2 become interstitial_2,
     * interstitial_10, RV_BACKFILL.
     */
    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        return this.getNameToAdUnitMap().keys.sortedBy {
                Regex("interstitial_(\\d+)").find(it)?.groupValues?.get(
                    1
                )?.toIntOrNull() ?: Int.MAX_VALUE
            }
                .toMutableList()
    }

    /**
     * Every known name except RV_BACKFILL, so the backfill unit is never destroyed on timeout
     * through this list.
     */
    override fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        val adUnitNameToTimeoutDestroy = this.getNameToAdUnitMap().keys.toMutableList()
        adUnitNameToTimeoutDestroy.remove("RV_BACKFILL")
        return adUnitNameToTimeoutDestroy
    }

    override fun getCPMDataForAllAdUnits(): String {
        // e.g. IT1-9.9@IT2-8.9
        val cpmData = StringBuilder()
        for ((_, adUnit) in this.getNameToAdUnitMap()) {
            if (adUnit == null) continue
            if (!adUnit.loaded) continue
            if (adUnit.name == "RV_BACKFILL") continue

            // The tag uses only the last character of the name, so "interstitial_12" and
            // "interstitial_2" both produce "IT2". Revenue is scaled by 1000, so a revenue of 0.5
            // appends "500.0".
            cpmData.append("IT${adUnit.name.last()}-")
            cpmData.append(adUnit.revenue * 1000)
            cpmData.append("@")
        }

        // Drops the trailing "@". It returns "" when no loaded non-backfill unit exists.
        return if (cpmData.isNotEmpty()) cpmData.substring(0, cpmData.length - 1) else ""
    }

    override fun getInitializedPlacementNames(): List<String> {
        return this._maxController.maxPlatform.interstitialInitializedPlacementNames
    }

    /**
     * The parameter is not used. Null entries are excluded because it?.loaded == true is false for
     * them.
     */
    override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int {
        return this.getNameToAdUnitMap().values.count {
            it?.name != "RV_BACKFILL" && it?.loaded == true
        }
    }

    /**
     * Returns a shallow copy. Callers can iterate it while the platform map changes, but edits to
     * the copy never reach the platform. The AdUnit objects themselves are shared.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnit?> {
        return HashMap<String, AdUnit?>(this._maxController.maxPlatform.interstitialNameToAdUnitMap)
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return this._maxController.maxPlatform.interstitialNumberOfAdUnitsInitialised
    }

    override suspend fun initializeAdUnit(
        adUnitName: String,
        trackingData: String,
        sendInitTracking: Boolean,
        timeToInitialize: Int
    ) {

        // Does nothing when the name is unknown or the unit is not an AdUnitIt.
        val adUnit = this.getAdUnitForName(adUnitName) as? AdUnitIt ?: return
        this._maxController.maxPlatform.interstitialCreateAdObj(adUnit)

        // Tracking goes out only when both a valid tracking string is given and sendInitTracking
        // is true. destroyAd passes neither.
        if (MediationUtil.isValidString(trackingData) && sendInitTracking) {
            this.sendInitTracking(
                "success",
                "${adUnit.adUnitId}@${adUnit.name}",
                trackingData
            )
        }

        // Once the platform object exists, the controller decides whether to load, with this
        // unit's name as the source.
        this.adTypeController.checkAndLoad(
            source = adUnitName,
            reason = "initial_request"
        )
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit = this.getAdUnitForName(adUnitName) as? AdUnitIt ?: run {
            Logger.d("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for interstitial in isAvailable $adUnitName")
            return false
        }
        // Both checks are needed: the flag can be set while the platform has not finished
        // preparing the ad.
        return adUnit.loaded && this._maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {

        var adUnit = this.getAdUnitForName(adUnitName) as? AdUnitIt ?: run {
            Logger.d("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for rewarded video in load $adUnitName")
            return false
        }

        // Setting dynamic bids
        val ceilCpm = if (adUnit.ceilType == "no_ceil") null else adUnit.cpmCeil
        // A "no_ceil" or "no_floor" type sends null for that bound, so the platform gets no
        // ceiling or floor. Precaching is disabled for every request.
        val floorCpm = if (adUnit.floorType == "no_floor") null else adUnit.cpmFloor
        this._maxController.maxPlatform.interstitialSetDynamicBids(
            adUnit,
            ceilCpm,
            floorCpm,
            disablePrecache = true
        )
        Logger.d(
            "Mediation: Max:",
            "MaxMultipleInterstitialsV3: setting ceil: $ceilCpm and floor: $floorCpm"
        )

        // These flags and the request timestamp are stored before the platform call, so load
        // callbacks can measure time since request. The unit is written back so other readers of
        // the map see the request in progress.
        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()
        adUnit.updateDataBeforeRequest(reason, true)
        this.updateNameToAdUnitMap(name = adUnit.name, adUnit = adUnit)

        val admonMediation = AdmonMediation.getInstance()
        // Network UID tokens are refreshed before each load request.
        admonMediation.featureController.getUIDIntegration().setUidTokenToNetworks()

        val loadInitiated = this._maxController.maxPlatform.interstitialLoad(
            adUnit,
            this._maxController.maxAmazon.isInterstitialEligible
        )

        // When the platform does not start the load, the method returns before the custom-adapter
        // event and the request tracking below.
        if (!loadInitiated) {
            return false
        }

        ExternalCustomAdapterController.getInstance()
            .processLoadAdEvent(adUnit.adUnitId, 1)

        // A bound counts as locally valid only when it is non-empty and not exactly "0.0" or
        // "1000.0" as a string. For example, "5.0" is valid but "1000.0" is not.
        val isLocalCeilValid = MediationUtil.isValidString(adUnit.cpmCeil) &&
            adUnit.cpmCeil != "0.0" &&
            adUnit.cpmCeil != "1000.0"

        val isLocalFloorValid = MediationUtil.isValidString(adUnit.cpmFloor) &&
            adUnit.cpmFloor != "0.0" &&
            adUnit.cpmFloor != "1000.0"

        val adUnitsLoadedCount = this.getNumberOfAdUnitsLoaded()

        val adUnitsInitializedCount = this.getNumberOfAdUnitsInitialised()

        val rewardedVideoBackFill = admonMediation.mediation.isAdAvailable(
            this._maxController.getAdUnitForName("RV_BACKFILL")
        )

        // Format: max units for session @ ready loaded count @ initialised count @ backfill
        // available, for example "4@2@3@false".
        val trackX = "${
            this.adTypeController.calculateAndGetMaxAdUnitsForSession()
        }@$adUnitsLoadedCount@$adUnitsInitializedCount@${rewardedVideoBackFill}"

        val trackY =
            "${adUnit.retryCount}@${adUnit.adUnitRequestId}@${adUnit.fallingFloorStatus}"

        val trackZ = "${adUnit.requestBucket}@${adUnit.cpmCeil}@${isLocalCeilValid}@${adUnit.cpmFloor}@${isLocalFloorValid}@${adUnit.userAvgCpmAtRequest}@${adUnit.floorType}@${adUnit.cpmFloorMultiplier}@${adUnit.ceilType}@${adUnit.cpmCeilMultiplier}@${adUnit.localTimeFloorMultiplier}@${adUnit.cpmBucketFloorMultiplier}@${adUnit.minimumFloorValueMultiplier}@${adUnit.minimumFloorValueUsedStatus}@${adUnit.countryFloorUsedStatus}"

        val trackG = "${adUnit.adUnitId}@${adUnit.name}@${this.getHighestAdjustedCpmKeyValue()}"

        admonMediation.mediation.trackAd(
            "multiple_interstitials",
            "request",
            trackX,
            trackY,
            trackZ,
            trackG
        )

        // A retryCount of 0 or 1 reports "fresh"; 2 or more reports "retry".
        val trackF =
            "${if (adUnit.retryCount > 1) "retry" else "fresh"}@${adUnit.cpmCeil}@${adUnit.cpmFloor}"

        // The empty fields between "@@@" keep the positions the tracking format expects.
        val gamePlacement = "${adUnit.adUnitId}@@@${adUnit.requestCount}"

        admonMediation.mediation.trackAdWithAdUnit(
            adUnit,
            "request",
            "${adUnit.adTimeSinceView}",
            trackF,
            gamePlacement
        )

        return true
    }

    override fun onAdClickedLogic(adUnitName: String) {
        // The !! throws if the decision maker is not set. The same applies to the other
        // decision-maker callbacks.
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdClicked(
            "INTERSTITIAL"
        )
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdDisplayFailed(
            "INTERSTITIAL",
            error
        )
    }

    override fun onAdDisplayFailedProperties(adUnit: AdUnit) {
        // A failed display clears revenue and the loaded flag, so the unit stops counting as
        // loaded and can be requested again.
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        this.updateNameToAdUnitMap(name = adUnit.name, adUnit = adUnit)
    }

    override fun onAdDisplayedLogic(adUnitName: String) {
        val admonMediation = AdmonMediation.getInstance()
        // The show time recorded here feeds the time-since-last-show value in onAdLoaded tracking.
        admonMediation.applicationData.interstitialView = true
        admonMediation.applicationData.setLastInterstitialShowTime()
        admonMediation.mediation.singleMediationDecisionMaker!!.onAdDisplayed(
            "INTERSTITIAL"
        )
        admonMediation.mediation.mediationData.setScreenAfterAppPause("IT")
    }

    override fun onAdDisplayedProperties(adUnit: AdUnit) {

        // A displayed ad is consumed: revenue and the loaded flag are cleared, and the view count
        // and view timestamp are updated.
        adUnit.setRevenue(0.0)
        adUnit.incViewCount()
        adUnit.setLoaded(false)
        adUnit.setViewTimeStamp()
        this.updateNameToAdUnitMap(adUnit.name, adUnit = adUnit)
    }

    override fun onAdHiddenLogic(adUnitName: String) {
        val admonMediation = AdmonMediation.getInstance()
        admonMediation.applicationData.setLastInterstitialCloseTime()
        admonMediation.mediation.singleMediationDecisionMaker!!.onAdHidden(
            "INTERSTITIAL"
        )
    }

    override fun onAdLoadFailed(adUnit: AdUnit) {
        // The retry count is raised before the unit is written back, so a later loadAd reports
        // "retry" once the count exceeds 1.
        adUnit.incRetryCount()
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        this.updateNameToAdUnitMap(name = adUnit.name, adUnit = adUnit)
        val requestBucketData = this.adTypeController.calculateAndGetRequestBucketData()
        // -1 marks that no request bucket data was available.
        val bucketIndex = requestBucketData?.bucketIndex ?: -1
        val adUnitsLoadedCount = getNumberOfAdUnitsLoaded()
        val adUnitsInitializedCount = getNumberOfAdUnitsInitialised()
        val rewardedVideoBackFill = AdmonMediation.getInstance().mediation.isAdAvailable(
            this._maxController.getAdUnitForName("RV_BACKFILL")
        )
        val trackX = "${
            this.adTypeController.calculateAndGetMaxAdUnitsForSession()
        }@$adUnitsLoadedCount@$adUnitsInitializedCount@${rewardedVideoBackFill}"
        val trackY =
            "${adUnit.adTimeSinceRequest}@${adUnit.retryCountTrackingAtRequest}@${adUnit.adUnitRequestId}@${adUnit.fallingFloorStatus}"

        // Unlike loadAd, an empty string counts as valid here, and the floor check excludes only
        // "0.0".
        val isLocalCeilValid =
            adUnit.cpmCeil != "0.0" &&
                adUnit.cpmCeil != "1000.0"
        val isLocalFloorValid =
            adUnit.cpmFloor != "0.0"
        val trackZ = "${adUnit.cpmCeil}@${isLocalCeilValid}@${adUnit.cpmFloor}@${isLocalFloorValid}@${adUnit.requestBucket}@${bucketIndex}@${adUnit.userAvgCpmAtRequest}@${adUnit.floorType}@${adUnit.cpmFloorMultiplier}@${adUnit.ceilType}@${adUnit.cpmCeilMultiplier}@${adUnit.localTimeFloorMultiplier}@${adUnit.cpmBucketFloorMultiplier}@${adUnit.minimumFloorValueMultiplier}@${adUnit.minimumFloorValueUsedStatus}@${adUnit.countryFloorUsedStatus}"

        val trackG = "${adUnit.adUnitId}@${adUnit.name}@${this.getHighestAdjustedCpmKeyValue()}"

        AdmonMediation.getInstance().mediation.trackAd(
            "multiple_interstitials",
            "load_fail",
            trackX,
            trackY,
            trackZ,
            trackG
        )
    }

    override fun onAdLoaded(loadedAdUnit: AdUnit) {
        // This method does not set the loaded flag or cpm. It reads whatever is already on the
        // unit and only clears load-in-progress.
        val adUnitIt = loadedAdUnit as? AdUnitIt ?: return
        adUnitIt.setLoadInProgress(false)

        // The unit is written back before the counts below are taken from the map.
        this.updateNameToAdUnitMap(name = adUnitIt.name, adUnit = adUnitIt)
        val requestBucketData = this.adTypeController.calculateAndGetRequestBucketData()
        val bucketIndex = requestBucketData?.bucketIndex ?: -1
        val adUnitsLoadedCount = getNumberOfAdUnitsLoaded()
        val adUnitsInitializedCount = getNumberOfAdUnitsInitialised()
        val rewardedVideoBackFill = AdmonMediation.getInstance().mediation.isAdAvailable(
            this._maxController.getAdUnitForName("RV_BACKFILL")
        )
        val trackX = "${
            this.adTypeController.calculateAndGetMaxAdUnitsForSession()
        }@$adUnitsLoadedCount@$adUnitsInitializedCount@${rewardedVideoBackFill}"
        // The second field is the current timestamp minus the last interstitial show time, both
        // from the same clock.
        val trackY =
            "${adUnitIt.adTimeSinceRequest}@${MediationUtil.getCurrentTimestamp() - AdmonMediation.getInstance().applicationData.lastInterstitialShowTime}@${adUnitIt.retryCountTrackingAtRequest}@${adUnitIt.adUnitRequestId}@${adUnitIt.fallingFloorStatus}"

        // An empty ceiling is reported as "1000.0" and an empty floor as "0.0". Each validity flag
        // is false for an empty value or its sentinel.
        val trackZ =
            "${adUnitIt.getLoadedNetwork()}@${adUnitIt.cpm}@${if (adUnitIt.cpmCeil.isEmpty()) "1000.0" else adUnitIt.cpmCeil}@${(adUnitIt.cpmCeil != "" && adUnitIt.cpmCeil != "1000.0")}@${if (adUnitIt.cpmFloor.isEmpty()) "0.0" else adUnitIt.cpmFloor}@${adUnitIt.cpmFloor != "" && adUnitIt.cpmFloor != "0.0"}@${adUnitIt.requestBucket}@${bucketIndex}@${adUnitIt.userAvgCpmAtRequest}@${adUnitIt.floorType}@${adUnitIt.cpmFloorMultiplier}@${adUnitIt.ceilType}@${adUnitIt.cpmCeilMultiplier}@${adUnitIt.localTimeFloorMultiplier}@${adUnitIt.cpmBucketFloorMultiplier}@${adUnitIt.minimumFloorValueMultiplier}@${adUnitIt.minimumFloorValueUsedStatus}@${adUnitIt.countryFloorUsedStatus}"

        val trackG =
            (adUnitIt.adUnitId + "@" + adUnitIt.name + "@" + this.getHighestAdjustedCpmKeyValue())

        AdmonMediation.getInstance().mediation.trackAd(
            "multiple_interstitials",
            "load",
            trackX,
            trackY,
            trackZ,
            trackG
        )

        // Retry counters are reset only after the load tracking, so the event still carries this
        // request's retry values.
        adUnitIt.resetRetryCount()
        adUnitIt.resetRetryCountTracking()
        this.updateNameToAdUnitMap(name = adUnitIt.name, adUnit = adUnitIt)

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdLoaded(
            "INTERSTITIAL"
        )
    }

    override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
        // Sends completion tracking with empty name and data, then a separate interstitial init
        // event.
        this.sendInitTracking("completed", "", "")
        AdmonMediation.getInstance().mediation.trackAd(
            "interstitial",
            "interstitial_init",
            "",
            "success",
            "",
            ""
        )
    }

    /**
     * Does nothing for an unknown name. destroyAd already re-initialises the unit and triggers one
     * checkAndLoad; this adds a second one carrying the caller's reason.
     */
    suspend fun reload(placement: String, reason: String) {
        val adUnit = this.getAdUnitForName(adUnitName = placement) ?: return
        this.destroyAd(adUnit, reason = reason)
        this.adTypeController.checkAndLoad(source = placement, reason = reason)
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        gamePlacement: Int
    ) {
        // The gamePlacement argument is not used; the unit is identified by "adUnitId@name".
        val trackName = adUnit.adUnitId + "@" + adUnit.name
        AdmonMediation.getInstance().mediation.trackAd(
            "multiple_interstitials",
            "ad_destroy",
            status,
            reason,
            trackG,
            trackName
        )
    }

    override fun sendInitTracking(trackF: String, trackG: String, trackS: String) {
        // Format: max units for session @ number of units initialised.
        val location =
            "${this.adTypeController.calculateAndGetMaxAdUnitsForSession()}@${this.getNumberOfAdUnitsInitialised()}"
        AdmonMediation.getInstance().mediation.trackAd(
            "multiple_interstitials",
            "ad_unit_init",
            location,
            trackF,
            trackG,
            trackS
        )
    }

    override fun setCachingController(adTypeController: AdTypeController) {
        this.adTypeController = adTypeController
    }

    override fun show(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) as? AdUnitIt ?: run {
            Logger.d("Mediation: Max:", "MaxMultipleInterstitialsV3: adUnit not present for interstitial in load $adUnitName")
            return false
        }

        // Unit lookup succeeded, but the unit may not be ready. The view_request event is tracked
        // only for ads that are available.
        val isAvailable = this.isAvailable(adUnitName)
        if (!isAvailable) {
            return false
        }

        val trackG = "${adUnit.adUnitId}@@@${adUnit.requestCount}@${adUnit.gameViewRequestCount}"
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit,
            "view_request",
            "",
            "",
            trackG
        )
        // Returns the platform's own result of the show attempt.
        return this._maxController.maxPlatform.interstitialShow(adUnit)
    }

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // Non-AdUnitIt values are ignored. Both maps are updated so that lookup by name and by
        // adUnitId stay consistent.
        val adUnitIt = adUnit as? AdUnitIt ?: return
        this._maxController.maxPlatform.updateInterstitialNameToAdUnitMap(
            name = name,
            adUnit = adUnitIt
        )
        this._maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(
            adUnitId = adUnitIt.adUnitId,
            name = name
        )
    }
}
