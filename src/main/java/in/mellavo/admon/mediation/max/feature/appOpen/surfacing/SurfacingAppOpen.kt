/*
 * Decides whether an app-open ad may surface when the app comes back to the foreground, and
 * records tracking events about that decision. initialize must run first: it skips no-ads users,
 * loads a runtime config chosen by experiment variant, and runs updateEligibility, which is the
 * only place that sets isFeatureEnabled to true. Until that happens, appResume and canShowAppOpen
 * do nothing and canShowAppOpen returns false. Two gaps pace the ads between shows:
 * frequencyGapCount counts down on each enabled resume, and a puzzle gap stored in mediationData
 * counts down on each puzzle clear. handleAppOpenAdShown re-arms both gaps. A sampled tracking
 * flag kept in mediationData decides whether minimize and resume events are sent.
 */
package `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.TrackConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class SurfacingAppOpen: FeatureInterface {

    /**
     * Starts false and is set true only by updateEligibility; canShowAppOpen sets it false again
     * when the payer or no-ads check fails, which turns the feature off for the rest of the
     * session.
     */
    private var isFeatureEnabled: Boolean = false
    private val surfacingAppOpenRuntime: SurfacingAppOpenRuntime = SurfacingAppOpenRuntime()

    /**
     * These three values are the result of a single canShowAppOpen call, and that call resets them
     * on entry; the reason and value pair holds the highest-priority failure seen during the call.
     */
    private var shouldShowAppOpenAd: Boolean = false
    private var doNotShowReason: String = ""

    private var doNotShowReasonValue: String = ""

    /**
     * handleAppOpenAdShown sets this to frequencyGap + 1, and each enabled resume decrements it;
     * with frequencyGap 2 it starts at 3, so it takes three decrements before the frequency check
     * stops failing. It can go below zero, which has no effect because the check only tests > 0.
     */
    private var frequencyGapCount: Int = 0

    /**
     * Uses the screen recorded at pause, or "actual_minimize" when none was recorded, and matches
     * it by exact string equality against the runtime's enabledScreens; an empty list means no
     * screen qualifies.
     */
    private fun canShowAppOpenOnPauseScreen(): Boolean {
        var screen: String = AdmonMediation.getInstance().mediation.mediationData.getScreenAfterAppPause()
        if (screen.isEmpty()) {
            screen = "actual_minimize"
        }
        val enabledScreens = surfacingAppOpenRuntime.enabledScreens
        if (enabledScreens.isEmpty()) {
            return false
        }
        for (tmpScreen in enabledScreens) {
            if (tmpScreen == screen) {
                return true
            }
        }
        return false
    }

    /**
     * Marks the current trigger as failed and keeps at most one reason for it. The stored reason
     * is replaced unless it has a priority and the new reason has none or a larger number; when
     * both priorities are equal, the later reason wins. A stored reason that has no map entry is
     * always replaced.
     */
    private fun updateNoShowEligibilityReason(currDoNotShowReason: String, currReasonValue: String) {
        try {
            // The flag is cleared before the lookup so the trigger still counts as failed even if
            // the priority lookup throws.
            shouldShowAppOpenAd = false
            val priorityMap = TrackConstants.AD_APP_OPEN_TRACKING_PRIORITY
            val currPriority: Int? = priorityMap[currDoNotShowReason]
            val oldPriority: Int? = priorityMap[doNotShowReason]
            // keep the stored reason when it has a higher priority (lower value) than the new one
            if (oldPriority != null && (currPriority == null || currPriority > oldPriority)) {
                return
            }
            doNotShowReason = currDoNotShowReason
            doNotShowReasonValue = currReasonValue
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "AppOpen: exception while calculating tracking priority",
                e
            )
        }
    }

    /**
     * Samples the tracking flag again only when none is stored (-1) or the runtime's sampling rate
     * differs from the stored fraction, so the draw stays fixed across launches while the rate is
     * unchanged.
     */
    private fun updateTrackingFlags() {
        val trackingFraction = surfacingAppOpenRuntime.trackingSamplingRate
        if (AdmonMediation.getInstance().mediation.mediationData.getAppOpenTrackingFlag() != -1 && trackingFraction == AdmonMediation.getInstance().mediation.mediationData.getAppOpenTrackingFraction()) {
            return
        }
        AdmonMediation.getInstance().mediation
            .mediationData.setAppOpenTrackingFraction(trackingFraction)
        var trackingFlag = false
        // The draw is one of the 101 values 0.00, 0.01 through 1.00; with a fraction of 0.25 the
        // 26 draws up to 0.25 set the flag to 1, a fraction of 0 always gives 0, and a fraction of
        // 1 or more always gives 1.
        val randomFraction = (0..100).random().toDouble() / 100.0
        if (trackingFraction > 0 && randomFraction <= trackingFraction) {
            trackingFlag = true
        }
        Logger.d(
            "Mediation: Max: Feature:",
            "AppOpen: updateEligibilityForTracking: updated flag - $trackingFlag"
        )
        AdmonMediation.getInstance().mediation.mediationData
            .setAppOpenTrackingFlag(if (trackingFlag) 1 else 0)
    }

    /**
     * Sends the minimize event whenever the stored tracking flag is 1, without checking
     * isFeatureEnabled, and uses the same "actual_minimize" fallback for the screen.
     */
    fun appPause() {
        if (AdmonMediation.getInstance().mediation.mediationData
                .getAppOpenTrackingFlag() == 1
        ) {
            var screen: String = AdmonMediation.getInstance().mediation.mediationData
                .getScreenAfterAppPause()
            if (screen.isEmpty()) {
                screen = "actual_minimize"
            }
            AdmonMediation.getInstance().mediation.trackAd(
                "app_open", "app_minimize",
                screen, "", "", ""
            )
        }
    }

    /**
     * The resume is counted only when the feature is enabled. Each counted resume lowers the
     * frequency gap, adds to the day's soft launches (which the min_session check adds in), and,
     * if tracking is sampled in, sends the time elapsed since appPauseTime as a string.
     */
    fun appResume() {
        if (isFeatureEnabled) {
            frequencyGapCount -= 1
            AdmonMediation.getInstance().applicationData.incrementTotalSoftLaunchInADay()
            if (AdmonMediation.getInstance().mediation.mediationData
                    .getAppOpenTrackingFlag() == 1
            ) {
                var screen: String = AdmonMediation.getInstance().mediation.mediationData
                    .getScreenAfterAppPause()
                if (screen.isEmpty()) {
                    screen = "actual_minimize"
                }
                AdmonMediation.getInstance().mediation.trackAd(
                    "app_open",
                    "app_resume", screen,
                    "" + (MediationUtil.getCurrentTimestamp() - AdmonMediation.getInstance()
                        .applicationData.appPauseTime),
                    "", ""
                )
            }
        }
    }

    /**
     * After the outer guard, every check reports through updateNoShowEligibilityReason instead of
     * returning early. All checks therefore run, and one fail event carries the highest-priority
     * reason. If the outer guard fails (feature off, screen not enabled, an interstitial, rewarded
     * or app-open view showing, or the ad break screen visible), the method returns false without
     * sending any event.
     */
    fun canShowAppOpen(): Boolean {
        shouldShowAppOpenAd = true
        doNotShowReason = ""
        doNotShowReasonValue = ""
        val interstitialViewShowing =
            AdmonMediation.getInstance().applicationData.interstitialView
        val rvideoViewShowing =
            AdmonMediation.getInstance().applicationData.rewardedVideoView
        val appOpenShowing = AdmonMediation.getInstance().applicationData.appOpenView
        val adClipShowing = interstitialViewShowing || rvideoViewShowing || appOpenShowing
        if (isFeatureEnabled && canShowAppOpenOnPauseScreen() && !adClipShowing
            && !AdmonMediation.getInstance().mediation.isAdBreakScreenVisibleForSta()
        ) {
            val isValidTier = FeatureUtil.isUserPayerFlagEligible(surfacingAppOpenRuntime.payerFlag)
            val isUserNoAds = AdmonMediation.getInstance().featureController
                .historicalClient.userNoAdsStatus
            // This failure is not tracked; it turns the feature off so later calls fail at the
            // outer guard until updateEligibility sets it true again.
            if (!isValidTier || isUserNoAds) {
                isFeatureEnabled = false
                return false
            }

            //check for app open trigger puzzle gap
            if (AdmonMediation.getInstance().mediation.mediationData
                    .getAppOpenPuzzleGap() > 0
            ) {
                updateNoShowEligibilityReason(
                    "puzzle_gap", "" +
                            AdmonMediation.getInstance().mediation
                                .mediationData.getAppOpenPuzzleGap()
                )
            }
            // The code expects timeLastAds to hold at least two entries: index 0 is the "it" cool
            // down and index 1 is the "w2e" cool down, both compared against the time since the
            // matching close timestamp.
            val itAdCoolDownTime: Int = surfacingAppOpenRuntime.timeLastAds.get(0).toInt()
            val w2eAdCoolDownTime: Int = surfacingAppOpenRuntime.timeLastAds.get(1).toInt()
            val currTimestamp = MediationUtil.getCurrentTimestamp()
            val lastW2eCloseTimestamp =
                AdmonMediation.getInstance().applicationData.lastRewardedVideoCloseTime
            val lastItCloseTimestamp =
                AdmonMediation.getInstance().applicationData.lastInterstitialCloseTime
            // The remaining cool down is the cool down minus the time since the close, floored at
            // 0; with a cool down of 30 and a close 10 ago it is 20, and with a close 40 ago it is
            // 0.
            val itcoolDownDiffTS =
                if (itAdCoolDownTime - (currTimestamp - lastItCloseTimestamp) > 0) itAdCoolDownTime - (currTimestamp - lastItCloseTimestamp) else 0L
            val w2ecoolDownDiffTS =
                if (w2eAdCoolDownTime - (currTimestamp - lastW2eCloseTimestamp) > 0) w2eAdCoolDownTime - (currTimestamp - lastW2eCloseTimestamp) else 0L
            if (itcoolDownDiffTS > 0) {
                updateNoShowEligibilityReason(
                    "it_ad_cooldown",
                    itcoolDownDiffTS.toString()
                )
            }
            // only the longest remaining cool down is reported
            if (w2ecoolDownDiffTS > itcoolDownDiffTS) {
                updateNoShowEligibilityReason(
                    "w2e_ad_cooldown",
                    w2ecoolDownDiffTS.toString()
                )
            }

            //check cool down timer since app pause time
            val appPauseTime = AdmonMediation.getInstance().applicationData.appPauseTime
            val launchCoolDownTime = surfacingAppOpenRuntime.launchCoolDownTime
            val launchCoolDownDiffTS =
                if (launchCoolDownTime - (currTimestamp - appPauseTime) > 0) launchCoolDownTime - (currTimestamp - appPauseTime) else 0L
            // A smaller positive launch cool down is skipped here without losing the failure,
            // because a larger ad cool down has already failed the trigger.
            if (launchCoolDownDiffTS > maxOf(itcoolDownDiffTS, w2ecoolDownDiffTS)) {
                updateNoShowEligibilityReason(
                    "launch_cooldown_time",
                    launchCoolDownDiffTS.toString()
                )
            }

            // check min session in the day for the user
            val sessionNum: Int =
                AdmonMediation.getInstance().applicationData.sessionNumOfTheDay
            // Adds daily sessions and soft launches; the check fails when the total is at or below
            // minSessionDay, so session 2 plus 1 resume gives 3, which fails when minSessionDay is
            // 3.
            val noOfLaunchSessions =
                sessionNum + AdmonMediation.getInstance().applicationData
                    .totalSoftLaunchInADay
            if (noOfLaunchSessions <= surfacingAppOpenRuntime.minSessionDay) {
                updateNoShowEligibilityReason(
                    "min_session",
                    noOfLaunchSessions.toString()
                )
            }

            // check frequency
            if (frequencyGapCount > 0) {
                updateNoShowEligibilityReason(
                    "frequency_gap",
                    "" + frequencyGapCount
                )
            }

            // return based on ad can show criteria
            if (!shouldShowAppOpenAd) {
                // The trigger event's screen field is the screen string with "@app_open" appended;
                // its last two fields carry the reason and value kept by
                // updateNoShowEligibilityReason.
                AdmonMediation.getInstance().mediation.trackAd(
                    "app_open", "app_open_trigger",
                    listOf(
                        BaseViewHelper.getScreen2(AdmonMediation.Companion), "@app_open"
                    ).joinToString(""), "fail",
                    doNotShowReason, doNotShowReasonValue
                )
                return false
            }
            AdmonMediation.getInstance().mediation.trackAd(
                "app_open", "app_open_trigger",
                listOf(
                    BaseViewHelper.getScreen2(AdmonMediation.Companion), "@app_open"
                ).joinToString(""), "success",
                "", ""
            )
            return true
        }
        return false
    }

    fun canShowITOrVIAsAppOpen(): Boolean {
        // True only when the runtime value is exactly 1; any other value, including 0 or an unset
        // value, means off.
        return surfacingAppOpenRuntime.appOpenBackfillSwitch == 1
    }

    fun getAppOpenITCompareSwitch(): Boolean {
        return surfacingAppOpenRuntime.itCompareSwitch == 1
    }

    fun getAppOpenITMultiplier(): Double {
        return surfacingAppOpenRuntime.itCompareMultiplier
    }

    fun handleAppOpenAdShown() {
        // Re-arms both pacing gaps after a show. The puzzle gap lives in mediationData, and
        // onPuzzleClear decrements it; canShowAppOpen fails with "puzzle_gap" while that gap stays
        // above 0.
        frequencyGapCount = surfacingAppOpenRuntime.frequencyGap + 1
        AdmonMediation.getInstance().mediation.mediationData
            .setAppOpenPuzzleGap(surfacingAppOpenRuntime.puzzleGap)
    }

    /**
     * The order matters: the runtime must load before updateEligibility reads its thresholds. The
     * soft-launch counter is reset on the day's first session before the tracking flag is sampled.
     * If the user has no-ads status or the runtime fails to load, the method returns early and the
     * feature stays disabled.
     */
    override suspend  fun initialize()  {
        val isUserNoAds = AdmonMediation.getInstance().featureController
            .historicalClient.userNoAdsStatus
        if (isUserNoAds) {
            return
        }
        val isSRTLoaded = loadRuntime()
        if (!isSRTLoaded) {
            return
        }
        updateEligibility()
        if (isFeatureEnabled) {
            if (AdmonMediation.getInstance().applicationData
                    .firstSessionOfTheDay
            ) {
                AdmonMediation.getInstance().applicationData
                    .totalSoftLaunchInADay = 0
            }
            updateTrackingFlags()
        }
    }

    fun isAppOpenAdsEligibleInTheSession(): Boolean {
        return isFeatureEnabled
    }

    /**
     * The experiment variant picks runtimeVar1 (variant 1) or runtimeVar2 (variant 2), and that
     * string must pass isValidString. Any other variant leaves isLoaded false, and so does an
     * invalid string. Runtime health is reported either way, and an exception is logged and
     * returns false.
     */
    override fun loadRuntime(): Boolean {
        try {
            val runtimeVar1 =
                AdmonMediation.getInstance().admonConfig.getRuntime("admon_appopen_var1")
            val runtimeVar2 =
                AdmonMediation.getInstance().admonConfig.getRuntime("admon_appopen_var2")
            val expId =
                AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_appopen")
            var isLoaded = false
            var runtime: String = ""
            if (expId == 1 && MediationUtil.isValidString(runtimeVar1)) {
                isLoaded = surfacingAppOpenRuntime.loadRuntime(runtimeVar1)
                runtime = runtimeVar1
            } else if (expId == 2 && MediationUtil.isValidString(runtimeVar2)) {
                isLoaded = surfacingAppOpenRuntime.loadRuntime(runtimeVar2)
                runtime = runtimeVar2
            }
            FeatureHealth.checkRuntime(
                "AppOpen",
                isLoaded,
                runtime,
                surfacingAppOpenRuntime.toString()
            )
            return isLoaded
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "AppOpen: Could not get runtime or experiment for app open ads",
                e
            )
        }
        return false
    }

    fun onPuzzleClear() {
        AdmonMediation.getInstance().mediation.mediationData.decAppOpenPuzzleGap()
    }

    /**
     * Runs all four checks even after one fails, appending each failing name and value with an "@"
     * terminator, for example "launch_switch@puzzle_num@" with "0@3@". It only ever sets the field
     * to true, never to false.
     */
    override suspend fun updateEligibility()  {
        Logger.d("Mediation: Max: Feature:", "AppOpen: updateEligibility")
        var failureReason = StringBuilder()
        var failureReasonValue = StringBuilder()
        var isFeatureEnabled = true
        if ((surfacingAppOpenRuntime.launchSwitch != 1)) {
            failureReason!!.append("launch_switch" + "@")
            failureReasonValue!!.append(surfacingAppOpenRuntime.launchSwitch)
                .append("@")
            isFeatureEnabled = false
        }
        if (!FeatureUtil.isUserCalendarDayEligible(surfacingAppOpenRuntime.minCohort)) {
            failureReason!!.append("calendar_day" + "@")
            failureReasonValue!!.append(AdmonMediation.getInstance().applicationData
                .calendarDay).append("@")
            isFeatureEnabled = false
        }
        if (!FeatureUtil.isUserPayerFlagEligible(surfacingAppOpenRuntime.payerFlag)) {
            failureReason!!.append("payer_flag" + "@")
            failureReasonValue!!.append(AdmonMediation.getInstance().applicationData
                .payerStatus).append("@")
            isFeatureEnabled = false
        }
        if (!FeatureUtil.isUserPuzzleNumEligible(surfacingAppOpenRuntime.minPuzzle)) {
            failureReason!!.append("puzzle_num" + "@")
            failureReasonValue!!.append(AdmonMediation.getInstance().applicationData.puzzle)
                .append("@")
            isFeatureEnabled = false
        }
        FeatureHealth.checkEligibility(
            "AppOpen",
            isFeatureEnabled,
            failureReason.toString(),
            failureReasonValue.toString()
        )
        if (isFeatureEnabled) {
            Logger.d("Mediation: Max: Feature:", "AppOpen: feature enabled")
            this.isFeatureEnabled = true
        }
    }

}
