package `in`.mellavo.admon.feature.brightSdk

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.FeatureConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlinx.coroutines.Job

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

import app.storage.KeyValueStorage

/**
 * BrightSdkController is a class that manages the Bright SDK feature.
 */
class BrightSdkController {

    /**
     * Flag to store if the feature is eligible.
     */
    var featureEligibility: Boolean = false
        private set

    /**
     * Flag to store if the user has opted-in.
     */
    private var isUserOptedIn: Boolean = false

    /**
     * Flag to store if the controller has been initialized to avoid multiple initialization
     */
    private var initDone = false

    /**
     * The shared storage object to store the data of this feature
     */
    private var settings: KeyValueStorage? = null

    /**
     * BrightSdk feature controller constants read from runtime
     */
    private lateinit var brightSdkModel: BrightSdkModel

    /**
     * Flag to store if the Bright SDK popup can be shown for the first time.
     * This flag is true if the popup has to be shown and can be shown for the first time
     */
    private var canShowFirstTimePopup = false

    /**
     * The persisted wallet balance value, used to decide if the popup can be shown
     * when the wallet balance is below the configured threshold
     */
    private var walletBalanceResurfacingVal: Long = -1

    /**
     * The persisted puzzle clear count, used to decide if the popup can be shown
     * when the puzzle clear count is above the configured gap
     */
    private var puzzleClearCountForResurfacing = 0

    /**
     * The persisted popup frequency day count, used to decide if the popup can be shown
     * when the popup frequency day count is above the set value in remote config
     */
    private var popupFreqDayCountForResurfacing = 0

    /**
     * The Flag to determine popup is eligible for auto surfacing based on session metrics and config flags
     */
    private var isEligibleForAutoSurfacing = true

    /**
     * The avg max session duration for the eligibility time, required only in init callback tracking
     * stays -1 if an earlier eligibility check fails
     */
    private var avgMaxSession: Double = -1.0

    /**
     * The current calendar day, used to keep track of the calendar day count
     */
    private var currentCalendarDay = -1

    /**
     * The count of the number of times the popup has been shown on the current day
     * due to some other conditions, like wallet balance, puzzle gap, etc.
     */
    private var autoSurfacePopupCountOfTheDay = 0

    /**
     * The count of the number of times the popup has been shown in the lifetime of the app
     * due to some other conditions, like wallet balance, puzzle gap, etc.
     */
    private var autoSurfacePopupLifeTimeCount = 0

    /**
     * The number of puzzles cleared since the last auto surfaced popup of the day
     */
    private var puzzleGapControllerCountOfTheDay = 0

    /**
     * The source of the popup display
     * this is used to differentiate the popup source for when user have opted-in or out
     */
    private var popupDisplaySource: String = ""

    /**
     * The reason for the popup display
     * this is used to send particular canonical value to tracking for given display source
     */
    private var popupDisplayReason: String = ""

    /**
     * Set once the user opts in from the "quest_center" popup,
     * after that the popup is not surfaced on the quest center again
     */
    private var popupShownOnQuestCenter = false

    /**
     * Flag to avoid firing ILRD tracking multiple times for the same UTC day
     */
    private var ilrdTrackingFiredToday = false

    /**
     * Job handle for tracking ILRD
     */
    private var trackingTimer: Job? = null

    /**
     * Resurfacing flags, set when the conditions from the runtime config are met
     */
    private var canShowForWalletBalanceResurfacing = false
    private var canShowForPuzzleGapResurfacing = false
    /**
     * Indices into the grant and deduct lists. Each moves one step per successful grant or
     * deduction.
     */
    private var coinGrantIdx = 0
    private var coinDeductIdx = 0
    private var canShowForPopUpFreqDaysResurfacing = false
    /**
     * In seconds. -1 means no ILRD schedule is recorded.
     */
    private var ilrdTrackingScheduleTime: Long = -1

    ///////////////////////////////////PUBLIC METHODS//////////////////////////////////////
    /**
     * Loads the runtime config and sets feature eligibility for the current session
     */
    suspend fun initialize(primitiveSettings: KeyValueStorage) {
        // initDone is set only after the switch and runtime checks pass, so a call that returns
        // early can be retried later.
        if (initDone) {
            return
        }
        if (!AdmonMediation.instance!!.admonConfig.featureBrightSdkEnabled()) {
            return
        }
        val runtimeLoaded = loadRuntimes(primitiveSettings)
        if (!runtimeLoaded) {
            return
        }
        checkAndUpdateFeatureEligibility(primitiveSettings)
        initDone = true
    }

    /**
     * isUserOptedIn() returns the opt-in status of the user
     * @returns true if the user has opted-in
     */
    val optInStatus: Boolean
        get() = isUserOptedIn

    /**
     * Adds the feature eligibility of this feature to the session data
     * @returns sessionData with the feature eligibility
     */
    fun getSessionData(data: JsonObject): JsonObject {
        // Session data gets the block only when eligible. On any error the input is returned
        // unchanged.
        if (!featureEligibility) {
            return data
        }
        try {
            val brightSdkData = buildJsonObject {
                put("featureEligibility", JsonPrimitive(featureEligibility))
            }

            return JsonObject(
                data.toMutableMap().apply { put("brightSdk", brightSdkData) },
            )
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "noAdsPricing: error in sending session data",
                e,
            )
        }
        return data
    }

    /**
     * Saves the feature data, cancels the ILRD tracking timer and tracks the app minimize.
     */
    fun onAppPause() {
        // Saves before cancelling. A resume schedules a new timer with the full delay.
        if (!featureEligibility) {
            return
        }
        saveData()
        trackingTimer?.cancel()
        trackingTimer = null
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "app_minimize",
            "",
            "",
            "",
            "",
            "",
            "",
        )
    }

    /**
     * Handles app resume events and checks eligibility for auto-trigger popups.
     * This method is responsible for:
     * - Updating the current calendar day
     * - Resetting the daily auto-trigger counters for a new day
     * - Determining eligibility for auto-surfacing on a new day
     * - Checking the popup frequency resurfacing condition
     * - Sending auto-trigger status updates to the game
     * - Resetting and scheduling the ILRD tracking
     */
    fun onAppResume() {
        if (!featureEligibility) {
            return
        }
        val installTimestamp = AdmonMediation.instance!!.applicationData.cachedInstallTimestamp
        val localMidnightTimestamp = MediationUtil.getLocalMidnightTimestampUsingUtc(installTimestamp)
        val currentLocalMidnightTimestamp =
            MediationUtil.getLocalMidnightTimestampUsingUtc(MediationUtil.getCurrentTimestamp())
        // Whole local days since install, counted on local midnight boundaries: 0 on the install
        // day, 3 three midnights later.
        val calendarDay = ((currentLocalMidnightTimestamp - localMidnightTimestamp) / 86400).toInt()
        Logger.d("Feature:", "bright sdk: onAppResume: calendarDay $calendarDay")

        // Seeded on the first resume, so the new-day branch runs only when the computed day goes
        // past this seed.
        if (currentCalendarDay == -1) {
            currentCalendarDay = PrebidUtils.calendarDay(AdmonMediation.Companion)
        }
        if (currentCalendarDay < calendarDay) {
            Logger.d("Feature:", "bright sdk: onAppResume: new day")
            currentCalendarDay = calendarDay
            val isPayerUser: Boolean = AdmonMediation.instance!!.featureController.historicalClient.userPayerStatus
            autoSurfacePopupCountOfTheDay = 0
            puzzleGapControllerCountOfTheDay =
                (if (isPayerUser) brightSdkModel.payerPuzzleGapController else brightSdkModel.nonPayerPuzzleGapController) + 1
            // Runs as a coroutine because computeAutoSurfacingEligibility suspends. The ILRD steps
            // below do not wait for it.
            ExecutorUtil.launchDefault({
                computeAutoSurfacingEligibility(calendarDay)
                if (!isUserOptedIn) {
                    val isPayerUser: Boolean = AdmonMediation.instance!!.featureController.historicalClient.userPayerStatus
                    val popupFreqDay = if (isPayerUser) brightSdkModel.payerPopupFreqDay else brightSdkModel.nonPayerPopupFreqDay
                    // One step per new calendar day while opted out. A popupFreqDay of 0 or below
                    // never enables this trigger.
                    ++popupFreqDayCountForResurfacing
                    canShowForPopUpFreqDaysResurfacing =
                        if (popupFreqDay > 0 && popupFreqDayCountForResurfacing >= popupFreqDay) {
                            true
                        } else {
                            false
                        }
                    checkAndSendAutoTriggerPopupUpdate()
                }
            })
        }

        // reset the ILRD state if the UTC day has changed
        checkAndUpdateIlrdData()

        // schedule the ILRD tracking for opted-in users
        checkAndScheduleTrackingTimer()
    }

    /**
     * getCoinGrantVal returns the number of coins user should get if he opts in
     * based on the popup surface source
     * @returns coinGrantVal, number of coins user should get if he opts in
     */
    fun getCoinGrantVal(source: String): Int {
        if (!featureEligibility || isUserOptedIn) {
            return 0
        }
        val isPayerUser = AdmonMediation.instance!!.featureController.historicalClient.userPayerStatus
        val coinGrantValueList = if (isPayerUser) brightSdkModel.payerCoinGrantVal else brightSdkModel.nonPayerCoinGrantVal
        val currentIdx = coinGrantIdx
        // Index past the end sticks to the last entry. Example: [100, 50, 25] at index 5 gives 25.
        // The list must not be empty, because last() throws on an empty list.
        val coinGrantVal = if (currentIdx >= coinGrantValueList.size) coinGrantValueList.last() else coinGrantValueList[currentIdx]
        // Quest center ignores the index ladder and pays the fixed quest value, or 0 when the
        // quest switch is off.
        return when (source) {
            "auto_surface", "help_center" ->
                coinGrantVal.toInt()

            "quest_center" ->
                if (brightSdkModel.questSwitch) brightSdkModel.coinGrantValOnQuest else 0

            else -> coinGrantVal.toInt()
        }
    }

    /**
     * getCoinDeductVal returns the number of coins user should deduct if he opts out
     * based on the popup surface source
     * @returns coinDeductVal, number of coins user should deduct if he opts out
     */
    fun getCoinDeductVal(source: String): Int {
        if (!featureEligibility || !isUserOptedIn) {
            return 0
        }
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation.Companion)
        val isPayerUser = historicalClient.userPayerStatus
        val walletBalance = historicalClient.walletBalance
        val coinDeductValueList = if (isPayerUser) brightSdkModel.payerCoinDeductVal else brightSdkModel.nonPayerCoinDeductVal
        val currentIdx = coinDeductIdx
        val coinDeductVal = if (currentIdx >= coinDeductValueList.size) coinDeductValueList.last() else coinDeductValueList[currentIdx]
        // An empty or negative wallet gives -1. Otherwise the deduction never exceeds the balance:
        // wallet 30, deduct 50 gives 30.
        val coinDeductValInt = if (walletBalance <= 0) {
            -1
        } else {
            minOf(
                walletBalance,
                coinDeductVal.toLong(),
            ).toInt()
        }
        // Every source currently maps to the same value.
        return when (source) {
            "auto_surface", "help_center" ->
                coinDeductValInt

            else -> coinDeductValInt
        }
    }

    /**
     * The onOptInAccept() function is called when the user opts-in for the Bright SDK feature.
     * It updates the opt-in status and sends the auto-trigger status to the game.
     *
     * @return true if the opt-in is successful
     */
    fun onOptInAccept(coinAmount: Int): Boolean {
        if (!featureEligibility) {
            return false
        }
        AdmonMediation.instance!!.featureController.featurePlatform.optInForBrightSdk()
        // Re-read after the call. If the opt-in did not take, the popup source and reason are
        // cleared.
        isUserOptedIn = AdmonMediation.instance!!.featureController.featurePlatform.userOptInStatusForBrightSdk
        if (isUserOptedIn) {
            sendAutoSurfacingStatusToGame(false)
            TrackingManager.instance!!
                .track(
                    "ad_tracking_admon_bright",
                    "brightsdk_popup",
                    "accept",
                    "opt_in",
                    "",
                    coinAmount.toString(),
                    "",
                    "",
                    "",
                )

            // An opt-in from the quest center stops quest center surfacing. An auto-surface opt-in
            // consumes the pending first-time popup.
            if (popupDisplaySource == "quest_center") {
                popupShownOnQuestCenter = true
            } else if (popupDisplaySource == "auto_surface" && canShowFirstTimePopup) {
                canShowFirstTimePopup = false
            }
            checkAndScheduleTrackingTimer()
        } else {
            popupDisplaySource = ""
            popupDisplayReason = ""
        }
        return isUserOptedIn
    }

    /**
     * The onOptInDecline() function is called when the user declines the opt-in for the Bright SDK feature.
     * It sends the auto-trigger status to the game.
     */
    fun onOptInDecline(coinAmount: Int) {
        if (!featureEligibility) {
            return
        }
        AdmonMediation.instance!!.featureController.featurePlatform.optOutForBrightSdk()
        // Declining an auto popup clears only the highest-priority trigger. Lower ones stay and
        // may surface it again.
        if (popupDisplaySource == "auto_surface") {
            resetHighestPriorityResurfacingFlag()
        }
        checkAndSendAutoTriggerPopupUpdate()
        popupDisplaySource = ""
        popupDisplayReason = ""
        TrackingManager.instance!!
            .track(
                "ad_tracking_admon_bright",
                "brightsdk_popup",
                "reject",
                "opt_in",
                "",
                coinAmount.toString(),
                "",
                "",
                "",
            )
    }

    /**
     * onOptOutDecline() is called when the user declines the opt-out for the Bright SDK popup.
     */
    fun onOptOutDecline(coinAmount: Int) {
        if (!featureEligibility) {
            return
        }
        AdmonMediation.instance!!.featureController.featurePlatform.optInForBrightSdk()
        popupDisplaySource = ""
        popupDisplayReason = ""
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "reject",
            "opt_out",
            "",
            coinAmount.toString(),
            "",
            "",
            "",
        )
    }

    /**
     * onOptOutAccept(), This method is called when the user accepts opting out of the Bright SDK feature.
     * @param coinAmount The value of coins to be deducted, used for tracking.
     * @return true if the opt out is successful
     */
    fun onOptOutAccept(coinAmount: Int): Boolean {
        if (!featureEligibility) {
            return false
        }
        AdmonMediation.instance!!.featureController.featurePlatform.optOutForBrightSdk()
        isUserOptedIn = AdmonMediation.instance!!.featureController.featurePlatform.userOptInStatusForBrightSdk
        // Still opted in means the opt-out did not take, so state and tracking stay untouched.
        if (isUserOptedIn) {
            popupDisplaySource = ""
            popupDisplayReason = ""
        } else {
            trackingTimer?.cancel()
            trackingTimer = null
            // Opting out restarts every resurfacing counter from zero.
            resetResurfacingData()
            TrackingManager.instance!!.track(
                "ad_tracking_admon_bright",
                "brightsdk_popup",
                "accept",
                "opt_out",
                "",
                coinAmount.toString(),
                "",
                "",
                "",
            )
            checkAndSendAutoTriggerPopupUpdate()
        }
        return !isUserOptedIn
    }

    /**
     * onCashGrant() is called when the user has opted in and player has been granted the cash
     * @param coinAmount The value of coins to be granted, used for tracking.
     * @param success true if the earn was successful
     */
    fun onCashGrant(coinAmount: Int, success: Boolean) {
        if (!featureEligibility) {
            return
        }
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "grant",
            if (success) "success" else "fail",
            coinAmount.toString(),
            "",
            "",
            "",
            "",
        )
        isUserOptedIn = AdmonMediation.instance!!.featureController.featurePlatform.userOptInStatusForBrightSdk
        // The grant ladder advances only for successful non-quest grants while opted in. This must
        // run before the source is cleared below.
        if (success && isUserOptedIn && popupDisplaySource != "quest_center") {
            coinGrantIdx++
        }
        popupDisplaySource = ""
        popupDisplayReason = ""
    }

    /**
     * onCashDeduct() is called when the user has opted out and player has been deducted the cash
     * @param coinAmount The value of coins to be deducted, used for tracking.
     * @param success true if the deduct was successful
     */
    fun onCashDeduct(coinAmount: Int, success: Boolean) {
        if (!featureEligibility) {
            return
        }
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "deduct",
            if (success) "success" else "fail",
            coinAmount.toString(),
            "",
            "",
            "",
            "",
        )
        isUserOptedIn = AdmonMediation.instance!!.featureController.featurePlatform.userOptInStatusForBrightSdk
        // The deduct ladder advances only after a successful deduction that left the user opted
        // out.
        if (success && !isUserOptedIn) {
            coinDeductIdx++
        }
        popupDisplaySource = ""
        popupDisplayReason = ""
    }

    /**
     * onClickOnLink() is called when the user has clicked on the link in the popup
     * @param linkType The type of the link that was clicked, used for tracking.
     */
    fun onClickOnLink(linkType: String) {
        if (!featureEligibility) {
            return
        }
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "click",
            linkType,
            "",
            "",
            "",
            "",
            "",
        )
    }

    /**
     * onPopUpClose() is called when the user closes the popup
     * @param type The type of the close button that was clicked, used for tracking.
     * @param source source for which the popup is shown.
     */
    fun onPopUpClose(type: String, source: String) {
        if (!featureEligibility) {
            return
        }

        // Closing without a choice re-asserts the current status to the platform.
        if (!isUserOptedIn) {
            AdmonMediation.instance!!.featureController.featurePlatform.optOutForBrightSdk()
            if (popupDisplaySource == "auto_surface") {
                resetHighestPriorityResurfacingFlag()
            }
            // check and send auto trigger update for Brt popup
            checkAndSendAutoTriggerPopupUpdate()
        } else {
            AdmonMediation.instance!!.featureController.featurePlatform.optInForBrightSdk()
        }
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "close",
            type,
            popupDisplayReason,
            "",
            "",
            "",
            "",
        )
        popupDisplaySource = ""
        popupDisplayReason = ""
    }

    /**
     * onPopUpView() is called when the popup is shown and user can interact with it
     * @param type The type of the popup that is shown, used for tracking.
     * @param source is the source for which the popup is shown, used for tracking.
     */
    fun onPopUpView(type: String, source: String) {
        if (!featureEligibility) {
            return
        }
        popupDisplaySource = source
        popupDisplayReason =
            if (source == "auto_surface") getTriggerReasonForAutoSurfaceFlow() else source
        // The first-time popup does not count toward the lifetime or daily caps. Any other auto
        // popup bumps both counts and restarts the puzzle gap from 0.
        if (source == "auto_surface" && !canShowFirstTimePopup) {
            autoSurfacePopupLifeTimeCount++
            autoSurfacePopupCountOfTheDay++
            puzzleGapControllerCountOfTheDay = 0
        }
        AdmonMediation.instance!!.featureController.featurePlatform.notifyBrightSdkForConsentPopup()
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "view",
            type,
            popupDisplayReason,
            "",
            "",
            "",
            "",
        )
    }

    fun onPuzzleClear(puzzleNum: Int) {
        if (!featureEligibility || isUserOptedIn) {
            return
        }
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation.Companion)
        // Only puzzles past the stored puzzle number count, so replays do not add to the gap.
        if (puzzleNum <= historicalClient.puzzleNumber) {
            return
        }
        puzzleClearCountForResurfacing++
        puzzleGapControllerCountOfTheDay++
        val puzzleGapForResurfacing = if (historicalClient.userPayerStatus) brightSdkModel.payerPuzzleGapForResurfacing else brightSdkModel.nonPayerPuzzleGapForResurfacing
        // A negative gap disables this trigger. Example: gap 5 resurfaces the popup on the sixth
        // counted clear.
        if (puzzleGapForResurfacing >= 0 && puzzleGapForResurfacing < puzzleClearCountForResurfacing) {
            canShowForPuzzleGapResurfacing = true
            checkAndSendAutoTriggerPopupUpdate()
        }
        Logger.d("Feature:", "bright sdk: onPuzzleClear: canShowForPuzzleGapResurfacing - $canShowForPuzzleGapResurfacing")
    }

    fun onWalletBalanceUpdate(newBalance: Long) {
        if (!featureEligibility || isUserOptedIn) {
            return
        }
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation.Companion)
        val isPayerUser = historicalClient.userPayerStatus
        val walletBalanceThreshold = if (isPayerUser) brightSdkModel.payerWalletBalanceThreshold else brightSdkModel.nonPayerWalletBalanceThreshold
        val currentWalletBalance = historicalClient.walletBalance
        // Sets the trigger only on a drop below the threshold. Example: threshold 100 and a drop
        // from 150 to 80 sets it. A drop to 0 stores 0 but leaves the flag false.
        if (walletBalanceThreshold >= 0 && newBalance < walletBalanceThreshold && newBalance < currentWalletBalance) {
            walletBalanceResurfacingVal = newBalance
            canShowForWalletBalanceResurfacing = if (newBalance > 0) true else false
        } else if (newBalance >= walletBalanceThreshold) {
            walletBalanceResurfacingVal = -1
            canShowForWalletBalanceResurfacing = false
        }
        Logger.d("Feature:", "bright sdk: onWalletBalanceUpdate: canShowForWalletBalanceResurfacing - $canShowForWalletBalanceResurfacing")

        // check and send auto trigger update for Brt popup
        checkAndSendAutoTriggerPopupUpdate()
    }

    /**
     * shouldSurfaceBrightSDKOnQC checks if the popup can be shown on the quest center for the user to opt-in
     * returns true if the quest switch is on, the user has not opted in from the quest center yet
     * and the user is currently opted-out
     */
    fun shouldSurfaceBrightSDKOnQC(): Boolean {
        if (!featureEligibility) {
            return false
        }
        return brightSdkModel.questSwitch && !popupShownOnQuestCenter && !isUserOptedIn
    }

    ///////////////////////////////////INTERNAL METHODS//////////////////////////////////////

    /**
     * Checks the feature switch, reports the eligibility to the feature health
     * and sets up the feature state if the feature is eligible
     */
    private suspend fun checkAndUpdateFeatureEligibility(primitiveSettings: KeyValueStorage?) {
        // check feature switch
        var featureSwitchEligibility = true
        var ineligibleReason = StringBuilder()
        var ineligibleValue = StringBuilder()
        if (brightSdkModel.featureSwitch) {
            featureSwitchEligibility = true
        } else {
            Logger.d("Feature:", "bright sdk: feature switch is off")
            ineligibleReason.append("feature_switch")
            // Reason and value strings end in "@" so several checks can be appended.
            ineligibleValue.append("off@")
            featureSwitchEligibility = false
        }

        FeatureHealth.checkEligibility(
            "BrightSdk",
            featureSwitchEligibility,
            ineligibleReason.toString(),
            ineligibleValue.toString(),)

        if (!featureSwitchEligibility) {
            return
        }

        featureEligibility = true
        setupFeatureState(primitiveSettings)
    }

    /**
     * Skipped while the first-time popup is pending. That case is sent on its own in
     * setupFeatureState.
     */
    private fun checkAndSendAutoTriggerPopupUpdate() {
        // only checked for opted-out users eligible for auto surfacing, once the first time popup is no longer pending
        if (!featureEligibility || canShowFirstTimePopup || isUserOptedIn || !isEligibleForAutoSurfacing) {
            return
        }

        val historicalClient = AdmonMediation.instance!!.featureController.historicalClient
        val isPayerUser = historicalClient.userPayerStatus
        // True here means the lifetime cap is not yet hit. The other two flags below follow the
        // same sense.
        var autoPopupLifeTimeLimitReached = true
        var reachedLimitReason = "@"
        var popupLifeTimeFreq =
            if (isPayerUser) {
                brightSdkModel.payerLifetimeCapForAutoTriggers
            } else {
                brightSdkModel.nonPayerLifetimeCapForAutoTriggers
            }

        // A negative cap disables the lifetime limit. Example: cap 3 with 3 auto popups shown
        // blocks further auto popups.
        if (popupLifeTimeFreq >= 0 &&
            popupLifeTimeFreq <= autoSurfacePopupLifeTimeCount
        ) {
            reachedLimitReason = "@lifetime_freq_gap@"
            Logger.d(
                "Feature:",
                "bright sdk: checkAndSendAutoTriggerPopupUpdate: lifetime count limit reached - $autoSurfacePopupLifeTimeCount",
            )
            autoPopupLifeTimeLimitReached = false
        }

        // Check auto-surfacing conditions
        var maxPopupPerDay = if (isPayerUser) brightSdkModel.payerMaxPopupPerDay else brightSdkModel.nonPayerMaxPopupPerDay
        var autoPopupForTheDayLimitReached = true
        // There is no disabling value here. A maximum of 0 or below blocks every auto popup.
        if (autoSurfacePopupCountOfTheDay >= maxPopupPerDay) {
            Logger.d("Feature:", "bright sdk: checkAndSendAutoTriggerPopupUpdate: max popup per day limit reached - $autoSurfacePopupCountOfTheDay")
            autoPopupForTheDayLimitReached = false
            reachedLimitReason += "max_popup_per_day@"
        }

        var puzzleGapControllerLimit = if (isPayerUser) {
            brightSdkModel.payerPuzzleGapController
        } else {
            brightSdkModel.nonPayerPuzzleGapController
        }
        var puzzleGapControllerLimitReached = true
        // A popup is blocked while the clears since the last auto popup are at or below the limit.
        // Day starts seed the count at limit + 1 so the first popup of a day passes. Example:
        // limit 3 means four clears are needed after each auto popup.
        if (puzzleGapControllerCountOfTheDay <= puzzleGapControllerLimit) {
            Logger.d("Feature:", "bright sdk: checkAndSendAutoTriggerPopupUpdate: puzzle gap controller limit reached - $puzzleGapControllerCountOfTheDay")
            puzzleGapControllerLimitReached = false
            reachedLimitReason += "puzzle_gap"
        }

        // Builds reason strings. Example: with all three limits hit it is
        // "@lifetime_freq_gap@max_popup_per_day@puzzle_gap". With only the daily cap it is
        // "@max_popup_per_day" once the trailing "@" is dropped.
        if (reachedLimitReason.endsWith("@")) {
            reachedLimitReason = reachedLimitReason.dropLast(1)
        }
        // Values are "lifetime@day@puzzleGap", e.g. "3@1@0".
        val reachedLimitValues =
            StringBuilder()
                .append("")
                .append(autoSurfacePopupLifeTimeCount)
                .append("@")
                .append(autoSurfacePopupCountOfTheDay)
                .append("@")
                .append(puzzleGapControllerCountOfTheDay)
                .toString()
        // Needs all three limits to pass plus at least one active trigger.
        val eligibleToShowAutoTriggerPopup =
            if (autoPopupLifeTimeLimitReached && autoPopupForTheDayLimitReached &&
                puzzleGapControllerLimitReached &&
                (
                        canShowFirstTimePopup || canShowForWalletBalanceResurfacing ||
                            canShowForPuzzleGapResurfacing || canShowForPopUpFreqDaysResurfacing
                        )
            ) {
                true
            } else {
                false
            }
        sendAutoSurfacingStatusToGame(eligibleToShowAutoTriggerPopup)
        Logger.d(
            "Feature:",
            "bright sdk: checkAndSendAutoTriggerPopupUpdate: trigger condition canShowFirstTimePopup - $canShowFirstTimePopup " +
                "canShowForWalletBalanceResurfacing - $canShowForWalletBalanceResurfacing " +
                "canShowForPuzzleGapResurfacing - $canShowForPuzzleGapResurfacing " +
                "canShowForPopUpFreqDaysResurfacing - $canShowForPopUpFreqDaysResurfacing",
        )
        Logger.d(
            "Feature:",
            "bright sdk: checkAndSendAutoTriggerPopupUpdate: eligible to show auto trigger popup - $eligibleToShowAutoTriggerPopup",
        )
        // Only failed checks are tracked. A successful check just notifies the game.
        if (!eligibleToShowAutoTriggerPopup) {
            TrackingManager.instance!!.track(
                "ad_tracking_admon_bright",
                "brightsdk_popup",
                "trigger_fail",
                reachedLimitReason,
                reachedLimitValues,
                "",
                "",
                "",
                "",
            )
        }
    }

    private fun checkAndUpdateIlrdData() {
        val currentTimestamp = MediationUtil.getCurrentTimestamp()
        // Floors to UTC midnight in seconds. Example: 1700000000 gives 1699920000.
        val todayMidNightTimestamp = (currentTimestamp / 86400) * 86400
        val lastIlrdScheduleMidnightTimestamp =
            if (ilrdTrackingScheduleTime < 0) -1L else (ilrdTrackingScheduleTime / 86400) * 86400
        Logger.d("Feature:", "bright sdk: checkAndUpdateIlrdData todayMidNightTimestamp $todayMidNightTimestamp lastIlrdScheduleMidnightTimestamp $lastIlrdScheduleMidnightTimestamp")
        // Resets only after the event has fired and its schedule day is earlier than today. A
        // schedule that never fired keeps its time.
        if (lastIlrdScheduleMidnightTimestamp > 0 && lastIlrdScheduleMidnightTimestamp < todayMidNightTimestamp &&
            ilrdTrackingFiredToday
        ) {
            Logger.d("Feature:", "bright sdk: checkAndUpdateIlrdData reset params for ilrd since it's a new day based on UTC midnight")
            ilrdTrackingFiredToday = false
            ilrdTrackingScheduleTime = -1
        }
    }

    private suspend fun computeAutoSurfacingEligibility(userCalendarDay: Int = -1) {
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation.Companion)
        val isPayerUser: Boolean = historicalClient.userPayerStatus

        // 1. check if the player is eligible the user calendar day
        val calendarDay = if (userCalendarDay >= 0) userCalendarDay else PrebidUtils.calendarDay(AdmonMediation.Companion)
        val minDiff = if (isPayerUser) brightSdkModel.payerMinDiff else brightSdkModel.nonPayerMinDiff
        // A minDiff of -1 disables the day path. Passing either the day or the puzzle path is
        // enough.
        val minDiffPassed = minDiff != -1 && calendarDay >= minDiff

        // 2. check if the player is eligible the user puzzle number
        val minPuzzle = if (isPayerUser) brightSdkModel.payerMinPuzzle else brightSdkModel.nonPayerMinPuzzle
        val minPuzzlePassed = historicalClient.puzzleNumber != -1 && historicalClient.puzzleNumber >= minPuzzle
        if (!minDiffPassed && !minPuzzlePassed) {
            isEligibleForAutoSurfacing = false
            Logger.d("Feature:", "bright sdk: auto-surfacing ineligible: minDiff($calendarDay < $minDiff) & minPuzzle(${historicalClient.puzzleNumber} < $minPuzzle) both failed")
            return
        }

        // 3. check if country code is eligible or not
        val countryCode = AdmonMediation.instance!!.applicationData.cachedCountryCode
        val isCountryEligible =
            if (brightSdkModel.eligibleGeos.contains("-1")) {
                true
            } else {
                countryCode.lowercase() in brightSdkModel.eligibleGeos
            }
        if (!isCountryEligible) {
            isEligibleForAutoSurfacing = false
            Logger.d("Feature:", "bright sdk: auto-surfacing ineligible: geo $countryCode not eligible")
            return
        }

        // 4. check if we have enough session data and time for the eligible user
        val currentTime = MediationUtil.getCurrentTimestamp()
        // This is a UTC midnight. The session window ends at the start of the current UTC day.
        val todayMidNightTimestampLocal = (currentTime / 86400) * 86400
        Logger.d("Feature:", "bright sdk: auto-surfacing todayMidnightTimestampLocal $todayMidNightTimestampLocal")
        val sessionDays =
            historicalClient.getSessionDataDayCount(
                0,
                todayMidNightTimestampLocal,
            )
        if (sessionDays < brightSdkModel.minEligibleSessionTimeDays) {
            isEligibleForAutoSurfacing = false
            Logger.d("Feature:", "bright sdk: auto-surfacing ineligible: session days insufficient $sessionDays < ${brightSdkModel.minEligibleSessionTimeDays}")
            return
        }
        val sessionDataDauDays = if (isPayerUser) brightSdkModel.payerSessionDauDays else brightSdkModel.nonPayerSessionDauDays
        val sessionTimeThreshold =
            if (isPayerUser) {
                brightSdkModel.payerSessionTimeThreshold
            } else {
                brightSdkModel.nonPayerSessionTimeThreshold
            }
        // Kept in the field for the init tracking call. It keeps its previous value when an
        // earlier step returns.
        avgMaxSession =
            historicalClient.getAvgMaxSessionDuration(
                sessionDataDauDays,
                0,
                todayMidNightTimestampLocal,
            )

        // 5. check the average max session duration against the threshold
        if (avgMaxSession < sessionTimeThreshold) {
            isEligibleForAutoSurfacing = false
            Logger.d(
                "Feature:",
                "bright sdk: auto-surfacing ineligible: avg max session " + "" + avgMaxSession + " < threshold " + "" + sessionTimeThreshold,
            )
            return
        } else {
            isEligibleForAutoSurfacing = true
            Logger.d("Feature:", "bright sdk: auto-surfacing eligible for the session")
        }
    }

    /**
     * This function schedules the ILRD tracking event for opted-in users, once per UTC day.
     */
    private fun checkAndScheduleTrackingTimer(timeLeft: Long = -1) {
        if (!featureEligibility || !isUserOptedIn || ilrdTrackingFiredToday) {
            return
        }
        try {
            // Only one pending ILRD timer at a time.
            if (trackingTimer != null) {
                trackingTimer!!.cancel()
                trackingTimer = null
            }
            Logger.d("Feature:", "bright sdk: scheduleTrackingTimer for ilrd")
            // Recorded before the delay so the callback and checkAndUpdateIlrdData can tell which
            // UTC day the schedule belongs to.
            ilrdTrackingScheduleTime = MediationUtil.getCurrentTimestamp() // track call schedule time
            // timeLeft and ilrdActiveTime are in seconds. Example: 600 gives a 600000 ms delay.
            // Each resume starts over with the full ilrdActiveTime.
            val delayMs: Long = (if (timeLeft > 0) timeLeft else brightSdkModel.ilrdActiveTime.toLong()) * 1000L
            trackingTimer =
                ExecutorUtil.scheduleTask(
                    {
                        val currentTimestamp = MediationUtil.getCurrentTimestamp()
                        val todayMidNightTimestamp = (currentTimestamp / 86400) * 86400
                        val lastIlrdScheduleMidnightTimestamp = (ilrdTrackingScheduleTime / 86400) * 86400
                        Logger.d("Feature:", "bright sdk: checkAndScheduleTrackingTimer todayMidNightTimestamp $todayMidNightTimestamp lastIlrdScheduleMidnightTimestamp $lastIlrdScheduleMidnightTimestamp")
                        // Fires only if the UTC day has not changed since scheduling. Otherwise it
                        // retries for what is left of ilrdActiveTime counted from today's UTC
                        // midnight. Example: active time 3600 at 00:20 UTC (1200 s) gives 2400 s.
                        // If nothing is left, nothing is scheduled until the next resume.
                        if (todayMidNightTimestamp == lastIlrdScheduleMidnightTimestamp) {
                            fireIlrdTracking()
                            ilrdTrackingFiredToday = true
                            saveData()
                        } else {
                            val remainingTime =
                                brightSdkModel.ilrdActiveTime - (MediationUtil.getCurrentTimestamp() - todayMidNightTimestamp) // time left in seconds
                            if (remainingTime > 0) {
                                Logger.d("Feature:", "bright sdk: scheduleTrackingTimer for ilrd time left $remainingTime")
                                checkAndScheduleTrackingTimer(remainingTime)
                            }
                        }
                    },
                    delayMs,
                )
        } catch (e: Exception) {
            Logger.e("Feature:", "bright sdk: checkAndScheduleTrackingTimer exception", e)
        }
    }

    private fun fireIlrdTracking() {
        if (!featureEligibility) {
            return
        }
        Logger.d("Feature:", "bright sdk: fireIlrdTracking")
        val countryCode = AdmonMediation.instance!!.applicationData.cachedCountryCode
        val ilrdVal =
            if (countryCode.isNotEmpty() && countryCode != "-") {
                // A country missing from the map falls back to 0.0002. An empty or "-" code sends
                // "-1".
                FeatureConstants.BRIGHT_SDK_COUNTRY_TO_REV_MAP[countryCode.uppercase()] ?: 0.0002
            } else {
                "-1"
            }
        TrackingManager.instance!!.track(
            "bright_ilrd",
            "",
            "",
            "",
            "",
            "",
            ilrdVal.toString(),
            "",
            "",
        )
    }

    /**
     * resetHighestPriorityResurfacingFlag resets the highest priority resurfacing flag
     * that is currently set
     */
    private fun resetHighestPriorityResurfacingFlag() {
        if (!featureEligibility) {
            return
        }
        when {
            // Same priority order as getTriggerReasonForAutoSurfaceFlow. Only the first set flag
            // is cleared, so the others can still resurface the popup.
            canShowFirstTimePopup -> {
                canShowFirstTimePopup = false
            }

            canShowForWalletBalanceResurfacing -> {
                canShowForWalletBalanceResurfacing = false
                walletBalanceResurfacingVal = -1
            }

            canShowForPuzzleGapResurfacing -> {
                canShowForPuzzleGapResurfacing = false
                puzzleClearCountForResurfacing = 0
            }

            canShowForPopUpFreqDaysResurfacing -> {
                canShowForPopUpFreqDaysResurfacing = false
                popupFreqDayCountForResurfacing = 0
            }
        }
    }

    /**
     * Clears triggers and daily counters and persists them. The lifetime count, coin indices and
     * quest flag are kept.
     */
    private fun resetResurfacingData() {
        walletBalanceResurfacingVal = -1
        puzzleClearCountForResurfacing = 0
        popupFreqDayCountForResurfacing = 0
        autoSurfacePopupCountOfTheDay = 0
        puzzleGapControllerCountOfTheDay = 0
        canShowForWalletBalanceResurfacing = false
        canShowForPuzzleGapResurfacing = false
        canShowForPopUpFreqDaysResurfacing = false
        saveData()
    }

    /**
     * getTriggerReasonForAutoSurfaceFlow returns the reason why the popup should be auto surfaced
     * based on the priority of the conditions
     * @return the reason for auto surfacing the popup
     */
    private fun getTriggerReasonForAutoSurfaceFlow(): String =
        if (featureEligibility) {
            // Priority: first-time, then wallet balance, puzzle gap, popup frequency. An empty
            // string means no trigger is set.
            when {
                canShowFirstTimePopup -> "first_surfacing"
                canShowForWalletBalanceResurfacing -> "wallet_balance"
                canShowForPuzzleGapResurfacing -> "puzzle_gap"
                canShowForPopUpFreqDaysResurfacing -> "popup_freq"
                else -> ""
            }
        } else {
            ""
        }

    /**
     * Sends the auto-surfacing status to the game by updating the listeners.
     *
     * This method is responsible for notifying the game about whether auto-surfacing is eligible or not.
     * It performs the following steps:
     * 1. Checks if the feature eligibility is true.
     * 2. If feature eligible creates a callback to inform game about auto surfacing status.
     *
     * @param canShow A boolean indicating whether auto-surfacing is eligible (true) or not (false).
     */
    private fun sendAutoSurfacingStatusToGame(canShow: Boolean) {
        if (featureEligibility) {
            Logger.d(
                "Feature:",
                "bright sdk: sendAutoSurfacingStatusToGame: canShow - $canShow",
            )
            val eligibilityJsonString =
                buildJsonObject {
                    put("canShow", JsonPrimitive(canShow))
                }
            // Sends e.g. {"canShow":true}. Nothing is sent if the listener is absent.
            val eligibilityStringData = Json.encodeToString(eligibilityJsonString)
            AdmonMediation.instance!!.featureListeners?.updateAutoSurfacingEligibilityForBrightSdk(
                eligibilityStringData,
            )
        }
    }

    private suspend fun setupFeatureState(primitiveSettings: KeyValueStorage?) {
        this.settings = primitiveSettings
        val isPayerUser = AdmonMediation.instance!!.featureController.historicalClient.userPayerStatus
        Logger.d("Feature:", "bright sdk: Feature eligible")
        loadData(settings!!) // load the data from the shared storage

        // For autoSurface controllers
        if (AdmonMediation.instance!!.applicationData.firstSessionOfTheDay) {
            autoSurfacePopupCountOfTheDay = 0
            puzzleGapControllerCountOfTheDay = (if (isPayerUser) brightSdkModel.payerPuzzleGapController else brightSdkModel.nonPayerPuzzleGapController) + 1
            saveData()
        }

        // Must run before any scheduling so a fired flag from an earlier UTC day does not block
        // today's event.
        checkAndUpdateIlrdData() // important to check if the day has changed

        val isSdkInitialized =
            AdmonMediation
                .instance!!
                .featureController
                .featurePlatform
                .initBrightSdk()
        if (!isSdkInitialized) {
            // With eligibility off, every public method returns early. initialize still marks init
            // done, so there is no retry this session.
            featureEligibility = false
            return
        }
        // Re-read from the platform rather than assumed, because the SDK owns the stored opt-in
        // state.
        isUserOptedIn = AdmonMediation.instance!!.featureController.featurePlatform.userOptInStatusForBrightSdk
        computeAutoSurfacingEligibility()

        // tracking init with the opt-in status and the session metrics
        val sessionDays = if (isPayerUser) brightSdkModel.payerSessionDauDays else brightSdkModel.nonPayerSessionDauDays
        TrackingManager.instance!!.track(
            "ad_tracking_admon_bright",
            "brightsdk_popup",
            "init_callback",
            if (isUserOptedIn) "opt_in" else "opt_out",
            sessionDays.toString() + "@" + avgMaxSession.toString(),
            "",
            "",
            "",
            "",
        )

        if (!isUserOptedIn) {
            // update for the auto surfacing flow if user didn't meet the eligibility criteria
            if (!isEligibleForAutoSurfacing) {
                sendAutoSurfacingStatusToGame(false)
            }

            // send the popup trigger status to game
            if (canShowFirstTimePopup && isEligibleForAutoSurfacing) {
                // Only the pending first-time popup is announced here. Resurfacing triggers go
                // through the check at the end.
                sendAutoSurfacingStatusToGame(true)
            }

            val walletBalanceThreshold = if (isPayerUser) brightSdkModel.payerWalletBalanceThreshold else brightSdkModel.nonPayerWalletBalanceThreshold
            // Restores the wallet trigger after restart. It is cleared if the stored value is no
            // longer below the threshold (threshold 100, stored 120) or the threshold is negative.
            if (walletBalanceThreshold >= 0 && walletBalanceResurfacingVal > 0 && walletBalanceResurfacingVal >= walletBalanceThreshold) {
                walletBalanceResurfacingVal = -1
                canShowForWalletBalanceResurfacing = false
            } else if (walletBalanceThreshold < 0) {
                walletBalanceResurfacingVal = -1
                canShowForWalletBalanceResurfacing = false
            } else {
                canShowForWalletBalanceResurfacing = if (walletBalanceResurfacingVal > 0) true else false
            }

            val puzzleGapForResurfacing = if (isPayerUser) brightSdkModel.payerPuzzleGapForResurfacing else brightSdkModel.nonPayerPuzzleGapForResurfacing
            // A negative gap leaves the puzzle trigger as loaded.
            if (puzzleGapForResurfacing >= 0) {
                if (puzzleGapForResurfacing < puzzleClearCountForResurfacing) {
                    canShowForPuzzleGapResurfacing = true
                }
            }

            val popupFreqDays = if (isPayerUser) brightSdkModel.payerPopupFreqDay else brightSdkModel.nonPayerPopupFreqDay
            // Advanced only on the first session of a day, so several launches in one day count
            // once.
            if (AdmonMediation.instance!!.applicationData.firstSessionOfTheDay) {
                ++popupFreqDayCountForResurfacing
            }
            // A popupFreqDays of 0 or below keeps this trigger off.
            canShowForPopUpFreqDaysResurfacing = if (popupFreqDays > 0) {
                if (popupFreqDayCountForResurfacing >= popupFreqDays) {
                    true
                } else {
                    false
                }
            } else {
                false
            }

            checkAndSendAutoTriggerPopupUpdate()
        } else {
            checkAndScheduleTrackingTimer()
        }
    }

    /**
     * loadData() loads the data from the shared storage
     */
    private fun loadData(settings: KeyValueStorage) {
        try {
            // If reading or decoding throws, no field is assigned and the in-class initial values
            // stay. That leaves canShowFirstTimePopup false, unlike the PersistedData default of
            // true that a missing or empty "BRD_DATA" gives.
            val data =
                settings.getString("BRD_DATA", "").takeIf { it.isNotEmpty() }
                    ?.let { Json.decodeFromString<PersistedData>(it) } ?: PersistedData()
            canShowFirstTimePopup = data.canShowFirstTimePopup
            walletBalanceResurfacingVal = data.walletBalanceResurfacingVal
            puzzleClearCountForResurfacing = data.puzzleClearCountForResurfacing
            popupFreqDayCountForResurfacing = data.popupFreqDayCountForResurfacing
            autoSurfacePopupCountOfTheDay = data.autoSurfacePopupCountOfTheDay
            autoSurfacePopupLifeTimeCount = data.autoSurfacePopupLifeTimeCount
            puzzleGapControllerCountOfTheDay = data.puzzleGapControllerCountOfTheDay
            coinGrantIdx = data.coinGrantIdx
            coinDeductIdx = data.coinDeductIdx
            popupShownOnQuestCenter = data.popupShownOnQuestCenter
            ilrdTrackingFiredToday = data.ilrdTrackingFiredToday
            ilrdTrackingScheduleTime = data.ilrdTrackingScheduleTime
            Logger.d("Feature:", "bright sdk: data loaded: $data")
        } catch (e: Exception) {
            Logger.e("Feature:", "bright sdk: loadData exception", e)
        }
    }

    /**
     * Control users keep only the lifetime popup count and the quest center flag. Unreadable
     * stored data is removed.
     */
    private fun delUnwantedDataInControl(primitiveSettings: KeyValueStorage?) {
        if (primitiveSettings == null || !primitiveSettings.hasKey("BRD_DATA")) {
            return
        }
        try {
            val bdrSdkDataStr = primitiveSettings.getString("BRD_DATA", "")
            if (bdrSdkDataStr.isEmpty()) {
                return
            }

            // Only these two fields survive. Everything else goes back to the PersistedData
            // defaults.
            var data = Json.decodeFromString<PersistedData>(bdrSdkDataStr)
            // keep only the lifetime popup count and the quest center flag, everything else goes back to defaults
            data =
                PersistedData(
                    autoSurfacePopupLifeTimeCount = data.autoSurfacePopupLifeTimeCount,
                    popupShownOnQuestCenter = data.popupShownOnQuestCenter,
                )
            primitiveSettings.putString("BRD_DATA", Json.encodeToString(data))
        } catch (
            e: Exception,
        ) {
            // the stored data could not be read, drop it
            primitiveSettings.remove("BRD_DATA")
        }
    }

    /**
     * @return Whether the runtime config for the assigned variant was loaded for this session
     */
    private fun loadRuntimes(primitiveSettings: KeyValueStorage?): Boolean {
        // 0 is control. 2 uses set2, and any other value uses set1.
        val variant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_bright_sdk")
        if (variant == 0) {
            delUnwantedDataInControl(primitiveSettings)
            Logger.d("Feature:", "bright sdk: Feature in control, returning")
            return false
        }

        val runtimeKey = if (variant == 2) "admon_bright_sdk_set2" else "admon_bright_sdk_set1"
        val cachedMux = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, runtimeKey)

        brightSdkModel = BrightSdkModel()
        val loaded = brightSdkModel.loadRuntimes(cachedMux)
        // Reports the outcome to feature health even when loading fails.
        FeatureHealth.checkRuntime("BrightSdk", loaded, cachedMux, brightSdkModel.toString())
        return loaded
    }

    /**
     * No-op while ineligible. settings is assigned right after eligibility turns true, so the !!
     * below holds on every path that passes this check.
     */
    private fun saveData() {
        if (!featureEligibility) {
            return
        }
        try {
            val data =
                PersistedData(
                    canShowFirstTimePopup = canShowFirstTimePopup,
                    walletBalanceResurfacingVal = walletBalanceResurfacingVal,
                    puzzleClearCountForResurfacing = puzzleClearCountForResurfacing,
                    popupFreqDayCountForResurfacing = popupFreqDayCountForResurfacing,
                    autoSurfacePopupCountOfTheDay = autoSurfacePopupCountOfTheDay,
                    autoSurfacePopupLifeTimeCount = autoSurfacePopupLifeTimeCount,
                    puzzleGapControllerCountOfTheDay = puzzleGapControllerCountOfTheDay,
                    coinGrantIdx = coinGrantIdx,
                    coinDeductIdx = coinDeductIdx,
                    popupShownOnQuestCenter = popupShownOnQuestCenter,
                    ilrdTrackingFiredToday = ilrdTrackingFiredToday,
                    ilrdTrackingScheduleTime = ilrdTrackingScheduleTime,
                )
            settings!!.putString("BRD_DATA", Json.encodeToString(data))
            Logger.d("Feature:", "bright sdk: data saved")
        } catch (e: Exception) {
            Logger.e("Feature:", "bright sdk: saveData exception", e)
        }
    }

    /**
     * Stored as JSON under "BRD_DATA" with the default Json instance. Every field needs a default
     * so older stored JSON without it still decodes. Unknown keys make decoding throw, so removing
     * a field breaks reading data saved before the removal.
     */
    @Serializable
    data class PersistedData(
        val canShowFirstTimePopup: Boolean = true,
        val walletBalanceResurfacingVal: Long = -1,
        val puzzleClearCountForResurfacing: Int = 0,
        val popupFreqDayCountForResurfacing: Int = 0,
        val autoSurfacePopupCountOfTheDay: Int = 0,
        val autoSurfacePopupLifeTimeCount: Int = 0,
        val puzzleGapControllerCountOfTheDay: Int = 0,
        val coinGrantIdx: Int = 0,
        val coinDeductIdx: Int = 0,
        val popupShownOnQuestCenter: Boolean = false,
        val ilrdTrackingFiredToday: Boolean = false,
        val ilrdTrackingScheduleTime: Long = -1,
    )
}
