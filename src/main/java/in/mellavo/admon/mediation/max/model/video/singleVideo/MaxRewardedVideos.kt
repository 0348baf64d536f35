/*
 * Runs rewarded video ads for two placements, VIDEO_1 and VIDEO_2, on top of the MAX platform
 * wrapper held by maxController. updateAdUnit and initializeAdUnits build the AdUnitRv records and
 * store them in the platform's name and id maps. initializeAdUnits then creates each ad object and
 * starts loading it. show() checks readiness and asks the platform to play the ad. The platform's
 * callbacks then drive the cycle: load success or failure (with backoff retries), display, reward
 * and hide. On hide the class decides whether the reward is granted and starts the next load. When
 * the reducedRewardedVideo feature is on, every path ignores VIDEO_2.
 */
package `in`.mellavo.admon.mediation.max.model.video.singleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.callbacks.FeatureListeners
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.SingleMediationDecisionMaker
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.constants.MediationConstants

class MaxRewardedVideos(private val maxController: MaxController) : FullScreenAdModelInterface {
    /**
     * Fixed order of placements: initializeAdUnits walks them in this order, and
     * getMaxLoadedRevenue scans both of them.
     */
    private val placementNames: List<String> = listOf("VIDEO_1", "VIDEO_2")

    /**
     * Set to true only at the end of initializeAdUnits. Until then isAvailable and show both
     * return false, even for units that have already loaded.
     */
    private var isInitialized = false

    /**
     * Set by onUserRewardedLogic and read and cleared by onAdHiddenLogic. A reward therefore only
     * counts if the reward callback arrives before the hide callback for the same view.
     */
    private var videoSeenCompletely = false

    private fun createRewardedVideoAdObj(adUnit: AdUnitRv?) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: createRewardedVideoAdObj: adUnit - $adUnit")
        if (adUnit == null) return

        // Builds the platform-side ad object for the unit. It must exist before load or show can
        // act on this unit.
        maxController.maxPlatform.videoCreateAdObj(adUnit)
    }

    private fun createRewardedVideoAdUnit(name: String, adUnitId: String?): AdUnitRv? {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: createRewardedVideoAdUnit: name - $name adUnitId - $adUnitId")
        // Because && binds tighter than ||, this rejects a name that is invalid or that is neither
        // VIDEO_1 nor VIDEO_2. Any other placement name never gets a unit.
        return if (!MediationUtil.isValidString(name) || name != "VIDEO_1" && name != "VIDEO_2") {
            null
        } else if (!MediationUtil.isValidString(adUnitId)) {
            null
        } else AdUnitRv(
            name,
            MediationConstants.AD_TYPE_REWARDED,
            MediationConstants.AD_GAME_PLACEMENT_REWARDED,
            adUnitId!!,
            "w2e",
            MediationConstants.AD_MEDIATION_SOURCE_MAX
        )
    }

    /**
     * Looks up the unit in the platform's name map, which updateNameToAdUnitMap fills. It returns
     * null for names that were never registered.
     */
    private fun getAdUnitForName(name: String): AdUnitRv? {
        return maxController.maxPlatform.getVideoAdUnitForName(name)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return maxController.maxPlatform.getVideoAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Builds a string of the form "RV1-x@RV2-y", where x and y are revenue times 1000. For
     * example, a revenue of 0.0025 gives "RV1-2.5". A missing unit gives 0.0. The RV2 part is left
     * out while reducedRewardedVideo is on.
     */
    override fun getCPMDataForAllAdUnits(): String {
            val adUnit = getAdUnitForName("VIDEO_1")
            var cpmData = "RV1-" +
                if (adUnit != null) adUnit.revenue * 1000
                else 0.0
            if (!AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) {
                val adUnit2: AdUnitRv? = getAdUnitForName("VIDEO_2")
                cpmData += "@RV2-" +
                    if (adUnit2 != null) adUnit2.revenue * 1000
                    else 0.0
            }
            return cpmData
        }
    /**
     * Counts the placements that isAvailable reports ready, giving 0, 1 or 2. VIDEO_2 is never
     * counted while reducedRewardedVideo is on.
     */
    override fun getLoadedAdUnitCount(): Int {
            val loadedVideo1Name = if (isAvailable("VIDEO_1")) "VIDEO_1" else null
            val loadedVideo2Name =
                if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) null
                else if (isAvailable("VIDEO_2")) "VIDEO_2" else null
            return listOfNotNull(loadedVideo1Name, loadedVideo2Name).size
        }
    /**
     * Returns 1 when reducedRewardedVideo is on, so that only VIDEO_1 counts.
     */
    override fun getMaxApplicableAdUnits(): Int = if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) 1 else 2

    /**
     * Returns the highest raw revenue across both placements, or 0.0 if neither unit exists. This
     * uses the controller's lookup rather than the platform map, does not scale by 1000, and does
     * not check reducedRewardedVideo.
     */
    fun getMaxLoadedRevenue(): Double {
        var maxLoadedCpm = 0.0
        for (placementName in placementNames) {
            val adUnit = maxController.getAdUnitForName(placementName)
            maxLoadedCpm = Math.max(maxLoadedCpm, adUnit?.revenue ?: 0.0)
        }
        return maxLoadedCpm
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getVideoNameForAdUnitId(adUnitId)
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv> {
        return maxController.maxPlatform.videoNameToAdUnitMap
    }

    /**
     * Reports the same count as getMaxApplicableAdUnits.
     */
    override fun getNumberOfAdUnitsInitialised(): Int = if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) 1 else 2

    override fun hide(): Boolean {
        // Rewarded videos are full-screen and closed by the user, so hide always reports false.
        return false
    }

    /**
     * A placement is ready only when all of these hold: initialization has finished, the placement
     * is not VIDEO_2 under reducedRewardedVideo, the unit exists, its loaded flag is set, and the
     * platform also reports the ad object ready.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: isAvailable: placement - $placementName")
        if (!isInitialized) return false

        if (AdmonMediation.getInstance().featureController.reducedRewardedVideo.isFeatureEnabled) {
            if (placementName == "VIDEO_2") return false
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in isAvailable"
            )
            return false
        }
        // Both flags are needed. onAdDisplayedProperties and onAdDisplayFailedProperties clear
        // loaded, so an ad that was already shown is not offered again.
        return adUnit.loaded && maxController.maxPlatform.videoIsReady(adUnit)
    }

    /**
     * Starts a load for the placement. It returns true when a load is already running, when the
     * unit is already loaded, or when a request was issued. It returns false when the unit is
     * unknown or the platform refuses the request.
     */
    override fun load(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: load: placement - $placementName")
        val adUnit: AdUnitRv? = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName"
            )
            return false
        }

        // Calling again while a request is in flight is accepted but adds no second request and
        // does not raise requestCount.
        if (adUnit.loadInProgress) {
            Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video load already in progress")
            return true
        }

        if (adUnit.loaded) {
            Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video loaded already")
            return true
        } else {
            Logger.d("Mediation: Max:", "MaxRewardedVideos: Calling to load rewarded video")
            // The request count, the in-progress flag and the request timestamp are recorded
            // before the platform call. onAdLoaded or onAdLoadFailed later clear the in-progress
            // flag.
            adUnit.incRequestCount()
            adUnit.setLoadInProgress(true)
            adUnit.setRequestTimeStamp()
            updateNameToAdUnitMap(adUnit.name, adUnit)
            // Network tokens are pushed before every request, so each load carries the current UID
            // token.
            AdmonMediation.getInstance().featureController.getUIDIntegration().setUidTokenToNetworks()
            if (!maxController.maxPlatform.videoLoad(
                    adUnit,
                    maxController.maxAmazon.isRewardedVideoEligible
                )
            ) {
                // If the platform rejects the load, the in-progress flag is rolled back. Otherwise
                // every later load() call would return true without issuing a request.
                adUnit.setLoadInProgress(false)
                return false
            }
            // A retryCount above 1 marks the request as a retry. The tracked detail then reads
            // "retry@ceil@floor" with the unit's CPM ceiling and floor; otherwise it starts with
            // "fresh".
            val retryFresh =
                (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
            val requestEventData = adUnit.adUnitId + "@@@" + adUnit.requestCount
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                adUnit,
                "request",
                adUnit.adTimeSinceView.toString(),
                retryFresh,
                requestEventData
            )
            return true
        }
    }

    override fun onAdClickedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked $adUnitName")
        // The !! throws if the decision maker has not been set, so click callbacks assume
        // mediation has already been set up.
        val mediation: SingleMediationDecisionMaker =
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        mediation.onAdClicked("REWARDED")
    }

    override fun onAdClickedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked property $adUnitName")
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view failed $adUnitName")
        val mediation: SingleMediationDecisionMaker =
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        mediation.onAdDisplayFailed("REWARDED", error)
    }

    /**
     * Runs when a show fails. Revenue is zeroed and loaded is cleared so the failed ad is not
     * offered again. Interpreted ad types go back to rewarded, and the same placement is loaded
     * again.
     */
    override fun onAdDisplayFailedProperties(adUnitName: String) {
        Logger.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video view failed property $adUnitName"
        )
        val adUnit: AdUnitRv? = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayedFailed"
            )
            return
        }
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        resetInterpretedAdType()
        // The callback's name is preferred. The unit's own name is used when the callback's name
        // fails isValidString.
        load(
            if (MediationUtil.isValidString(adUnitName)) adUnitName else adUnit.name
        )
    }

    /**
     * Runs once an ad is on screen. It updates app state and notifies the decision maker and
     * feature listeners. It also tags the screen after an app pause as "RV".
     */
    override fun onAdDisplayedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view $adUnitName")
        val mediation = AdmonMediation.getInstance()
        if (mediation.featureController.rvCaching.isFeatureEnabled) {
            val adUnit = getAdUnitForName(adUnitName)
            // With RV caching and the reload switch on, showing any unit other than VIDEO_1 (or a
            // name that is not found) forces VIDEO_1 to reload. The ad object for VIDEO_1 is
            // rebuilt so it stays ready.
            if (mediation.featureController.rvCaching.rvReloadSwitch &&
                adUnit?.name != "VIDEO_1"
            ) {
                reload("VIDEO_1", 3)
            }
        }
        mediation.applicationData.rewardedVideoView = true
        mediation.applicationData.setLastRewardedVideoShowTime()
        val singleMediationDecisionMaker: SingleMediationDecisionMaker =
            mediation.mediation.singleMediationDecisionMaker!!
        singleMediationDecisionMaker.onAdDisplayed("REWARDED")

        val featureListeners: FeatureListeners? = mediation.featureListeners
        if (featureListeners != null) {
            featureListeners.rvAfterRewardData(
                mediation.featureController
                    .grantApprovedData.toString()
            )
        }
        mediation.mediation.mediationData.setScreenAfterAppPause("RV")
    }

    /**
     * Records the view on the unit itself. Revenue goes to 0 and loaded is cleared, so isAvailable
     * turns false and the load started later by onAdHiddenProperties issues a new request.
     */
    override fun onAdDisplayedProperties(adUnitName: String) {
        Logger.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video view property $adUnitName"
        )
        val adUnit: AdUnitRv? = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayed"
            )
            return
        }
        Logger.d("Mediation: Max:", "MaxRewardedVideos: view placement name " + adUnit.name)

        adUnit.setRevenue(0.0)
        adUnit.incViewCount()
        adUnit.setLoaded(false)
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Decides whether the closed video earns its reward and then tracks the close. For example, a
     * reward callback plus an adTimeSinceView of 6 grants the reward. No reward callback but a
     * time of 16 also grants it. No reward callback and a time of 10 does not.
     */
    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video hidden $adUnitName")
        val adUnit: AdUnit? = maxController.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdHidden"
            )
            return
        }

        // Grant if rewarded and viewed for at least 5, viewed for over 15, or rewarded with mediation ad type 1
        val timeSinceViewed: Long = adUnit.adTimeSinceView
        var isRewarded = false
        // The third clause grants on the reward callback alone, with no time check, when the
        // unit's mediationAdType equals AD_TYPE_INTERSTITIAL.
        if ((videoSeenCompletely && timeSinceViewed >= 5) || timeSinceViewed > 15 || (videoSeenCompletely && adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL)) {
            val trackGrantEventData: String =
                adUnit.adUnitId + "@" + adUnit.name + "@" + waterfallName +
                    adUnit.retryCount + "@" + adUnit.gameViewRequestCount + "@"
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                adUnit,
                "grant",
                "",
                adUnit.getLoadedNetwork(),
                trackGrantEventData
            )
            // The flag is cleared on every hide, so a reward is not carried over to
            // the next video.
            videoSeenCompletely = false
            isRewarded = true
        }
        // Also clears the flag on the path with no grant, so a reward callback from this view
        // cannot count toward the next one.
        videoSeenCompletely = false
        val trackingEventData: String =
            adUnit.adUnitId + "@" + adUnit.name + "@" + waterfallName +
                adUnit.requestCount + "@" + adUnit.gameViewRequestCount + "@"
        // "video_completed" is tracked on every hide, whether or not the reward was granted.
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit,
            "video_completed",
            "",
            adUnit.getLoadedNetwork(),
            trackingEventData
        )
        AdmonMediation.getInstance().applicationData.setLastRewardedVideoCloseTime()
        AdmonMediation.getInstance().mediation.trackDebug(
            "w2e", "rv_hidden_notify",
            "hidden", "", "", adUnit.adUnitId
        )
        val mediation: SingleMediationDecisionMaker =
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        // The grant decision made above is passed on as isRewarded.
        mediation.onAdHidden("REWARDED", isRewarded)
    }

    /**
     * Runs the reload side of a close. Interpreted ad types are reset unless the unit's game
     * placement is a back-to-back placement, so a pending back-to-back show keeps its assigned
     * type. The placement is then loaded again.
     */
    override fun onAdHiddenProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video hidden property $adUnitName")
        Logger.d(
            "Mediation: Max:",
            "forceClose: Backtoback: Rewarded Video hidden property $adUnitName"
        )
        val adUnit: AdUnit? = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdHiddenProperties $adUnitName"
            )
            return
        }
        if (!BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement))
            resetInterpretedAdType()
        load(
            if (MediationUtil.isValidString(adUnitName)) adUnitName else adUnit.name
        )
    }

    /**
     * Handles a failed load, which the platform reports by ad unit id rather than by name. The
     * cast assumes the id maps to a rewarded unit.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        Logger.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video load failed $adUnitId"
        )
        val adUnit: AdUnitRv? = getAdUnitForAdUnitId(adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoadFailed"
            )
            return
        }
        Logger.d(
            "Mediation: Max:",
            "MaxRewardedVideos: load fail placement name " + adUnit.name
        )

        // The count is raised before the delay is computed. The first failure therefore waits 2^1
        // × 1000 = 2000, the third waits 8000, and the sixth and every later failure wait 64000.
        adUnit.incRetryCount()
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Exponential backoff, capped at 2^6 seconds
        val retryDelay: Long =
            (Math.pow(2.0, Math.min(6.0, adUnit.retryCount.toDouble())) * 1000).toLong()
        // The retry runs later on ExecutorUtil. It tracks "retry" with the current count and calls
        // load again. Because loadInProgress was cleared above, that load issues a real request.
        // If scheduling fails, the error is only logged and no retry happens.
        ExecutorUtil.scheduleTask({
            val trackingEventData: String =
                adUnit.adUnitId + "@" + waterfallName
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                adUnit, "retry", adUnit.retryCount
                    .toString() + "", "", trackingEventData
            )

            load(adUnit.name)
        }, retryDelay, { e: Exception ->
            Logger.e("Mediation: Max:", "Could not schedule retrying load", e)
        })
    }

    /**
     * Clears the in-progress flag and resets retryCount, so the next failure starts its backoff at
     * 2000 again. It then tells the decision maker a rewarded ad is ready.
     */
    override fun onAdLoaded(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video loaded $adUnitName")
        val adUnit: AdUnitRv? = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoaded"
            )
            return
        }
        Logger.d("Mediation: Max:", "MaxRewardedVideos: loaded placement name " + adUnit.name)

        adUnit.setLoadInProgress(false)
        adUnit.resetRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        val mediation: SingleMediationDecisionMaker =
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        mediation.onAdLoaded("REWARDED")
    }

    /**
     * Tracks "grant_approved" and sets videoSeenCompletely. The actual grant decision is left to
     * onAdHiddenLogic when the video closes.
     */
    override fun onUserRewardedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video rewarded $adUnitName")
        val adUnit: AdUnit? = maxController.getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxController: adUnit not present  in onUserRewarded. AdUnitName - $adUnitName"
            )
            return
        }
        Logger.d("Mediation: Max:", "MaxController: Ad video rewarded - " + adUnit.name)

        val trackingEventData: String =
            adUnit.adUnitId + "@" + adUnitName + "@" +
                (if (adUnit.waterFallName == null) "" else adUnit.waterFallName) +
                adUnit.retryCount + "@" + adUnit.gameViewRequestCount + "@"
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit,
            "grant_approved",
            "",
            adUnit.getLoadedNetwork(),
            trackingEventData
        )
        videoSeenCompletely = true
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        Logger.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video rewarded property $adUnitName"
        )
    }

    /**
     * Forces a fresh ad object. Unlike load, it does nothing while a request is in flight.
     * Otherwise it destroys the platform object, clears the revenue and loaded flag, rebuilds the
     * object and issues a new load.
     */
    override fun reload(placementName: String, gamePlacement: Int, reason: String) {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: reload - $placementName")
        val adUnit: AdUnitRv? = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in reload"
            )
            return
        }

        if (adUnit.loadInProgress) return
        maxController.maxPlatform.videoDestroy(adUnit)
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
        createRewardedVideoAdObj(adUnit)
        // The loaded flag was cleared just above, so this load always reaches the platform request
        // rather than returning early.
        load(placementName)
    }

    /**
     * Puts every registered unit back on the rewarded game placement. This undoes any override
     * that setInterpretedAdType made.
     */
    override fun resetInterpretedAdType() {
        val nameToAdUnitMap: HashMap<String, AdUnitRv> =
            getNameToAdUnitMap()
        for ((_, adUnit) in nameToAdUnitMap) {
            if (adUnit != null) {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * Overrides the game placement of one unit, which BackToBackAds checks on hide. Unknown
     * placement names are ignored.
     */
    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        val adUnit: AdUnitRv? = getAdUnitForName(placementName)
        if (adUnit == null) return
        adUnit.setGamePlacement(interpretedAdType)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun show(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxRewardedVideos: show: placement - $placementName")
        Logger.d(
            "Feature:",
            "MaxRewardedVideos: backtoback: show: call for show rewarded gameplacement = $placementName"
        )
        // The same checks are made again inside isAvailable. They are repeated here so show can
        // return before looking up the unit.
        if (!isInitialized) return false

        // Only VIDEO_1 is shown while reduced rewarded video is enabled
        val featureEnabled: Boolean = AdmonMediation.getInstance().featureController
            .reducedRewardedVideo.isFeatureEnabled
        if (featureEnabled) {
            if (placementName == "VIDEO_2") return false
        }
        val adUnit: AdUnitRv? = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName"
            )
            return false
        }
        // A show is tracked as "view_request" only when the platform accepts it. A rejected show
        // is tracked as "request_fail". Either way, the loaded state is changed later by the
        // display callbacks.
        if (isAvailable(placementName)) {
            return if (maxController.maxPlatform.videoShow(adUnit)) {
                val trackingEventData: String = adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                    adUnit,
                    "view_request",
                    "",
                    "",
                    trackingEventData
                )
                true
            } else {
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
                false
            }
        }
        Logger.e(
            "Mediation: Max:",
            "MaxRewardedVideos: ad is not ready to show $placementName"
        )
        return false
    }

    /**
     * Picks the ad unit id for the placement: the first id for VIDEO_1, the second for VIDEO_2.
     *
     * @param placementName name of the stage VIDEO_1 and VIDEO_2
     * @param adUnitIds list that contains the ad unit ids
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Does nothing at all while rewarded mediation is disabled in the config, so no unit gets
        // created.
        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()) return
        var adUnitId = ""
        // If the list lacks the index for this placement, or the name is neither VIDEO_1 nor
        // VIDEO_2, adUnitId keeps its initial value. That value is still passed to the health
        // check and to createRewardedVideoAdUnit.
        if (placementName == "VIDEO_1" && adUnitIds.isNotEmpty()) {
            adUnitId = adUnitIds[0]
        } else if (placementName == "VIDEO_2" && adUnitIds.size >= 2) {
            adUnitId = adUnitIds[1]
        }
        MediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger.d("Mediation: Max:", "MaxRewardedVideos: updateAdUnit $adUnitId")
        val adUnit = createRewardedVideoAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger.w(
                "Mediation: Max:",
                "MaxRewardedVideos: Rewarded video could not assign ad unit Id"
            )
            return
        }
        // The unit is stored under both keys. Name-based callbacks and the id-based onAdLoadFailed
        // can then both find it.
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Sets up the ad objects once, after updateAdUnit has registered the ids. It reports
     * integration health even when rewarded video is disabled, and in that case it returns before
     * marking the class initialized.
     */
    override suspend fun initializeAdUnits() {
        MediationHealth.checkIntegration("REWARDED",
            AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()
        )

        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()) return

        Logger.d("Mediation: Max:", "MaxRewardedVideos: initialize")
        // VIDEO_2 is skipped under reducedRewardedVideo, so only VIDEO_1 is created and loaded.
        for (placementName in placementNames) {
            if (AdmonMediation.getInstance().featureController.reducedRewardedVideo
                    .isFeatureEnabled
                && placementName == "VIDEO_2"
            )
                continue
            var adUnit = getAdUnitForName(placementName)
            if (adUnit == null) {
                Logger.w("Mediation: Max:", "MaxRewardedVideos: adUnit not created till initialize")
                // The unit is built with no id. If that gives null, a "fail" init event is tracked
                // and only this placement is skipped; the loop carries on.
                adUnit = createRewardedVideoAdUnit(placementName, null)
                if (adUnit == null) {
                    Logger.w(
                        "Mediation: Max:",
                        "MaxRewardedVideos: Rewarded video initialization skipped $placementName"
                    )
                    AdmonMediation.getInstance().mediation
                        .trackAd("w2e", "w2e_init", "", "fail", "", "")
                    continue
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
                updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
            }
            // The ad object is created before load so that the platform has an object to load
            // into.
            createRewardedVideoAdObj(adUnit)
            load(adUnit.name)
        }
        // The "success" event, the health check and isInitialized all run after the loop, whether
        // or not any placement was skipped.
        AdmonMediation.getInstance().mediation.trackAd(
            "w2e", "w2e_init", "",
            "success", "", ""
        )
        MediationHealth.checkInitialization("REWARDED")
        isInitialized = true
    }

    /**
     * Maps an ad unit id to the name of its stage.
     *
     * @param adUnitId ad unit id
     * @param name name of the stage VIDEO_1 and VIDEO_2
     */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateVideoAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * @param name name of the stage VIDEO_1 and VIDEO_2
     * @param adUnit - adUnit for the perticular stage
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitRv?) {
        // Writes a changed unit back into the platform's name map. The methods here call it after
        // they change a unit's flags, counters or placement.
        maxController.maxPlatform.updateVideoNameToAdUnitMap(name, adUnit)
    }
}
