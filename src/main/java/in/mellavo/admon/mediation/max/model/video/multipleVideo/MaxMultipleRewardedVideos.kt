/*
 * Connects MAX rewarded-video units to the AdTypeInterface contract driven by an AdTypeController.
 * It builds AdUnitRv objects, then initializes, loads, shows and destroys them through
 * _maxController.maxPlatform, and reports each step with trackAd or trackAdWithAdUnit. Unit state
 * lives in the platform's name-to-unit map: this class reads copies of that map and writes every
 * change back through updateNameToAdUnitMap. setCachingController must run before any method that
 * touches adTypeController. The reward decision spans two callbacks: onUserRewardedLogic raises
 * videoSeenCompletely, and onAdHiddenLogic reads it and then clears it.
 */
package `in`.mellavo.admon.mediation.max.model.video.multipleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Objects
import `in`.mellavo.admon.constants.MediationConstants

class MaxMultipleRewardedVideos(private val _maxController: MaxController) : AdTypeInterface {
    /**
     * Assigned only in setCachingController. Reading it earlier, for example from loadAd,
     * onAdLoaded or sendInitTracking, throws UninitializedPropertyAccessException.
     */
    lateinit var adTypeController: AdTypeController
    /**
     * One flag is shared by all units of this instance. It is set after a reward callback and
     * reset on every hide, so a reward belongs to whichever unit is hidden next.
     */
    private var videoSeenCompletely = false

    /**
     * Returns null when either the name or the id fails isValidString. Otherwise it builds a
     * rewarded unit tagged with the MAX mediation source.
     */
    override fun createAdUnit(name: String, adUnitId: String?): AdUnit? {
        if (!MediationUtil.isValidString(name)) return null
        if (!MediationUtil.isValidString(adUnitId)) return null
        return AdUnitRv(name, MediationConstants.AD_TYPE_REWARDED, MediationConstants.AD_GAME_PLACEMENT_REWARDED, adUnitId!!, "w2e", MediationConstants.AD_MEDIATION_SOURCE_MAX)
    }

    /**
     * The adUnitsToInit argument is not read. The result always holds every name currently in the
     * platform map. For example, keys video_10, backup and video_2 come out as video_2, video_10,
     * backup. The number is compared as an integer, so 10 sorts after 2.
     */
    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val keys = getNameToAdUnitMap()
            .keys

        // Order by the number after "video_"; names without one go last
        val sortedKeys = keys.sortedBy { key ->
            Regex("video_(\\d+)").find(key)?.groupValues?.get(1)?.toIntOrNull() ?: Int.MAX_VALUE
        }

        // sortedBy is stable, so names that share a sort value, such as several names with no
        // number, keep the HashMap's iteration order. That order is not defined.
        return sortedKeys.toMutableList()
    }

    /**
     * Lists every mapped name and then the backfill unit. If the map already holds RV_BACKFILL,
     * that name appears twice.
     */
    override fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        val adUnitsToDestroy: MutableList<String> = ArrayList()
        adUnitsToDestroy.addAll(
            getNameToAdUnitMap()
                .keys
        )
        adUnitsToDestroy.add("RV_BACKFILL")
        return adUnitsToDestroy
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return _maxController.maxPlatform.getVideoAdUnitForAdUnitId(adUnitId)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return _maxController.maxPlatform.getVideoAdUnitForName(adUnitName)
    }

    /**
     * The HashMap copy constructor makes a shallow copy. Adding or removing keys here leaves the
     * platform map unchanged, but the AdUnit objects are the same instances, so any change to a
     * unit still needs updateNameToAdUnitMap.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnit?> {
        return HashMap<String, AdUnit?>(_maxController.maxPlatform.videoNameToAdUnitMap)
    }

    /**
     * For each loaded unit it appends "RV", the last character of the name, a dash, the CPM
     * (revenue × 1000) and "@". For example, video_3 with revenue 0.002 and video_1 with revenue
     * 0.0015 give "RV3-2.0@RV1-1.5". Only the last character is used, so video_12 and video_2 both
     * show as RV2.
     */
    override fun getCPMDataForAllAdUnits(): String {
        val cpmData = StringBuilder()
        for ((_, adUnit) in getNameToAdUnitMap()) {
            if (adUnit != null && adUnit.loaded) {
                cpmData.append("RV" + adUnit.name.last())
                    .append("-")
                    .append(adUnit.revenue * 1000)
                    .append("@")
            }
        }
        // Drops the trailing "@". When no unit is loaded, the builder is empty and "" is returned.
        return if (cpmData.isNotEmpty()) cpmData.substring(0, cpmData.length - 1) else ""
    }

    /**
     * Uses the first rewarded placement name from the controller, not a maximum over units. For
     * example, revenue 0.0025 on video_1 gives "video_1-" followed by 2.5 formatted with the
     * "%.6f" pattern. A missing unit or zero revenue gives "".
     */
    private val highestAdjustedCpmKeyValue: String
        get() {
            // The elvis return leaves the getter with "" when the controller lists no rewarded
            // placements.
            val adUnitName =
                _maxController.getRewardedVideoPlacementNames().firstOrNull() ?: return ""
            val value = _maxController.getAdUnitForName(adUnitName)
            val adUnitCpm = if (value != null) value.revenue * 1000 else 0.0
            return if (adUnitCpm == 0.0) "" else "$adUnitName-${
                MediationUtil.formatStringDouble(
                    adUnitCpm, "%.6f"
                )
            }"
        }

    /**
     * Counts a unit only if it is an AdUnitRv, its loaded flag is set, and the platform also
     * reports it ready. Non-rewarded entries are skipped.
     */
    private fun getNumberOfAdUnitsLoaded(): Int {
        var loadedAdUnits = 0
        for (adUnit in getNameToAdUnitMap().values) {
            val adUnitRv = adUnit as? AdUnitRv
            if (adUnitRv == null || !adUnitRv.loaded || !_maxController.maxPlatform.videoIsReady(adUnitRv)) {
                continue
            }
            loadedAdUnits++
        }
        return loadedAdUnits
    }

    override fun getInitializedPlacementNames(): List<String> {
        return _maxController.maxPlatform.videoInitializedPlacementNames
    }

    /**
     * The unit must resolve to an AdUnitRv; if it doesn't, the method returns without tracking or
     * loading. The platform ad object is created before checkAndLoad, so any load that follows has
     * an object to act on.
     */
    override suspend fun initializeAdUnit(
        adUnitName: String,
        trackingData: String,
        sendInitTracking: Boolean,
        timeToInitialize: Int
    ) {
        val adUnit = getAdUnitForName(adUnitName) as? AdUnitRv ?: return
        _maxController.maxPlatform.videoCreateAdObj(adUnit)
        if (MediationUtil.isValidString(trackingData) && sendInitTracking) {
            sendInitTracking(
                "success", "${adUnit.adUnitId}@${adUnit.name}", trackingData
            )
        }
        // The controller decides whether a load request follows. The reason string marks it as the
        // first request for this unit.
        adTypeController.checkAndLoad(adUnitName, "initial_request")
    }

    override fun setCachingController(adTypeController: AdTypeController) {
        this.adTypeController = adTypeController
    }

    /**
     * Shows the ad only when isAvailable passes. The result is the platform's show result, and a
     * missing or unready unit yields false.
     */
    override fun show(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) as? AdUnitRv ?: run {
            Logger.e(
                "Mediation: Max:",
                "MaxMultipleRewardedVideos: adUnit not present for rewarded video in load " + adUnitName
            )
            return false
        }

        if (isAvailable(adUnitName)) {
            // For example, id "abc", requestCount 4 and gameViewRequestCount 2 give "abc@@@4@2".
            val adUnitIdToRequestId =
                "${adUnit.adUnitId}@@@${adUnit.requestCount}@${adUnit.gameViewRequestCount}"

            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                adUnit,
                "view_request",
                "",
                "",
                adUnitIdToRequestId
            )

            return _maxController.maxPlatform.videoShow(adUnit)
        }

        return false
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) as? AdUnitRv ?: run {
            Logger.e(
                "Mediation: Max:",
                "MaxMultipleRewardedVideos: adUnit not present for rewarded video in isAvailable " + adUnitName
            )
            return false
        }

        // Both checks are needed: the local loaded flag can lag behind the SDK's own readiness,
        // and the reverse is also possible.
        return adUnit.loaded && _maxController.maxPlatform.videoIsReady(adUnit)
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) as? AdUnitRv ?: run {
            Logger.e(
                "Mediation: Max:",
                "MaxMultipleRewardedVideos: adUnit not present for rewarded video in load " + adUnitName
            )
            return false
        }

        // A ceil type of "no_ceil" sends a null ceiling, so the platform gets no upper bound. The
        // floor on the next line works the same way with "no_floor".
        val cpmCeil = if (adUnit.ceilType == "no_ceil") null else adUnit.cpmCeil

        val cpmFloor = if (adUnit.floorType == "no_floor") null else adUnit.cpmFloor

        _maxController.maxPlatform.videoSetDynamicBids(adUnit, cpmCeil, cpmFloor, true)

        Logger.d("Mediation: Max:", "MaxMultipleRewardedVideos: setting ceil: $cpmCeil and floor: $cpmFloor")

        // The unit is marked in progress, time-stamped and refreshed before the load call. The
        // request tracking below then reads the counters for this request.
        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()
        adUnit.updateDataBeforeRequest(reason, true)

        // Writes the updated unit back under its name and id before the load is issued.
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // UID tokens are pushed to the networks before the request goes out, so this load can
        // carry them.
        AdmonMediation.getInstance()
            .featureController
            .getUIDIntegration()
            .setUidTokenToNetworks()

        // When the platform load returns false, the method returns false and sends no request
        // tracking.
        if (_maxController.maxPlatform.videoLoad(
                adUnit,
                _maxController.maxAmazon.isRewardedVideoEligible
            )
        ) {

            ExternalCustomAdapterController.getInstance()
                .processLoadAdEvent(adUnit.adUnitId, 3)

            // A ceiling of "0.0" or "1000.0" counts as not applied. For example, "2.5" gives true
            // and "1000.0" gives false. The floor check treats the same two values in the same
            // way.
            val ceilApplied = MediationUtil.isValidString(adUnit.cpmCeil) &&
                    adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0"
            val floorApplied = MediationUtil.isValidString(adUnit.cpmFloor) &&
                    adUnit.cpmFloor != "0.0" && adUnit.cpmFloor != "1000.0"

            val loadedCount = getNumberOfAdUnitsLoaded()
            val initialisedCount = getNumberOfAdUnitsInitialised()
            val backfillAvailable = AdmonMediation.getInstance()
                .mediation
                .isAdAvailable(_maxController.getAdUnitForName("RV_BACKFILL"))
            // Format is loaded@initialised@backfillAvailable@maxUnits. For example, 2 ready units,
            // 5 initialised, backfill ready and a session cap of 3 give "2@5@true@3".
            val requestData = "$loadedCount@$initialisedCount@$backfillAvailable@" +
                    adTypeController.calculateAndGetMaxAdUnitsForSession()

            // The fields are joined with "@" in a fixed order: bucket, ceil, ceilApplied, floor,
            // floorApplied, user average CPM, floor type, floor multiplier, ceil type, ceil
            // multiplier. Readers of the tracking data depend on this order.
            val adUnitData = adUnit.requestBucket.toString() +
                    "@" + adUnit.cpmCeil +
                    "@" + ceilApplied +
                    "@" + adUnit.cpmFloor +
                    "@" + floorApplied +
                    "@" + adUnit.userAvgCpmAtRequest +
                    "@" + adUnit.floorType +
                    "@" + adUnit.cpmFloorMultiplier +
                    "@" + adUnit.ceilType +
                    "@" + adUnit.cpmCeilMultiplier

            AdmonMediation.getInstance()
                .mediation
                .trackAd(
                    "multiple_w2e", "request", requestData,
                    adUnit.retryCount.toString() + "@" + adUnit.adUnitRequestId,
                    adUnitData,
                    adUnit.adUnitId + "@" + adUnit.name + "@" + this.highestAdjustedCpmKeyValue
                )
            AdmonMediation.getInstance()
                .mediation
                .trackAdWithAdUnit(
                    adUnit,
                    "request",
                    adUnit.adTimeSinceView.toString(),
                    (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor,
                    adUnit.adUnitId + "@@@" + adUnit.requestCount
                )

            // Returning true means the platform accepted the request, not that an ad has loaded.
            // The outcome arrives later through onAdLoaded or onAdLoadFailed.
            return true
        }

        return false
    }

    override fun sendInitTracking(trackF: String, trackG: String, trackS: String) {
        // Format is sessionMaxUnits@initialisedCount, for example "3@5".
        val requestData = adTypeController.calculateAndGetMaxAdUnitsForSession().toString() +
                "@" +
                getNumberOfAdUnitsInitialised()
        AdmonMediation.getInstance()
            .mediation
            .trackAd("multiple_w2e", "ad_unit_init", requestData, trackF, trackG, trackS)
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        gamePlacement: Int
    ) {
        // The payload identifies the destroyed unit as adUnitId@name.
        val requestData = "${adUnit.adUnitId}@${adUnit.name}"
        AdmonMediation.getInstance()
            .mediation
            .trackAd("multiple_w2e", "ad_destroy", status, reason, trackG, requestData)
    }

    /**
     * Entries that are not AdUnitRv are ignored. Both the name-to-unit map and the id-to-name map
     * are updated, so lookups by name and by id stay in step.
     */
    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        val videoAdUnit = adUnit as? AdUnitRv
            ?: return
        _maxController.maxPlatform.updateVideoNameToAdUnitMap(name, videoAdUnit)
        _maxController.maxPlatform.updateVideoAdUnitIdToNameMap(videoAdUnit.adUnitId, name)
    }

    /**
     * Recycles the unit rather than removing it. After the SDK object is destroyed and revenue and
     * the loaded flag are reset, initializeAdUnit creates a new ad object and asks the controller
     * to load again, with init tracking turned off.
     */
    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        val adUnitRv = adUnit as? AdUnitRv ?: return
        _maxController.maxPlatform.videoDestroy(adUnitRv)
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        initializeAdUnit(adUnit.name, "", false)
    }

    /**
     * The "completed" init event is sent before the separate w2e_init success event.
     */
    override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
        sendInitTracking("completed", "", "")
        AdmonMediation.getInstance()
            .mediation
            .trackAd(
                "w2e",
                "w2e_init",
                "",
                "success",
                "",
                ""
            )
    }

    /**
     * Zero revenue and a cleared loaded flag keep a shown ad out of loaded counts and CPM strings.
     * The view count and view timestamp are updated in the same step.
     */
    override fun onAdDisplayedProperties(adUnit: AdUnit) {
        adUnit.setRevenue(0.0)
        adUnit.incViewCount()
        adUnit.setLoaded(false)
        adUnit.setViewTimeStamp()

        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Records at application level that a rewarded video was shown, together with the show time.
     * onAdLoaded later reports the time elapsed since this show.
     */
    override fun onAdDisplayedLogic(adUnitName: String) {
        AdmonMediation.getInstance()
            .applicationData
            .rewardedVideoView = true
        AdmonMediation.getInstance()
            .applicationData
            .setLastRewardedVideoShowTime()
        // The !! throws if the decision maker has not been set. The same holds in every callback
        // below that calls it.
        AdmonMediation.getInstance()
            .mediation
            .singleMediationDecisionMaker!!
            .onAdDisplayed("REWARDED")
        // Reward data goes to feature listeners only when a listener object exists.
        val featureListeners = AdmonMediation.getInstance().featureListeners
        if (featureListeners != null) {
            featureListeners.rvAfterRewardData(
                AdmonMediation.getInstance()
                    .featureController.grantApprovedData.toString()
            )
        }

        AdmonMediation.getInstance()
            .mediation
            .mediationData.setScreenAfterAppPause("RV")
    }

    /**
     * Same reset as a successful display, but without the view count or timestamp, so a failed
     * show is not counted as a view.
     */
    override fun onAdDisplayFailedProperties(adUnit: AdUnit) {
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)

        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        AdmonMediation.getInstance()
            .mediation
            .singleMediationDecisionMaker!!
            .onAdDisplayFailed("REWARDED", error)
    }

    override fun onAdHiddenLogic(adUnitName: String) {
        Logger.d(
            "Mediation: Max:", "MaxMultipleRewardedVideos: Rewarded Video hidden " + adUnitName
        )
        val adUnit = _maxController.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxMultipleRewardedVideos: adUnit not present for rewarded video in onAdHidden"
            )
            return
        }

        val rvViewTime = adUnit.adTimeSinceView
        var gameplacement = true
        // A grant is tracked when a reward arrived and rvViewTime is at least 5, or when
        // rvViewTime exceeds 15 with or without a reward, or when a reward arrived for a unit
        // typed as interstitial. For example, reward plus 6 grants, no reward plus 16 grants, and
        // reward plus 3 on a rewarded unit does not.
        if ((videoSeenCompletely && rvViewTime >= 5L) || rvViewTime > 15L || (videoSeenCompletely && adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL)) {
            val requestdata = adUnit.adUnitId +
                    "@" +
                    adUnit.name +
                    "@" +
                    adUnit.waterFallName +
                    "@" +
                    adUnit.retryCount +
                    "@" +
                    adUnit.gameViewRequestCount

            AdmonMediation.getInstance()
                .mediation
                .trackAdWithAdUnit(adUnit, "grant", "", adUnit.getLoadedNetwork(), requestdata)

            // The flag is cleared on both paths, so each hide starts the next video unrewarded.
            videoSeenCompletely = false
        } else {
            // A false value is passed to the decision maker's onAdHidden, marking this hide as
            // ending without a grant.
            gameplacement = false
            videoSeenCompletely = false
        }

        // video_completed is sent on every hide, whether or not a grant was tracked. The fourth
        // field here is requestCount, whereas the grant payload carries retryCount in that slot.
        val requestdata = adUnit.adUnitId +
                "@" +
                adUnit.name +
                "@" +
                adUnit.waterFallName +
                "@" +
                adUnit.requestCount +
                "@" +
                adUnit.gameViewRequestCount

        AdmonMediation.getInstance()
            .mediation
            .trackAdWithAdUnit(adUnit, "video_completed", "", adUnit.getLoadedNetwork(), requestdata)

        AdmonMediation.getInstance()
            .applicationData
            .setLastRewardedVideoCloseTime()

        AdmonMediation.getInstance()
            .mediation
            .singleMediationDecisionMaker!!
            .onAdHidden("REWARDED", gameplacement)
    }

    override fun onAdClickedLogic(adUnitName: String) {
        AdmonMediation.getInstance()
            .mediation
            .singleMediationDecisionMaker!!
            .onAdClicked("REWARDED")
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        // Nothing to update on reward
    }

    /**
     * With no unit found, the method returns before the flag is set. The next hide then grants
     * only if rvViewTime exceeds 15, or, if the flag is still set from an earlier reward, under
     * that reward.
     */
    override fun onUserRewardedLogic(adUnitName: String) {
        val adUnit = _maxController.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxMultipleRewardedVideos: adUnit not present  in onUserRewarded. AdUnitName - " + adUnitName
            )
            return
        }

        val requestdata = adUnit.adUnitId +
                "@" +
                adUnit.name +
                "@" +
                adUnit.retryCount +
                "@" +
                adUnit.gameViewRequestCount

        AdmonMediation.getInstance()
            .mediation
            .trackAdWithAdUnit(adUnit, "grant_approved", "", "", requestdata)

        // Set after the grant_approved event. onAdHiddenLogic reads this flag and clears it.
        videoSeenCompletely = true
    }

    /**
     * The shouldConsiderPostBidAdUnits argument is not read. The count matches
     * getNumberOfAdUnitsLoaded, except that a non-null entry that is not an AdUnitRv throws
     * ClassCastException here instead of being skipped.
     */
    override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int {
        var loadedAdUnits = 0
        for ((_, adUnit) in getNameToAdUnitMap()) {
            if (adUnit != null
                && adUnit.loaded
                && _maxController.maxPlatform.videoIsReady(adUnit as AdUnitRv)
            ) {
                loadedAdUnits++
            }
        }
        return loadedAdUnits
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return _maxController.maxPlatform.videoNumberOfAdUnitsInitialised
    }

    override fun onAdLoaded(loadedAdUnit: AdUnit) {
        val adUnit = loadedAdUnit as? AdUnitRv ?: return

        // The in-progress flag is cleared and written back before the counts are taken.
        adUnit.setLoadInProgress(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // If the controller has no bucket data, the index is reported as -1.
        val bucketIndex = adTypeController.calculateAndGetRequestBucketData()?.bucketIndex ?: -1
        val loadedCount = getNumberOfAdUnitsLoaded()
        val initialisedCount = getNumberOfAdUnitsInitialised()
        val backfillAvailable = AdmonMediation.getInstance()
            .mediation
            .isAdAvailable(_maxController.getAdUnitForName("RV_BACKFILL"))
        val requestData = "$loadedCount@$initialisedCount@$backfillAvailable@" +
                adTypeController.calculateAndGetMaxAdUnitsForSession()

        // Format is timeSinceRequest@timeSinceLastRewardedShow@retryCountAtRequest@requestId.
        val adTime = adUnit.adTimeSinceRequest.toString() +
                "@" +
                (MediationUtil.getCurrentTimestamp() - AdmonMediation.getInstance().applicationData.lastRewardedVideoShowTime) +
                "@" + adUnit.retryCountTrackingAtRequest +
                "@" + adUnit.adUnitRequestId

        // Empty bounds are reported as the defaults "1000.0" for the ceiling and "0.0" for the
        // floor. For example, an empty ceiling gives "1000.0@false" and floor "1.5" gives
        // "1.5@true".
        val adUnitTime = adUnit.getLoadedNetwork() +
                "@" +
                (adUnit.revenue * 1000) +
                "@" +
                adUnit.cpmCeil.ifEmpty { "1000.0" } +
                "@" +
                (!adUnit.cpmCeil.isNullOrEmpty() && adUnit.cpmCeil != "1000.0") +
                "@" +
                adUnit.cpmFloor.ifEmpty { "0.0" } +
                "@" +
                (!adUnit.cpmFloor.isNullOrEmpty() && adUnit.cpmFloor != "0.0") +
                "@" +
                adUnit.requestBucket +
                "@" +
                bucketIndex +
                "@" +
                adUnit.userAvgCpmAtRequest +
                "@" +
                adUnit.floorType +
                "@" +
                adUnit.cpmFloorMultiplier +
                "@" +
                adUnit.ceilType +
                "@" +
                adUnit.cpmCeilMultiplier

        AdmonMediation.getInstance()
            .mediation
            .trackAd(
                "multiple_w2e",
                "load",
                requestData,
                adTime,
                adUnitTime,
                adUnit.adUnitId + "@" + adUnit.name + "@" + this.highestAdjustedCpmKeyValue
            )

        // Retry counters are reset only after the load event has reported them, so the event still
        // shows the retries this load needed.
        adUnit.resetRetryCount()
        adUnit.resetRetryCountTracking()

        updateNameToAdUnitMap(adUnit.name, adUnit)

        // The decision maker is told last, after the unit state and tracking are complete.
        AdmonMediation.getInstance()
            .mediation
            .singleMediationDecisionMaker!!
            .onAdLoaded("REWARDED")
    }

    override fun onAdLoadFailed(adUnit: AdUnit) {
        // Each failure raises retryCount. Once it exceeds 1, the next loadAd reports the request
        // as "retry".
        adUnit.incRetryCount()
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val bucketIndex = adTypeController.calculateAndGetRequestBucketData()?.bucketIndex ?: -1
        val loadedCount = getNumberOfAdUnitsLoaded()
        val initialisedCount = getNumberOfAdUnitsInitialised()
        val backfillAvailable = AdmonMediation.getInstance()
            .mediation
            .isAdAvailable(_maxController.getAdUnitForName("RV_BACKFILL"))
        val requestData = "$loadedCount@$initialisedCount@$backfillAvailable@" +
                adTypeController.calculateAndGetMaxAdUnitsForSession()

        val adTime = adUnit.adTimeSinceRequest.toString() +
                "@" +
                adUnit.retryCountTrackingAtRequest + "@" +
                adUnit.adUnitRequestId

        // Unlike onAdLoaded, the raw ceiling and floor strings are sent without defaults, and the
        // floor counts as applied for any value other than "0.0", including "1000.0".
        val adUnitTime = adUnit.cpmCeil +
                "@" +
                (adUnit.cpmCeil != "0.0" && adUnit.cpmCeil != "1000.0") +
                "@" +
                adUnit.cpmFloor +
                "@" +
                (adUnit.cpmFloor != "0.0") +
                "@" +
                adUnit.requestBucket +
                "@" +
                bucketIndex +
                "@" +
                adUnit.userAvgCpmAtRequest +
                "@" +
                adUnit.floorType +
                "@" +
                adUnit.cpmFloorMultiplier +
                "@" +
                adUnit.ceilType +
                "@" +
                adUnit.cpmCeilMultiplier

        // Unlike onAdLoaded, no decision-maker callback follows a failure; only this tracking
        // event is sent.
        AdmonMediation.getInstance()
            .mediation
            .trackAd(
                "multiple_w2e",
                "load_fail",
                requestData,
                adTime,
                adUnitTime,
                adUnit.adUnitId + "@" + adUnit.name + "@" + this.highestAdjustedCpmKeyValue
            )
    }
}
