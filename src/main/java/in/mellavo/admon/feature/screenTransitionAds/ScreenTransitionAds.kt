/*
 * Decides when to show a full-screen ad on a screen change and when to hold it back. initialize
 * loads a runtime config chosen by experiment variant, then updateEligibility checks calendar-day
 * and puzzle-number rules and restores persisted counters. Each onScreenChange call counts the
 * transition, may schedule a show, carries that schedule across an expected popup, and runs
 * checkTriggerConditions before asking mediation to show. onAdDisplayed, onPuzzleClear and
 * saveData keep the transition, per-puzzle and puzzle-gap counters that those checks read. Only
 * puzzleGap and numAdsSeenOnAPuzzle are persisted; the transition counter and the schedule live in
 * memory.
 */
package `in`.mellavo.admon.feature.screenTransitionAds

import app.storage.KeyValueStorage

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

class  ScreenTransitionAds : FeatureInterface {

    /**
     * Assigned only by loadRuntime, and not at all for variant 0. Every getter below except
     * getRuntime reads it directly, so calling them before a successful loadRuntime throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screenTransitionAdsRuntime: ScreenTransitionAdsRuntime
    /**
     * Set true only by updateEligibility. It is cleared by resetFeatureEligibility and by a failed
     * calendar or no-ads check in checkTriggerConditions. Most public hooks return early while it
     * is false.
     */
    var featureEligibility = false
        private set
    /**
     * Assigned only once updateEligibility finds the feature eligible. The !! uses in
     * checkAndLoadFeatureData and saveData depend on that, and saveData is guarded by
     * featureEligibility.
     */
    private var settings: KeyValueStorage? = null


    /**
     * Number of whitelisted puzzle clears still needed before ads may resume after a puzzle that
     * had one. With runtime puzzleGap 2, an ad sets it to 3 while ads seen is 1. The first clear
     * gives gap 2 with seen 0, which blocks. Two more clears bring it to 0, and shows are allowed
     * again.
     */
    private var puzzleGap = 0
    /**
     * Ads shown since the last whitelisted puzzle clear. It is capped by maxScreenTransitionAds
     * and also lifts the puzzle-gap block while it is above 0.
     */
    private var numAdsSeenOnAPuzzle = 0
    /**
     * Set by resetData so that checkAndLoadFeatureData does not reload stored values over the
     * counters it just zeroed.
     */
    private var dataResetForTheDay = false
    /**
     * Countdown of transitions into listed screens. It starts and resets at
     * transitionFreqThreshold, and a show is blocked while it is above 0.
     */
    private var transitionCount = 0
    /**
     * Last non-popup screen seen. Popups never update it, so returning from a popup to the same
     * screen is not counted as a transition.
     */
    private var lastScreenName = ""
    private var isShowScheduled = false
    private var isEligibleForItAds = false
    /**
     * Both fields describe the previous onScreenChange call's popupComing flag. The limit is two
     * units past MediationUtil.getCurrentTimestamp(), or -1 when no popup was expected.
     */
    private var wasExpectingPopup = false
    private var wasExpectingPopupTimeLimit: Long = -1
    private var initDone = false

    /**
     * initDone is set only after a successful runtime load, so a failed load is retried on the
     * next call. Once initialization succeeds, later calls do nothing.
     */
    override suspend fun initialize() {
        if (initDone) return

        val runtimeAvailable = loadRuntime()
        if (!runtimeAvailable) return

        updateEligibility()

        initDone = true
    }

    /**
     * Variant 0 returns false before the runtime is created. Variants 1 and 2 read their own
     * config set. Any other variant hands an empty string to loadRuntimes. FeatureHealth gets the
     * load result, the raw string and the parsed runtime in every non-control case.
     */
    override fun loadRuntime(): Boolean {
        val varToAssign = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_screen_transition_ads")
        var runtimeValue = ""

        when (varToAssign) {
            0 -> {
                Logger.d("Feature:", "sta: Feature in control, returning")
                return false
            }

            1 -> runtimeValue = AdmonMediation.getInstance().admonConfig.getRuntime("admon_sta_set1")
            2 -> runtimeValue = AdmonMediation.getInstance().admonConfig.getRuntime("admon_sta_set2")
            else -> {}
        }

        screenTransitionAdsRuntime = ScreenTransitionAdsRuntime()
        val isRuntimeLoadSuccessful = screenTransitionAdsRuntime.loadRuntimes(runtimeString = runtimeValue)
        FeatureHealth.checkRuntime(
            "ScreenTransition",
            isRuntimeLoadSuccessful,
            runtimeValue,
            screenTransitionAdsRuntime.toString()
        )
        return isRuntimeLoadSuccessful
    }

    /**
     * Null-safe way to read the runtime when loadRuntime may not have assigned it.
     */
    internal fun getRuntime(): ScreenTransitionAdsRuntime? {
        return if (this::screenTransitionAdsRuntime.isInitialized) screenTransitionAdsRuntime else null
    }

    fun getMinAdAvailableBeforeDestroy(): Int {
        return screenTransitionAdsRuntime.minAdAvailableBeforeDestroy
    }

    fun getShowCallDelayVal(): Int {
        return screenTransitionAdsRuntime.showCallDelay
    }

    /**
     * Two-element array, with multiplier1 at index 0 and multiplier2 at index 1.
     */
    fun getItCompareMultipliers(): DoubleArray {
        return doubleArrayOf(screenTransitionAdsRuntime.itCompareMultiplier1, screenTransitionAdsRuntime.itCompareMultiplier2)
    }

    /**
     * IT ads need both the feature and the IT-specific check to pass; isEligibleForItAds alone is
     * not enough.
     */
    fun getItAdsEligibility(): Boolean {
        if (!featureEligibility) return false
        return isEligibleForItAds
    }

    fun getRewardFlowSwitch(): Boolean {
        return screenTransitionAdsRuntime.rewardFlow
    }

    fun getRewardValue(): Int {
        return screenTransitionAdsRuntime.rewardValue
    }

    fun getSplashScreenSwitch(): Boolean {
        return screenTransitionAdsRuntime.splashScreenSwitch
    }

    /**
     * Uses the "IT" entry of adUnitsToShow as the input to the payer/day-diff check. A missing
     * entry means not eligible.
     */
    private fun computeItAdsEligibility(): Boolean {
        val adUnitsForIt = screenTransitionAdsRuntime.adUnitsToShow["IT"]
            ?: return false
        return FeatureUtil.isPayerEligibleDiffEligible(adUnitsForIt)
    }

    /**
     * With no-ads status set, it returns before any check and leaves featureEligibility unchanged.
     * eligibleDiff must hold at least two entries: index 0 is used for payers and index 1 for
     * non-payers, as in checkTriggerConditions.
     */
    override suspend fun updateEligibility() {
        if (AdmonMediation.getInstance().featureController.historicalClient.userNoAdsStatus) return

        val disabledReason = StringBuilder()
        val disabledVal = StringBuilder()

        // The takeIf predicate runs even when the calendar check fails, so both reasons can be
        // recorded. The result is true only if both checks pass. Example: a failed calendar check
        // plus a puzzle below minPuzzle gives reasons "calendar_day@puzzle_num@" and isEligible
        // false.
        val isEligible = FeatureUtil.isPayerEligibleDiffEligible(listOf(screenTransitionAdsRuntime.eligibleDiff[0], screenTransitionAdsRuntime.eligibleDiff[1])).let {
            if (!it) {
                disabledReason.append("calendar_day@")
                disabledVal.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
                false
            } else {
                true
            }
        }.takeIf {
            // An unknown puzzle number of -1 counts as a puzzle failure.
            if (AdmonMediation.getInstance().applicationData.puzzle != -1) {
                // The inner predicate always returns true, so this expression yields the puzzle
                // check's own result, and its ?: false branch is never taken.
                FeatureUtil.isUserPuzzleNumEligible(screenTransitionAdsRuntime.minPuzzle).takeIf {
                    if (!it) {
                        disabledReason.append("puzzle_num@")
                        disabledVal.append(AdmonMediation.getInstance().applicationData.puzzle).append("@")
                    }
                    true
                } ?: false
            } else {
                disabledReason.append("puzzle_num@")
                disabledVal.append(AdmonMediation.getInstance().applicationData.puzzle).append("@")
                false
            }
        } ?: false

        // Reported whether or not the feature passed, together with the collected reasons and
        // values.
        FeatureHealth.checkEligibility("ScreenTransition", isEligible, disabledReason.toString(), disabledVal.toString())
        if (!isEligible) return

        featureEligibility = true
        Logger.d("Feature:", "sta: Feature eligible")
        // Starting at the threshold means the first ad also needs that many counted transitions.
        transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        settings = DataBaseHelper.getInstance().primitiveSettings

        // Computed only after the feature passes. onPayerStatusUpdate recomputes it later.
        isEligibleForItAds = computeItAdsEligibility()
        checkAndLoadFeatureData()
    }

    /**
     * On the first session of the day, counters are zeroed and saved, and the stored values are
     * not reloaded. Otherwise the persisted values are restored. Any exception is logged and the
     * in-memory counters keep their current values.
     */
    private fun checkAndLoadFeatureData() {
        try {
            if (AdmonMediation.getInstance().applicationData.firstSessionOfTheDay) {
                resetData()
            }
            if (!dataResetForTheDay) {
                loadData(settings!!)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "sta: checkAndUpdateFeatureEligibility", e)
        }
    }

    /**
     * Missing keys fall back to 0.
     */
    private fun loadData(settings: KeyValueStorage) {
        puzzleGap = settings.getInt(KEY_STA_PUZZLE_GAP, 0)
        numAdsSeenOnAPuzzle = settings.getInt(KEY_STA_ADS_SEEN, 0)
        Logger.d("Feature:", "sta: load: puzzleGap " + puzzleGap)
        Logger.d("Feature:", "sta: load: numAdsSeenOnAPuzzle " + numAdsSeenOnAPuzzle)
    }

    /**
     * Writes only puzzleGap and numAdsSeenOnAPuzzle. It does nothing while the feature is
     * ineligible, so counters changed before eligibility are never written.
     */
    fun saveData() {
        if (!featureEligibility) return

        try {
            settings!!.putInt(KEY_STA_PUZZLE_GAP,puzzleGap)
            settings!!.putInt(KEY_STA_ADS_SEEN,numAdsSeenOnAPuzzle)
            Logger.d("Feature:", "sta: data saved: puzzleGap - adsSeen $puzzleGap - $numAdsSeenOnAPuzzle")
        } catch (exception: Exception) {
            Logger.e("Feature:", "sta: Could not parse save data", exception)
        }
    }

    /**
     * Its featureEligibility guard passes here because updateEligibility sets the flag before
     * calling checkAndLoadFeatureData.
     */
    private fun resetData() {
        if (!featureEligibility) return

        puzzleGap = 0
        numAdsSeenOnAPuzzle = 0
        saveData()
        dataResetForTheDay = true

        Logger.d("Feature:", "sta: resetting data on day change")
    }

    suspend fun onScreenChange(curScreen: String, isCurScreenPopup: Boolean, prevScreenName: String, popupComing: Boolean, anyFullScreenAdComing: Boolean, anyAnimationOrFtueComing: Boolean) {
        if (!featureEligibility) return

        // Counted only when entering a screen listed in eligibleScreensData that differs from the
        // last non-popup screen.
        if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(curScreen) && lastScreenName != curScreen) {
            updateTransitionCount(false)
        }

        // A show kept waiting for a promised popup is dropped if a normal screen arrives instead.
        if (!isCurScreenPopup && wasExpectingPopup && isShowScheduled) {
            Logger.d("Feature:", "sta: onScreenChange reset show schedule isCurScreenPopup - wasExpectingPopup: $isCurScreenPopup - $wasExpectingPopup")
            isShowScheduled = false
        }

        if (!isCurScreenPopup) {
            lastScreenName = curScreen
        }
        // a scheduled show is dropped once the popup wait time has passed
        else if (isShowScheduled) {
            // Within the wait time, an expected popup keeps the schedule only if it is listed in
            // popUpConsiderationVals. A popup that was not expected leaves the schedule untouched.
            if (!(wasExpectingPopup && wasExpectingPopupTimeLimit < MediationUtil.getCurrentTimestamp())) {
                if (wasExpectingPopup) {
                    if (!screenTransitionAdsRuntime.popUpConsiderationVals.contains(curScreen)) {
                        Logger.d("Feature:", "sta: onScreenChange reset show schedule unmatched popup: $curScreen")

                        isShowScheduled = false

                        TrackingManager.getInstance().track(
                            "ad_tracking_max",
                            "screen_transition",
                            "transition_eligibility_fail",
                            "$prevScreenName@$curScreen",
                            curScreen,
                            "",
                            ""
                        )
                    }
                }
            } else isShowScheduled = false
        }

        // Recorded for the next call, which checks whether the promised popup really arrived.
        wasExpectingPopup = popupComing
        wasExpectingPopupTimeLimit = if (popupComing) {
            MediationUtil.getCurrentTimestamp() + 2
        } else -1

        // A new schedule is considered only on a normal screen with no other full-screen ad,
        // animation or FTUE pending.
        if (!isShowScheduled && !anyFullScreenAdComing && !anyAnimationOrFtueComing && !isCurScreenPopup) {
            isShowScheduled = isCurTransitionEligibleToShowAd(
                currentScreen = curScreen,
                prevousScreen = prevScreenName
            )
        }

        Logger.d("Feature:", "sta: onScreenChange isShowScheduled: $isShowScheduled")

        // Defers the show. Trace: A to B is eligible with popupComing, so the show is scheduled
        // and this returns. Listed popup P appears in time, so the schedule is kept and this
        // returns again. Back on B with no popup coming, the show runs below.
        if (popupComing || isCurScreenPopup) {
            Logger.d("Feature:", "sta: onScreenChange expecting popup or current screen is popup, isShowScheduled: $isShowScheduled")
            return
        }

        // The schedule is cleared whether or not the trigger checks let the ad show.
        if (isShowScheduled) {
            checkAndShowAd(currentScreen = curScreen, previousScreen = prevScreenName)
            isShowScheduled = false
        }
    }

    /**
     * Mediation is asked to show only when every trigger condition passes.
     */
    private suspend fun checkAndShowAd(currentScreen: String, previousScreen: String) {
        val isEligibleToShow = checkTriggerConditions(currentScreen = currentScreen, previousScreen = previousScreen)
        if (!isEligibleToShow) return

        AdmonMediation.getInstance().mediation.showScreenTransitionAds()
    }

    fun onAppPause() {
        saveData()
    }

    /**
     * Resets the transition countdown, counts the ad toward the per-puzzle cap, and restarts the
     * puzzle gap at runtime puzzleGap plus one, because the next whitelisted clear decrements it
     * right away.
     */
    fun onAdDisplayed() {
        if (!featureEligibility) return

        TrackingManager.getInstance().track(
            "ad_tracking_max",
            "screen_transition",
            "screen_change",
            "${AdmonMediation.getInstance().applicationData.lastSanitizeScreen}@${AdmonMediation.getInstance().applicationData.sanitizeScreen}",
            "",
            "",
            ""
        )

        updateTransitionCount(true)
        numAdsSeenOnAPuzzle++
        puzzleGap = screenTransitionAdsRuntime.puzzleGap + 1
        Logger.d("Feature:", "sta: onAdDisplayed: puzzleGap - adsSeen $puzzleGap - $numAdsSeenOnAPuzzle")
    }

    /**
     * The countdown never goes below 0. A reset restores the full threshold.
     */
    private fun updateTransitionCount(shouldReset: Boolean) {
        if (shouldReset) {
            transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        } else if (transitionCount > 0) {
            transitionCount--
        } else {
            transitionCount = 0
        }
        Logger.d("Feature:", "sta: transition count $transitionCount")
    }

    /**
     * Only clears of puzzle types in the game's whitelist reset the per-puzzle count and step the
     * gap down. The gap floors at 0.
     */
    fun onPuzzleClear(puzzleType: String) {
        if (!featureEligibility) return
        val whitelistedPuzzleTypes = GameSpecificUtil.staEligiblePuzzleTypes()
        if (!whitelistedPuzzleTypes.contains(puzzleType)) return

        numAdsSeenOnAPuzzle = 0
        if (puzzleGap > 0) {
            puzzleGap--
        } else {
            puzzleGap = 0
        }
        Logger.d("Feature:", "sta: onPuzzleClear: puzzleGap - adsSeen $puzzleGap - 0")
    }

    fun resetFeatureEligibility() {
        featureEligibility = false
    }

    /**
     * Reads the runtime directly, so loadRuntime must have assigned it.
     */
    fun onPayerStatusUpdate() {
        isEligibleForItAds = computeItAdsEligibility()
    }

    /**
     * Apart from the early checks for eligibility and a playing full-screen ad, every check runs
     * even after one fails, so all failing reasons reach the tracking event. Each of the 11 slots
     * gets "1" in stateArray when its check fails, with a matching detail value in
     * remainingCooldownArray.
     */
    private fun checkTriggerConditions(currentScreen: String, previousScreen: String): Boolean {

        if (!featureEligibility) return false

        // If any FS ad is playing then don't show
        if (AdmonMediation.getInstance().mediation.isAnyFullScreenAdPlaying()) return false

        val stateArray = Array(11) { "0" }
        val remainingCooldownArray = Array(11) { "0" }
        var allPass = true

        // same ad feature cooldown check
        var timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(7) - screenTransitionAdsRuntime.screenTransitionAdsCooldown
        // Cooldown pattern used by the six blocks below: elapsed time minus the cooldown, and a
        // cooldown of -1 disables the check. Example: cooldown 60 and elapsed 45 give -15, so the
        // check fails and records remaining "15". Elapsed exactly 60 gives 0 and still fails.
        Logger.d("Feature:", "sta: checkTriggerConditions: screen transition cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.screenTransitionAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[0] = "1"
            remainingCooldownArray[0] = (-timeLapseLeft).toString()
        }

        // app open cooldown check cross screen transition ads
        timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(4) - screenTransitionAdsRuntime.appOpenAdsCooldown
        Logger.d("Feature:", "sta: checkTriggerConditions: app open cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.appOpenAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[1] = "1"
            remainingCooldownArray[1] = (-timeLapseLeft).toString()
        }

        // audio ad cooldown check cross screen transition ads
        timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(6) - screenTransitionAdsRuntime.audioAdsCooldown
        Logger.d("Feature:", "sta: checkTriggerConditions: audio ad cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.audioAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[2] = "1"
            remainingCooldownArray[2] = (-timeLapseLeft).toString()
        }

        // it ad cooldown check cross screen transition ads
        timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(1) - screenTransitionAdsRuntime.itAdsCooldown
        Logger.d("Feature:", "sta: checkTriggerConditions: it ad cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.itAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[3] = "1"
            remainingCooldownArray[3] = (-timeLapseLeft).toString()
        }

        // rv ad cooldown check cross screen transition ads
        timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(3) - screenTransitionAdsRuntime.rvAdsCooldown
        Logger.d("Feature:", "sta: checkTriggerConditions: rv ad cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.rvAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[4] = "1"
            remainingCooldownArray[4] = (-timeLapseLeft).toString()
        }

        timeLapseLeft =
            AdmonMediation.getInstance().getTimeSinceLastClose(5) -  screenTransitionAdsRuntime.midPuzzleAdsCooldown
        Logger.d("Feature:", "sta: checkTriggerConditions: mid puzzle ad cooldown left ${-timeLapseLeft}")
        if (screenTransitionAdsRuntime.midPuzzleAdsCooldown != -1 && timeLapseLeft <= 0) {
            allPass = false
            stateArray[5] = "1"
            remainingCooldownArray[5] = (-timeLapseLeft).toString()
        }

        Logger.d("Feature:", "sta: checkTriggerConditions: puzzle gap $puzzleGap")
        // Blocks only while ads seen is 0. An ad already shown on the current puzzle lifts the gap
        // block until the next clear.
        if (puzzleGap > 0 && numAdsSeenOnAPuzzle <= 0) {
            allPass = false
            stateArray[6] = "1"
            remainingCooldownArray[6] = puzzleGap.toString()
        }

        Logger.d("Feature:", "sta: checkTriggerConditions: ads seen $numAdsSeenOnAPuzzle")
        // Records the current count once the per-puzzle cap is reached.
        if (numAdsSeenOnAPuzzle >= screenTransitionAdsRuntime.maxScreenTransitionAds) {
            allPass = false
            stateArray[7] = "1"
            remainingCooldownArray[7] = numAdsSeenOnAPuzzle.toString()
        }

        Logger.d("Feature:", "sta: checkTriggerConditions: transition count $transitionCount")
        if (transitionCount > 0) {
            allPass = false
            stateArray[8] = "1"
            remainingCooldownArray[8] = transitionCount.toString()
        }

        val isAdAvailable = AdmonMediation.getInstance().mediation.isScreenTransitionAdsAvailable()
        Logger.d("Feature:", "sta: checkTriggerConditions: ad available $isAdAvailable")
        if (!isAdAvailable) {
            allPass = false
            stateArray[9] = "1"
            remainingCooldownArray[9] = "0"
        }


        // This check also saves the counters and turns the feature off, so later hooks become
        // no-ops until eligibility is evaluated again. Its detail reads payer_min_current_noAds,
        // for example "true_3_2_false".
        val currentCalendarDay = PrebidUtils.getCalendarDay(AdmonMediation)
        val isPayer = PrebidUtils.isPayer(AdmonMediation)
        val minCalendarDay = if (isPayer) screenTransitionAdsRuntime.eligibleDiff[0] else screenTransitionAdsRuntime.eligibleDiff[1]
        val noAdsStatus = AdmonMediation.getInstance().featureController.historicalClient.userNoAdsStatus
        Logger.d("Feature:", "sta: checkTriggerConditions: pnp: calendar - minDiff - noAdsStatus $currentCalendarDay - $minCalendarDay - $noAdsStatus")
        if (currentCalendarDay < minCalendarDay || noAdsStatus) {
            saveData()
            featureEligibility = false
            allPass = false
            stateArray[10] = "1"
            remainingCooldownArray[10] = "${isPayer}_${minCalendarDay}_${currentCalendarDay}_${noAdsStatus}"
        }

        if (!allPass) {
            // Slots are joined with "@", for example "0@1@0@0@0@0@0@0@1@0@0" when the app-open
            // cooldown and the transition count fail.
            Logger.d("Feature:", "sta: checkTriggerConditions: not showing ad: trigger fail state ${stateArray.joinToString("@")}")
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "screen_transition",
                "trigger_fail",
                stateArray.joinToString("@"),
                remainingCooldownArray.joinToString("@"),
                "$previousScreen@$currentScreen",
                ""
            )
        }

        return allPass
    }

    /**
     * Decides whether the transition from [prevousScreen] to [currentScreen] may show an ad,
     * using the puzzle screen list, the transition switches and the per-screen eligibility values.
     */
    private fun isCurTransitionEligibleToShowAd(
        currentScreen: String,
        prevousScreen: String,
    ): Boolean {
        // Per-screen values: 0 or 2 lets a transition into that screen show an ad, 1 or 2 lets a
        // transition out of it show one, and -1 on the current screen blocks it. Blank screen
        // names, or pairs not listed as the branches require, give false with no tracking.
        var shouldNotSuppressed = false

        if (MediationUtil.isValidString(prevousScreen) && MediationUtil.isValidString(currentScreen)) {

            val isCurrentScreenPuzzle = GameSpecificUtil.staEligiblePuzzleScreens().contains(currentScreen)
            val isPreviousScreenPuzzle = GameSpecificUtil.staEligiblePuzzleScreens().contains(prevousScreen)
            if (isCurrentScreenPuzzle || isPreviousScreenPuzzle) {
                //either of them or both are puzzle screens

                //if puzzle screen transition switch is on then check on individual screen specific basis
                if (!screenTransitionAdsRuntime.puzzleTransitionSwitch) {
                    Logger.d("Feature:", "sta: puzzle transition switch is off")
                    return false
                }
                Logger.d("Feature:", "sta: puzzle screen transition switch is on, $isCurrentScreenPuzzle - $currentScreen - $isPreviousScreenPuzzle - $prevousScreen - ${screenTransitionAdsRuntime.eligibleScreensData[prevousScreen]}")

                // When the previous screen is a puzzle screen, only the current screen's entry
                // value matters. This branch also wins when both screens are puzzles.
                if (isPreviousScreenPuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreen)) {
                    val curScreenSwitchVal = screenTransitionAdsRuntime.eligibleScreensData[currentScreen]
                    if ((curScreenSwitchVal == 0) ||
                        (curScreenSwitchVal == 2)
                    ) {
                        shouldNotSuppressed = true
                    }

                    checkAndFireTransitionFailTrackingForEligibleScreen(currentScreen, shouldNotSuppressed, prevousScreen)

                } else if (isCurrentScreenPuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(prevousScreen)) {
                    val prevScreenSwitchVal = screenTransitionAdsRuntime.eligibleScreensData[prevousScreen]
                    if ((prevScreenSwitchVal == 1) ||
                        (prevScreenSwitchVal == 2)
                    ) {
                        shouldNotSuppressed = true
                    }

                    checkAndFireTransitionFailTrackingForEligibleScreen(currentScreen, shouldNotSuppressed, prevousScreen)
                }
            } else {
                //check for whitelisted screens
                if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreen) &&
                    screenTransitionAdsRuntime.eligibleScreensData.containsKey(prevousScreen)
                ) {
                    //if other screen transition switch is off
                    if (!screenTransitionAdsRuntime.otherScreensTransitionSwitch) {
                        Logger.d("Feature:", "sta: other screen transition switch is off")
                        return false
                    }

                    val prevScreenSwitchVal = screenTransitionAdsRuntime.eligibleScreensData[prevousScreen]
                    val curScreenSwitchVal = screenTransitionAdsRuntime.eligibleScreensData[currentScreen]

                    // -1 on the destination blocks the transition whatever the previous screen's
                    // value is.
                    if (curScreenSwitchVal == -1) {

                        checkAndFireTransitionFailTrackingForEligibleScreen(currentScreen, false, prevousScreen)

                        return false
                    }

                    // Either side may allow the ad. Example: previous 0 and current 1 allow
                    // neither exit nor entry, so the transition is suppressed and tracked, while
                    // previous 1 with current 1 passes.
                    var temp = false
                    if (
                        ((prevScreenSwitchVal == 1) || (prevScreenSwitchVal == 2)) ||
                        (curScreenSwitchVal == 0) || (curScreenSwitchVal == 2)
                    ) {
                        temp = true
                    }

                    shouldNotSuppressed = temp

                    checkAndFireTransitionFailTrackingForEligibleScreen(currentScreen, shouldNotSuppressed, prevousScreen)
                }
            }

            Logger.d("Feature:", "sta: isCurTransitionEligible: $shouldNotSuppressed")
        }

        return shouldNotSuppressed
    }
    /**
     * Fires the tracking event only for suppressed transitions between listed screens.
     */
    private fun checkAndFireTransitionFailTrackingForEligibleScreen(currentScreen: String, shouldNotSuppressed: Boolean, prevousScreen: String) {
        if (!shouldNotSuppressed) {
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "screen_transition",
                "transition_eligibility_fail",
                "$prevousScreen@$currentScreen",
                "screen_switch",
                "",
                ""
            )
        }
    }


    /**
     * Storage keys for the two counters persisted through KeyValueStorage.
     */
    companion object {
        const val KEY_STA_PUZZLE_GAP = "STA_PUZ_GAP"
        const val KEY_STA_ADS_SEEN = "STA_SEEN"
    }
}
