/*
 * Decides whether a full-screen ad that is showing should be closed automatically after a set
 * number of seconds, and closes it through the feature platform. initialize runs loadRuntime, then
 * the eligibility checks for each ad type, then picks each enabled type's close time from the
 * cohort bucket tables. If loadRuntime returns false, none of the later steps run. At display
 * time, onAdDisplayed arms up to two timers, one for the grant and one for the close. Each timer
 * calls closeCurrentAd, as onUserRewarded does, and closeCurrentAd acts only once both the grant
 * flag and the time flag are set.
 */
package `in`.mellavo.admon.feature.forceClose

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job

class ForceClose : FeatureInterface {
    /**
     * Holds the parsed runtime settings for all three ad types. loadRuntime fills it, and the
     * eligibility checks, session values and shouldCloseAd read from it.
     */
    private val forceCloseRuntime = ForceCloseRuntime()
    /**
     * Supplies the per-type network lists that shouldCloseAd matches against when the runtime
     * networks value is not 'all'. It is initialized last in initialize.
     */
    private val forceCloseConfig = ForceCloseConfig()

    /**
     * Per-type enable flags. Only the matching eligibility check sets one to true, and nothing in
     * this class sets it back to false. They gate shouldCloseAd, updateSessionValues and
     * isFeatureStarted.
     */
    private var isRvFeatureEnabled = false
    private var isItFeatureEnabled = false
    private var isMidItFeatureEnabled = false
    /**
     * True when loadRuntime parsed that type's config. updateEligibility only checks a type whose
     * status is true, so a type whose config failed to load stays disabled.
     */
    private var itRuntimeStatus = false
    private var rvRuntimeStatus = false
    private var midItRuntimeStatus = false

    // Ad variables
    private var rvForceCloseTime = 0
    /**
     * Close delays in seconds for this session, chosen by updateSessionValues. A type that is not
     * enabled keeps 0. The rvIn variants apply when a rewarded ad fills an interstitial or mid
     * puzzle slot.
     */
    private var itForceCloseTime = 0
    private var rvInItForceCloseTime = 0
    private var rvInMidItForceCloseTime = 0
    private var midItForceCloseTime = 0

    /**
     * Delay in seconds armed for the current ad, readable from outside. A value of -1 means no
     * close is scheduled.
     */
    var forceCloseTime = -1
        private set
    /**
     * Set by onAdClicked. While it is true, closeCurrentAd does nothing, and only onAppResume
     * clears it.
     */
    private var isAdClicked = false
    /**
     * True after closeCurrentAd has actually closed an ad. onAdHidden clears it, so callers must
     * read it before that runs.
     */
    private var didForceCloseAd = false

    /**
     * Handles of the close and grant timers, kept so that onAppResume can cancel whichever is
     * still active.
     */
    private var runningForceCloseJob: Job? = null
    private var runningAdGrantJob: Job? = null
    /**
     * Set when a close is armed. It is used only to log how long the ad ran before it was closed.
     */
    private var timeStampAfterAdStarted: Long = -1

    /**
     * closeCurrentAd closes only when both of these are true. The timers and onUserRewarded set
     * them, and a completed close or onAppResume clears them.
     */
    private var isGrantApproved = false
    private var isForceCloseTimeReached = false
    /**
     * Ad unit of the ad being shown, read by trackForceCloseAttempt. onAdHidden sets it to null.
     */
    private var forceCloseAdUnit: AdUnit? = null

    fun didForceCloseAd(): Boolean = didForceCloseAd

    private fun isFeatureStarted(): Boolean {
        return isItFeatureEnabled || isRvFeatureEnabled || isMidItFeatureEnabled
    }

    /**
     * Runs every interstitial check instead of stopping at the first failure. FeatureHealth
     * therefore receives all failed reasons joined by '@', each paired in order with its value,
     * for example 'ad_switch@payer_flag@' alongside 'false@' followed by the payer status.
     */
    private fun updateItEligibility() {
        var eligibility = true
        val failureReason = StringBuilder()
        val failureReasonValue = StringBuilder()

        // Any non-zero variant of this experiment disables this version of the feature for
        // interstitials, whatever the other checks find.
        val overrideVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_inter_force_close_x_button")
        if (overrideVariant != 0) {
            Logger.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligibility = false
            failureReason.append("feature_override").append("@")
            failureReasonValue.append(overrideVariant).append("@")
        }

        if (!forceCloseRuntime.itSwitch) {
            Logger.d("Feature:", "forceCloseV1: IT switch disabled")
            eligibility = false
            failureReason.append("ad_switch").append("@")
            failureReasonValue.append(forceCloseRuntime.itSwitch).append("@")
        }

        if (!FeatureUtil.isUserPayerFlagEligible(forceCloseRuntime.itPayerFlag)) {
            Logger.d("Feature:", "forceCloseV1: IT payer flag" + forceCloseRuntime.itPayerFlag + ": payers excluded")
            eligibility = false
            failureReason.append("payer_flag").append("@")
            failureReasonValue.append(AdmonMediation.getInstance().applicationData.payerStatus).append("@")
        }

        // updateSessionValues looks up both time tables with the same cohort bucket index. Each
        // table must therefore be as long as the bucket list, or the lookup could go out of range.
        if (forceCloseRuntime.itCohortBucket.size != forceCloseRuntime.itForceCloseTime.size) {
            eligibility = false
            failureReason.append("feature_runtime").append("@")
            failureReasonValue.append(forceCloseRuntime.itCohortBucket.size.toString() + "_" + forceCloseRuntime.itForceCloseTime.size).append("@")
        }

        if (forceCloseRuntime.itCohortBucket.size != forceCloseRuntime.forceCloseRvInItTime.size) {
            eligibility = false
            failureReason.append("feature_runtime").append("@")
            failureReasonValue.append(forceCloseRuntime.itCohortBucket.size.toString() + "_" + forceCloseRuntime.forceCloseRvInItTime.size).append("@")
        }

        FeatureHealth.checkEligibility("ForceCloseIT", eligibility, failureReason.toString(), failureReasonValue.toString())

        if (!eligibility) {
            Logger.d("Feature:", "ForceCloseV1: IT: feature disabled for user")
            return
        }

        isItFeatureEnabled = true
        Logger.d("Feature:", "ForceClose: interstitial: feature enabled")
    }

    private fun updateMidItEligibility() {
        var eligibility = true
        val failureReason = StringBuilder()
        val failureReasonValue = StringBuilder()

        // Mid puzzle ads use a different override experiment key and log less, but the checks and
        // reason strings follow the interstitial pattern.
        val overrideVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_mid_puzzle_it")
        if (overrideVariant != 0) {
            Logger.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligibility = false
            failureReason.append("feature_override").append("@")
            failureReasonValue.append(overrideVariant).append("@")
        }

        if (!forceCloseRuntime.midItSwitch) {
            eligibility = false
            failureReason.append("ad_switch").append("@")
            failureReasonValue.append(forceCloseRuntime.midItSwitch).append("@")
        }

        if (!FeatureUtil.isUserPayerFlagEligible(forceCloseRuntime.midItPayerFlag)) {
            eligibility = false
            failureReason.append("payer_flag").append("@")
            failureReasonValue.append(AdmonMediation.getInstance().applicationData.payerStatus).append("@")
        }

        if (forceCloseRuntime.midItCohortBucket.size != forceCloseRuntime.midItForceCloseTime.size) {
            eligibility = false
            failureReason.append("feature_runtime").append("@")
            failureReasonValue.append(forceCloseRuntime.midItCohortBucket.size.toString() + "_" + forceCloseRuntime.midItForceCloseTime.size).append("@")
        }

        if (forceCloseRuntime.midItCohortBucket.size != forceCloseRuntime.forceCloseRvInMidItTime.size) {
            eligibility = false
            failureReason.append("feature_runtime").append("@")
            failureReasonValue.append(forceCloseRuntime.midItCohortBucket.size.toString() + "_" + forceCloseRuntime.forceCloseRvInMidItTime.size).append("@")
        }

        FeatureHealth.checkEligibility("ForceCloseMP", eligibility, failureReason.toString(), failureReasonValue.toString())

        if (!eligibility) {
            return
        }

        isMidItFeatureEnabled = true
        Logger.d("Feature:", "ForceClose: midPuzzleAds: feature enabled")
    }

    /**
     * Rewarded ads need only one time table, because no rv-in variant applies to the rewarded
     * placement.
     */
    private fun updateRvEligibility() {
        var eligibility = true
        val failureReason = StringBuilder()
        val failureReasonValue = StringBuilder()

        val overrideVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_w2e_force_close_x_button")
        if (overrideVariant != 0) {
            Logger.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligibility = false
            failureReason.append("feature_override").append("@")
            failureReasonValue.append(overrideVariant).append("@")
        }

        if (!forceCloseRuntime.rvSwitch) {
            Logger.d("Feature:", "forceCloseV1: RV switch disabled")
            eligibility = false
            failureReason.append("ad_switch").append("@")
            failureReasonValue.append(forceCloseRuntime.rvSwitch).append("@")
        }

        if (!FeatureUtil.isUserPayerFlagEligible(forceCloseRuntime.rvPayerFlag)) {
            Logger.d("Feature:", "forceCloseV1: RV payer flag" + forceCloseRuntime.rvPayerFlag + ": payers excluded")
            eligibility = false
            failureReason.append("payer_flag").append("@")
            failureReasonValue.append(AdmonMediation.getInstance().applicationData.payerStatus).append("@")
        }

        if (forceCloseRuntime.rvCohortBucket.size != forceCloseRuntime.rvForceCloseTime.size) {
            eligibility = false
            failureReason.append("feature_runtime").append("@")
            failureReasonValue.append(forceCloseRuntime.rvCohortBucket.size.toString() + "_" + forceCloseRuntime.rvForceCloseTime.size).append("@")
        }

        FeatureHealth.checkEligibility("ForceCloseRV", eligibility, failureReason.toString(), failureReasonValue.toString())
        if (!eligibility) {
            Logger.d("Feature:", "ForceCloseV1: RV: feature disabled for user")
            return
        }

        isRvFeatureEnabled = true
        Logger.d("Feature:", "ForceClose: video: feature enabled")
    }

    /**
     * Gets the user's cohort bucket index from FeatureUtil and returns the time at that position.
     * With times [30, 20, 15] and an index of 1, the result is 20. The eligibility checks have
     * already made sure the two lists have the same length.
     */
    private fun updateForceCloseTime(cohortBucket: List<Int>, rcForCloseTime: List<Int>): Int {
        val index = FeatureUtil.getCohortBucketIndex(cohortBucket)
        return rcForCloseTime[index]
    }

    /**
     * Only enabled types receive times; the fields of other types keep their earlier values.
     */
    private fun updateSessionValues() {
        if (isItFeatureEnabled) {
            itForceCloseTime = updateForceCloseTime(forceCloseRuntime.itCohortBucket, forceCloseRuntime.itForceCloseTime)
            rvInItForceCloseTime = updateForceCloseTime(forceCloseRuntime.itCohortBucket, forceCloseRuntime.forceCloseRvInItTime)
        }
        if (isRvFeatureEnabled) {
            rvForceCloseTime = updateForceCloseTime(forceCloseRuntime.rvCohortBucket, forceCloseRuntime.rvForceCloseTime)
        }
        if (isMidItFeatureEnabled) {
            midItForceCloseTime = updateForceCloseTime(forceCloseRuntime.midItCohortBucket, forceCloseRuntime.midItForceCloseTime)
            rvInMidItForceCloseTime = updateForceCloseTime(forceCloseRuntime.midItCohortBucket, forceCloseRuntime.forceCloseRvInMidItTime)
        }
    }

    override suspend fun initialize() {
        Logger.d("Feature:", "ForceClose: initialize")

        // When no ad type's config loaded, the eligibility checks, session values and network
        // config are all skipped, so every type stays disabled.
        if (!loadRuntime()) return

        // update Eligibility state
        updateEligibility()

        // Update sessionValues
        updateSessionValues()
        forceCloseConfig.initialize()
    }

    /**
     * Exposes the runtime flag that onAdDisplayed also uses to decide whether a rewarded ad in the
     * mid puzzle placement may be force closed.
     */
    val rvShownAsMidPuzzleFlag: Boolean
        get() = forceCloseRuntime.showRvAsMidPuzzleAd

    override fun loadRuntime(): Boolean {

        // Each ad type has two candidate configs, and both must be valid strings. The experiment
        // variant then picks set1 for variant 1 and set2 for variant 2. Any other variant yields
        // an empty string, which is still passed to the loader.
        var itResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_inter_set1")
        val itPoolResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_inter_set2")
        var rvResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_w2e_set1")
        val rvPoolResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_w2e_set2")
        var midPuzzleResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_inter_mid_set1")
        val midPuzzlePoolResponse = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_force_close_inter_mid_set2")


        // Read once and used for both the interstitial choice and the mid puzzle choice.
        val experimentIdIT = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion,"admon_inter_force_close")

        if (MediationUtil.isValidString(itResponse) && MediationUtil.isValidString(itPoolResponse)) {
            itResponse = when (experimentIdIT) {
                1 -> itResponse
                2 -> itPoolResponse
                else -> ""
            }
            itRuntimeStatus = forceCloseRuntime.loadItRuntime(itResponse)
        } else {
            itResponse = ""
        }

        if (MediationUtil.isValidString(rvResponse) && MediationUtil.isValidString(rvPoolResponse)) {
            val experimentIdRv = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion,"admon_w2e_force_close")

            rvResponse = when (experimentIdRv) {
                1 -> rvResponse
                2 -> rvPoolResponse
                else -> ""
            }
            rvRuntimeStatus = forceCloseRuntime.loadRvRuntime(rvResponse)
        } else {
            rvResponse = ""
        }

        if (MediationUtil.isValidString(midPuzzleResponse) && MediationUtil.isValidString(midPuzzlePoolResponse)) {
            midPuzzleResponse = when (experimentIdIT) {
                1 -> midPuzzleResponse
                2 -> midPuzzlePoolResponse
                else -> ""
            }
            midItRuntimeStatus = forceCloseRuntime.loadMidItRuntime(midPuzzleResponse)
        } else {
            midPuzzleResponse = ""
        }

        // Health is reported as passing when any of the three types loaded. The three chosen
        // responses are joined by '&&'.
        FeatureHealth.checkRuntime("ForceClose", itRuntimeStatus || rvRuntimeStatus || midItRuntimeStatus, "$itResponse&&$rvResponse&&$midPuzzleResponse", forceCloseRuntime.toString())

        return itRuntimeStatus || rvRuntimeStatus || midItRuntimeStatus
    }

    /**
     * Clicks are ignored until some ad type is enabled. Once the flag is set, it blocks every
     * close attempt for this ad.
     */
    fun onAdClicked() {
        if (!isFeatureStarted()) return
        isAdClicked = true
    }

    /**
     * Cancels any timer still running and clears the click, grant and time flags, so the next ad
     * starts fresh. didForceCloseAd and the stored ad unit are left for onAdHidden to clear.
     */
    fun onAppResume() {
        runningAdGrantJob?.let {
            if (it.isActive) it.cancel()
        }

        runningForceCloseJob?.let {
            if (it.isActive) it.cancel()
        }

        runningAdGrantJob = null
        runningForceCloseJob = null

        isAdClicked = false
        isForceCloseTimeReached = false
        isGrantApproved = false
    }

    fun onAdHidden() {
        didForceCloseAd = false
        forceCloseAdUnit = null
    }

    /**
     * Sends an 'attempt' event for the stored ad unit. It is labeled with the placement name, the
     * current screen and the loaded network, plus a key built as adUnitId@networkPlacement@name.
     * An Exception thrown while tracking is logged instead of reaching the caller.
     */
    fun trackForceCloseAttempt() {
        try {
            val adUnit = forceCloseAdUnit
            if (adUnit == null) {
                Logger.e("Feature:", "forceClose: trackForceCloseAttempt: adUnit is null, skipping tracking")
                return
            }

            AdmonMediation.getInstance().mediation.track(
                "ad_tracking_max",
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
                "attempt",
                AdmonMediation.getInstance().applicationData.screen,
                "0",
                adUnit.loadedNetwork,
                "${adUnit.adUnitId}@${adUnit.networkPlacement}@${adUnit.name}"
            )

        } catch (e: Exception) {
            Logger.e("Feature:", "forceClose: trackForceCloseAttempt: exception occurred: $e")
        }
    }

    /**
     * Network names are lowercased and sanitized before they are matched against the platform's
     * hardcoded off lists. The per-type config lists, by contrast, are matched against the name as
     * given. A placement qualifies when its type is enabled and either its runtime networks value
     * equals 'all' (ignoring case) or the network is listed. The inactivity placement always
     * qualifies once it passes the off lists; any other placement never does.
     */
    private fun shouldCloseAd(gamePlacement: Int, loadedNetwork: String): Boolean {
        // IOS  - networks hardcoded off for force close
        if (MediationUtil.isIOS()){
            if (MediationConstants.FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF.contains(MediationUtil.sanitizeData(loadedNetwork.lowercase()))){
                Logger.d("Feature:", "ForceClose: networks is hardcoded off for force close $loadedNetwork" )
                return false
            }
        }
        // ANDROID  - networks hardcoded off for force close
        if (MediationUtil.isAndroid()){
            if (MediationConstants.FORCE_CLOSE_ANDROID_NETWORKS_HARDCODED_OFF.contains(MediationUtil.sanitizeData(loadedNetwork.lowercase()))){
                Logger.d("Feature:", "ForceClose: networks is hardcoded off for force close $loadedNetwork" )
                return false
            }
        }

        when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                if (isMidItFeatureEnabled ) {
                    if ((forceCloseRuntime.midItEnabledNetworks.equals("all", ignoreCase = true)) || forceCloseConfig.midItEnabledNetworkFromJson.contains(loadedNetwork)) {
                        return true
                    }
                }
            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                if (isRvFeatureEnabled) {
                    if ((forceCloseRuntime.rvEnabledNetworks.equals("all", ignoreCase = true)) || forceCloseConfig.rvEnabledNetworkFromJson.contains(loadedNetwork)) {
                        return true
                    }
                }
            }

            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                if (isItFeatureEnabled ) {
                    if (forceCloseRuntime.itEnabledNetworks.equals("all", ignoreCase = true) || forceCloseConfig.itEnabledNetworkFromJson.contains(loadedNetwork)) {
                        return true
                    }
                }
            }

            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                return true;
            }
        }
        return false
    }

    /**
     * Maps the placement to its close delay in seconds. For mid puzzle, a rewarded ad uses
     * rvInMidItForceCloseTime unless that is -1. With rvInMidIt 8 and midIt 12, a rewarded ad gets
     * 8 and an interstitial gets 12. The inactivity placement asks the ads-on-inactivity feature,
     * and unknown placements return -1.
     */
    private fun forceCloseTimeBasedOnPlacement (
        mediationAdType: Int, gamePlacement: Int, isRvShownAsIt: Boolean, isRvShownAsMidInternalAd: Boolean, isAdsOnInactivity: Boolean
    ): Int {

        when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
               return if (isRvShownAsMidInternalAd && rvInMidItForceCloseTime != -1){
                    rvInMidItForceCloseTime
                } else {
                    midItForceCloseTime
                }

            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                return rvForceCloseTime
            }

            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
               return if (isRvShownAsIt) {
                    rvInItForceCloseTime
                } else {
                    itForceCloseTime
                }
            }

            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
               return AdmonMediation.getInstance().featureController.adsOnInactivity.getForceCloseTime(mediationAdType)
            }

            else -> return -1
        }

    }

    fun onAdDisplayed(placementType: Int, networkName: String, mediationAdType: Int, adUnit: AdUnit? = null) {
        // Cleared first, so the previous ad's delay is never reported when this ad returns early.
        forceCloseTime = -1
        // IOS  - networks hardcoded off for force close
        if (MediationUtil.isIOS()){
            // Only the iOS off list is checked before the ad unit is stored; the Android list is
            // first checked later, in shouldCloseAd.
            if (MediationConstants.FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF.contains(MediationUtil.sanitizeData(networkName.lowercase()))){
                Logger.d("Feature:", "ForceClose: networks is hardcoded off for force close $networkName" )
                return
            }
        }

        forceCloseAdUnit = adUnit

        // These flags pair the ad's format with the placement it fills: rewarded in the rewarded
        // placement, rewarded filling the interstitial placement, and rewarded filling the mid
        // puzzle placement.
        val isRewardInInterstitial = mediationAdType == MediationConstants.AD_TYPE_REWARDED && placementType == MediationConstants.AD_GAME_PLACEMENT_REWARDED
        val isRewardAsIntersitial = mediationAdType == MediationConstants.AD_TYPE_REWARDED && placementType == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL
        val isRewardAsMidPuzzle = mediationAdType == MediationConstants.AD_TYPE_REWARDED && placementType == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE
        val isAdsOnInactivity = placementType == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY

        // NOTE - if current ad is RV shown in IT, and forceCloseRVInIT flag is set to true then closing the ad
        // NOTE - if current ad is RV shown in mid puzzle, and showRvAsMidPuzzleAd flag is set to true then closing the ad
        if (((isRewardAsIntersitial) && !forceCloseRuntime.forceCloseRvInIt)
            || (isRewardAsMidPuzzle && !forceCloseRuntime.showRvAsMidPuzzleAd)){
            return
        }

        if (shouldCloseAd(placementType, networkName))  {
            // The label only feeds the log line below, so every non-interstitial placement is
            // logged as RV.
            val screen = if (placementType == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) "IT" else "RV"
            Logger.d("Feature:", "ForceClose: Ad eligible for force close")
            Logger.d("Feature:", "ForceCloseV1:$screen ad display started")
            timeStampAfterAdStarted = MediationUtil.getCurrentTimestamp()
            // Grant after 15 seconds
            if (isRewardInInterstitial) {
                // For a rewarded ad in the rewarded placement, the grant comes from this 15000 ms
                // timer or from onUserRewarded, whichever comes first. Other ads are granted at
                // once, so only the close timer gates them. If scheduling fails, the error is
                // logged and the grant then depends on onUserRewarded.
                runningAdGrantJob = ExecutorUtil.scheduleTask({
                    isGrantApproved = true
                    closeCurrentAd()

                }, 15000L) { e ->
                    Logger.e("Feature:", "Could not schedule grant approved from force close", e)
                }
            } else {
                isGrantApproved = true
            }


            // The rewarded-as-interstitial and rewarded-as-mid-puzzle flags select the rvIn
            // variants of the delay.
            forceCloseTime = forceCloseTimeBasedOnPlacement(mediationAdType, placementType, isRewardAsIntersitial, isRewardAsMidPuzzle, isAdsOnInactivity)

            // A value of -1 means this placement has no delay, so no close timer is armed.
            if (forceCloseTime == -1) {
                Logger.d("Feature:", "ForceClose this gamePlacement is not eligible for ForceClose")
                return
            }

            Logger.d("Feature:", "ForceClose: closing ad in $forceCloseTime seconds")

            // The delay is in seconds, so 12 becomes 12000 ms. When the timer fires, it marks the
            // time as reached and tries to close. If the grant is still pending, the later grant
            // timer or reward performs the close instead.
            runningForceCloseJob = ExecutorUtil.scheduleTask({
                isForceCloseTimeReached = true
                closeCurrentAd()

            }, forceCloseTime * 1000L) { e ->
                Logger.e("Feature:", "Could not schedule force close of ad", e)
            }
        }
    }

    /**
     * Closes only when the ad was not clicked, the app is reported paused (on Android), and both
     * the grant and time flags are set. Example: a rewarded ad with a 10 second delay sets the
     * time flag at 10 s but has no grant yet, so nothing happens; at 15 s the grant timer sets the
     * grant and the ad closes. After closing, both flags are cleared so a second caller cannot
     * close again.
     */
    private fun closeCurrentAd() {
        Logger.d("Feature:", "ForceClose: closing current ad isAdClicked - $isAdClicked isAppPause - ${AdmonMediation.getInstance().applicationData.appPause} grantApproved - $isGrantApproved onForceCloseTimeReached - $isForceCloseTimeReached")

        if(isAdClicked) return

        if(MediationUtil.isAndroid() && !AdmonMediation.getInstance().applicationData.appPause) return

        if (!isGrantApproved || !isForceCloseTimeReached) return

        Logger.d("Feature:", "ForceClose: ad force closed at ${MediationUtil.getCurrentTimestamp() - timeStampAfterAdStarted}s")
        AdmonMediation.getInstance().featureController.featurePlatform.forceCloseAd()
        didForceCloseAd = true
        isGrantApproved = false
        isForceCloseTimeReached = false
    }

    /**
     * Returns early only when the app is not paused and no type is enabled. Otherwise the reward
     * counts as the grant and a close is attempted, which still needs the time flag.
     */
    fun onUserRewarded() {
        if(!(AdmonMediation.getInstance().applicationData.appPause) && !isFeatureStarted()) return
        isGrantApproved = true
        closeCurrentAd()
    }

    /**
     * Only types whose config loaded are checked. Because nothing here clears the enable flags,
     * running this again can only enable more types, never fewer.
     */
    override suspend fun updateEligibility() {
        Logger.d("Feature:", "ForceClose: updateEligibility")

        if(itRuntimeStatus) {
            updateItEligibility()
        }
        if(rvRuntimeStatus) {
            updateRvEligibility()
        }
        if(midItRuntimeStatus) {
            updateMidItEligibility()
        }
    }
}
