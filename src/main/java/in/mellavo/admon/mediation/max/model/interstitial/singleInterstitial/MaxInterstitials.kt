/*
 * Manages Max interstitial ads for up to two placements, "INTERSTITIAL" and "RV_BACKFILL". All ad
 * unit state lives in maps on the controller's maxPlatform, so each method reads an AdUnitIt,
 * changes its flags or counters, and writes it back through updateNameToAdUnitMap. updateAdUnit is
 * expected to store a unit with a valid id before initializeAdUnits runs, which then creates the
 * platform ad object and starts a load for each placement. Later, platform callbacks drive the
 * cycle: loaded clears in-progress state, load failure schedules a backed-off retry, and hide or
 * display failure triggers a fresh load. Each event is split into a Properties method that changes
 * unit state and a Logic method that notifies app-level data.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.singleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.Objects
import kotlin.math.min
import kotlin.math.pow

class MaxInterstitials(private val _maxController: MaxController) :
    FullScreenAdModelInterface {

    /**
     * Set only after initializeAdUnits finishes every placement, so isAvailable and show return
     * false until then.
     */
    private var isInitialized = false
    /**
     * initializeAdUnits narrows this to "INTERSTITIAL" when RV backfill is off, and
     * resetInterpretedAdType iterates whatever it holds at that moment.
     */
    private var placementNames = listOf("INTERSTITIAL", "RV_BACKFILL")

    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt> =
        _maxController.maxPlatform.interstitialNameToAdUnitMap

    /**
     * Callers change an AdUnitIt in place and then call this to store it back in the platform's
     * map under its name.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt?) {
        _maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    fun getAdUnitForName(name: String): AdUnitIt? =
        _maxController.maxPlatform.getInterstitialAdUnitForName(name)

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? =
        _maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)

    override fun getNameForAdUnitId(adUnitId: String): String? =
        _maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)

    /**
     * A null unit is logged and ignored, so no platform ad object is created for it.
     */
    private fun createInterstitialAdObj(adUnit: AdUnitIt?) {
        Logger.d("Mediation: Max:", "MaxInterstitials: createInterstitialAdObj: adUnit - $adUnit")
        adUnit ?: return

        _maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    /**
     * Returns null unless the name is one of the two placements and the id passes
     * MediationUtil.isValidString. For example, ("RV_BACKFILL", "abc") builds a unit with the
     * rewarded game placement and type "w2e", while any other name yields null whatever the id.
     */
    private fun createInterstitialAdUnit(name: String, adUnitIdentifier: String?): AdUnitIt? {
        Logger.d("Mediation: Max:", "MaxInterstitials: createInterstitialAdUnit: name - $name adUnitId - $adUnitIdentifier")
        if ((
                MediationUtil.isValidString(name)
                ) && (name == "INTERSTITIAL" || name == "RV_BACKFILL")
        ) {
            val sort = if (name == "INTERSTITIAL") MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL else MediationConstants.AD_GAME_PLACEMENT_REWARDED
            val type = if (name == "INTERSTITIAL") "interstitial" else "w2e"
            if (!MediationUtil.isValidString(adUnitIdentifier)) {
                return null
            }
            return AdUnitIt(name, MediationConstants.AD_TYPE_INTERSTITIAL, sort, adUnitIdentifier!!, type, MediationConstants.AD_MEDIATION_SOURCE_MAX)
        }
        return null
    }

    /**
     * add a mapping of adUnitId to name
     */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * The integration health check runs before the enabled check, so a disabled config is still
     * reported to MediationHealth.
     */
    override suspend fun initializeAdUnits() {
        MediationHealth.checkIntegration("INTERSTITIAL", AdmonMediation.instance.admonConfig.mediationInterstitialEnabled())
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) {
            return
        }

        Logger.d("Mediation: Max:", "MaxInterstitials: initialize")
        // The narrowing persists on this instance, so later calls to resetInterpretedAdType skip
        // "RV_BACKFILL" as well.
        if (!_maxController.isRVBackFillEnabled) {
            placementNames = listOf("INTERSTITIAL")
        }

        for (placementName in placementNames) {
            // Under reduced rewarded video, "RV_BACKFILL" is skipped here but stays in
            // placementNames.
            if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled) {
                if (placementName == "RV_BACKFILL") {
                    continue
                }
            }

            var adUnit = getAdUnitForName(placementName)
            if (adUnit == null) {
                Logger.w("Mediation: Max:", "MaxInterstitials: adUnit not created till initialize")
                // No id is available here, so whether a unit is built depends on
                // MediationUtil.isValidString and null. A null result tracks a failed init and
                // returns before any remaining placements are handled, leaving isInitialized
                // false.
                adUnit = createInterstitialAdUnit(placementName, null)
                if (adUnit == null) {
                    Logger.w("Mediation: Max:", "MaxInterstitial: Interstitial initialization skipped $placementName")
                    AdmonMediation.instance.mediation.trackAd("interstitial", "interstitial_init", "", "fail", "", "")
                    return
                }
                updateNameToAdUnitMap(adUnit.name, adUnit)
                updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
            }

            // Create interstitial instance
            createInterstitialAdObj(adUnit)

            // Load an ad
            load(placementName)
        }

        // Success is tracked, and isInitialized set, only when the loop completes without the
        // early return.
        AdmonMediation.instance.mediation.trackAd("interstitial", "interstitial_init", "", "success", "", "")
        MediationHealth.checkInitialization("INTERSTITIAL")
        isInitialized = true
    }

    /**
     * An ad counts as available only when the unit's own loaded flag and the platform's readiness
     * check both hold. "RV_BACKFILL" is always unavailable under reduced rewarded video.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxInterstitials: isAvailable: placement - $placementName")
        if (!isInitialized) {
            return false
        }
        if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled) {
            if (placementName == "RV_BACKFILL") {
                return false
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in isAvailable")
            return false
        }

        return adUnit.loaded && _maxController.maxPlatform.interstitialIsReady(adUnit)
    }

    override fun reload(placementName: String, gamePlacement: Int, reason: String) {}

    /**
     * Returns true both when a new request starts and when one is already in flight or loaded. It
     * returns false only when no unit exists or the platform refuses the request.
     */
    override fun load(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxInterstitials: load: placement - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in load $placementName"
            )
            return false
        }
        if (adUnit.loadInProgress) {
            Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial load already in progress")
            return true
        }
        if (adUnit.loaded) {
            Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial loaded already")
            return true
        }
        Logger.d("Mediation: Max:", "MaxInterstitials: Calling to load interstitial")
        // The request count, in-progress flag and timestamp are set before the platform call, and
        // stored so that callbacks see them.
        adUnit.incRequestCount()
        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.instance.featureController.getUIDIntegration().setUidTokenToNetworks()
        // On refusal, only the in-progress flag is rolled back; the incremented request count
        // stays. Clearing the flag lets a later load try again instead of being blocked as
        // "already in progress".
        if (!_maxController.maxPlatform.interstitialLoad(adUnit, _maxController.maxAmazon.isInterstitialEligible)) {
            adUnit.setLoadInProgress(false)
            return false
        }
        val msg = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
        // For example, ad unit id "abc" with requestCount 3 gives "abc@@@3".
        val bapTrackData = adUnit.adUnitId + "@@@" + adUnit.requestCount
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit, "request", adUnit.adTimeSinceView.toString(), msg, bapTrackData
        )
        return true
    }

    /**
     * Outcomes are tracked as "view_request" on a successful platform show, "request_fail" when
     * the platform refuses, and "view_error" when no ad is ready.
     */
    override fun show(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxInterstitials: show: placement - $placementName")
        if (!isInitialized) {
            return false
        }
        if (AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled) {
            if (placementName == "RV_BACKFILL") {
                return false
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in show")
            return false
        }
        return if (isAvailable(placementName)) {
            if (_maxController.maxPlatform.interstitialShow(adUnit)) {
                // For example, "abc" with requestCount 3 and gameViewRequestCount 2 gives
                // "abc@@@3@2".
                val bapTrackData = "${adUnit.adUnitId}@@@${adUnit.requestCount}@${adUnit.gameViewRequestCount}"
                AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "view_request", "", "", bapTrackData)
                true
            } else {
                AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
                false
            }
        } else {
            Logger.e("Mediation: Max:", "MaxInterstitial: ad is not ready to show $placementName")
            // The online state is sent as the string "true" or "false", with the ad unit id as the
            // last field.
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "view_error", "", "" + DeviceUtil.isOnline(), adUnit.adUnitId)
            false
        }
    }

    override fun hide(): Boolean {
        return false
    }

    /**
     * Only "INTERSTITIAL" is counted, so a ready "RV_BACKFILL" ad adds nothing to this total.
     */
    override fun getLoadedAdUnitCount(): Int {
        return if (isAvailable("INTERSTITIAL")) 1 else 0
    }

    override fun getMaxApplicableAdUnits(): Int = 1

    override fun getNumberOfAdUnitsInitialised(): Int = 1

    /**
     * Revenue is scaled by 1000 for the eCPM figure. For example, revenue 0.002 gives "IT-2.0",
     * and a missing unit gives "IT-0.0".
     */
    override fun getCPMDataForAllAdUnits(): String {
        val adUnit = getAdUnitForName("INTERSTITIAL")
        val eCPM = if (adUnit != null) adUnit.revenue * 1000 else 0.0
        return "IT-" + eCPM
    }

    /**
     * Only the first id in the list is used and any others are ignored. This does nothing when
     * interstitial mediation is disabled in the config.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) {
            return
        }
        val adUnitId = adUnitIds.getOrElse(0) { "" }

        MediationHealth.checkAdUnitsComputed(placementName, adUnitId)

        Logger.d("Mediation: Max:", "MaxInterstitials: updateAdUnit $adUnitId")
        // A newly built AdUnitIt is stored under the name and its id is mapped back to the name,
        // so this must run before initializeAdUnits for that placement to load.
        val adUnit = createInterstitialAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger.w("Mediation: Max:", "MaxInterstitial: Interstitial could not assign ad unit Id")
            return
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    override fun onAdDisplayedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial view property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in onAdDisplayed")
            return
        }
        // A shown ad is consumed, so revenue is zeroed and loaded cleared; the next load starts
        // from onAdHiddenProperties.
        adUnit.setRevenue(0.0)
        adUnit.incViewCount()
        adUnit.setLoaded(false)
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdDisplayedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial view $adUnitName")
        AdmonMediation.instance.applicationData.interstitialView = true
        AdmonMediation.instance.applicationData.setLastInterstitialShowTime()
        // The decision maker is always told "INTERSTITIAL", even for the "RV_BACKFILL" placement,
        // and the `!!` throws if no decision maker has been set.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayed("INTERSTITIAL")
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("IT")
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        // Do nothing
    }

    override fun onUserRewardedLogic(adUnitName: String) {
        // Do nothing
    }

    /**
     * Reloads the placement after the ad closes. A unit on a back-to-back placement keeps its game
     * placement instead of being reset to its default.
     */
    override fun onAdHiddenProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial hidden property $adUnitName")
        Logger.d("Mediation: Max:", "forceClose: Backtoback: Interstitial hidden property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdHiddenProperties $adUnitName"
            )
            return
        }
        // The callback's name is preferred, and the unit's own name is used when it is not a valid
        // string.
        val placementName = if (MediationUtil.isValidString(adUnitName)) {
            adUnitName
        } else {
            adUnit.name
        }
        if (!BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement)) {
            if (placementName == "INTERSTITIAL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL)
            } else if (placementName == "RV_BACKFILL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            }
            // This resets the game placement of every placement in placementNames, not only the
            // one that just closed.
            this.resetInterpretedAdType()
        }
        this.load(placementName)
    }

    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial hidden $adUnitName")
        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdHidden(
            "INTERSTITIAL"
        )
    }

    override fun onAdClickedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial clicked property $adUnitName")
    }

    override fun onAdClickedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial clicked $adUnitName")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdClicked(
            "INTERSTITIAL"
        )
    }

    /**
     * Follows the same reload path as onAdHiddenProperties, but also clears revenue and the loaded
     * flag first, because the failed ad can't be shown again.
     */
    override fun onAdDisplayFailedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial view failed property $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdDisplayedFailed"
            )
            return
        }
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        val placementName = if (MediationUtil.isValidString(adUnitName)) {
            adUnitName
        } else {
            adUnit.name
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        if (!BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement)) {
            if (placementName == "INTERSTITIAL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL)
            } else if (placementName == "RV_BACKFILL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            }
            this.resetInterpretedAdType()
        }
        this.load(placementName)
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial view failed $adUnitName")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayFailed(
            "INTERSTITIAL", error
        )
    }

    /**
     * Clearing in-progress lets the next load through, and resetting the retry count makes later
     * failures start the backoff from the shortest delay again.
     */
    override fun onAdLoaded(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial loaded $adUnitName")
        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in onAdLoaded")
            return
        }
        Logger.d("Mediation: Max:", "MaxInterstitials: loaded placement name ${adUnit.name}")
        adUnit.setLoadInProgress(false)
        adUnit.resetRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdLoaded("INTERSTITIAL")
    }

    /**
     * The failure arrives by ad unit id, not name, so the unit is found through the id map and
     * cast to AdUnitIt.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        Logger.d("Mediation: Max:", "MaxInterstitials: Interstitial load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitIt?
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed")
            return
        }
        Logger.d("Mediation: Max:", "MaxInterstitials: load fail placement name ${adUnit.name}")
        adUnit.incRetryCount()
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Exponential backoff, capped at 2^6 seconds
        val retryDelay = (2.0.pow(min(6, adUnit.retryCount)) * 1000).toLong()

        // The retry count is raised before the delay is computed. For example, a count of 1 waits
        // 2000 ms, 3 waits 8000 ms, and any count of 6 or more waits 64000 ms. If scheduling
        // throws, the error is only logged and no retry happens.
        ExecutorUtil.scheduleTask({
            val bapTrackData = adUnit.adUnitId + "@" + (waterfallName ?: "")
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "retry", "" + adUnit.retryCount, "", bapTrackData)
            this.load(adUnit.name)
        }, retryDelay, { e: Exception ->
            Logger.e("Mediation: Max:", "Could not schedule retrying load", e)
        })
    }

    /**
     * The set game placement holds until resetInterpretedAdType or a hide or display failure
     * outside back-to-back resets it.
     */
    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        val adUnit = getAdUnitForName(placementName) ?: return
        adUnit.setGamePlacement(interpretedAdType)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun resetInterpretedAdType() {
        for (name in placementNames) {
            // This is `break`, not `continue`, so a missing "INTERSTITIAL" unit also stops
            // "RV_BACKFILL" from being reset.
            val adUnit = getAdUnitForName(name) ?: break
            if (name == "INTERSTITIAL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL)
            } else if (name == "RV_BACKFILL") {
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            }

            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Returns the raw revenue, unlike the ×1000 eCPM in getCPMDataForAllAdUnits, and returns 0.0
     * whenever "INTERSTITIAL" is not available.
     */
    fun getMaxLoadedRevenue(): Double {
        if (isAvailable("INTERSTITIAL")) {
            val adUnit = getAdUnitForName("INTERSTITIAL")
            return adUnit?.revenue ?: 0.0
        }
        return 0.0
    }
}
