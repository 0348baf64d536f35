/*
 * Keeps this ad mediation layer's per-app state in one object. That state has three parts: a
 * persisted ApplicationDataField read from a per-game JSON file on initialize and written back on
 * each app pause, a one-time snapshot of the AdmonConfig values, and session timing kept only in
 * memory. initialize must run first, so stored counters, the calendar day and payer status are
 * loaded and refreshed before other code reads them. Game events arrive as JsonObject payloads and
 * are folded into the stored fields, and ad lifecycle calls stamp show, close and pause times.
 * Most public properties read or write nested fields of ApplicationDataField, and a few return
 * AutomationData overrides while automation is running.
 */
package `in`.mellavo.admon.data

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.feature.historicalClient.SessionData
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ApplicationData {
    /**
     * Holds all state that saveData serializes and loadData restores. Every property below that is
     * not session timing or config reads and writes through it, so a value survives a restart only
     * if ApplicationDataField's own toJson and parseJson carry it.
     */
    private val applicationDataField = ApplicationDataField()
    /**
     * In memory only: saveData never writes it, so the snapshot is rebuilt from AdmonConfig by
     * cacheAdmonConfig in each process.
     */
    private val admonConfigCache = AdmonConfigCache()

    /**
     * Recomputed on every access from the game id, so a game id of 12 gives
     * 12-applicationData.json; load and save use the same file only while cachedGameId returns the
     * same value.
     */
    private val dataFileName: String
        get() = buildString {
            append(AdmonMediation.instance.applicationData.cachedGameId)
            append("-applicationData.json")
        }

    /**
     * Fills applicationDataField from the file. Content that fails isValidString is skipped and
     * the defaults stay; a read failure and a parse failure each land in their own catch, so
     * neither escapes initialize.
     */
    private fun loadData() {
        Logger.d("Data:", "ApplicationData: loadData")
        try {
            val data = FileManager.readFile(dataFileName)
            Logger.d("Data:", "ApplicationData: loadData: loaded - $data")
            if (MediationUtil.isValidString(data)) {
                try {
                    // jsonObject throws if the file holds an array or a primitive at the top
                    // level, which the inner catch logs together with the raw text.
                    applicationDataField.parseJson(Json.parseToJsonElement(data).jsonObject)
                } catch (e: Exception) {
                    Logger.e("Data:", "ApplicationData: Could not parse data of loadData $data", e)
                }
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data of loadData", e)
        }
    }

    /**
     * Writes the whole applicationDataField as one JSON string that replaces the file. Nothing is
     * written when toJson yields an object that isValidJSONObject rejects, and a write error is
     * only logged. It is called only from onAppPause, so changes made after the last pause are not
     * on disk.
     */
    private fun saveData() {
        Logger.d("Data:", "ApplicationData: saveRuntime")
        try {
            applicationDataField.toJson().takeIf { json -> MediationUtil.isValidJSONObject(json) }
                ?.let { json -> FileManager.writeFile(dataFileName, json.toString()) }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data of saveData", e)
        }
    }

    /**
     * Readable from outside but set only inside this class, by onAppPause and onAppResume.
     * setAdAppPauseStatus also changes the same stored flag by writing the field directly.
     */
    var appPause: Boolean
        get() = applicationDataField.appPause
        private set(value) {
            applicationDataField.appPause = value
        }

    private fun setAppPauseTime() {
        applicationDataField.appPauseTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Runs once per initialize, after loadData, so each step compares with or overwrites values
     * just restored from the file. The steps run in order: automation flag, build number, calendar
     * day, client id, payer status. updateCalendarDay and updateClientId have no try block, so an
     * exception there leaves this method early and skips the later steps.
     */
    private fun updateApplicationData() {
        updateAutomationEnabled()
        updateBuildNumber()
        updateCalendarDay()
        updateClientId()
        updatePayerStatus()
    }

    /**
     * Overwrites the stored flag with the live config value; on failure the value loaded from the
     * file is kept.
     */
    private fun updateAutomationEnabled() {
        try {
            applicationDataField.automationEnabled = AdmonMediation.instance.admonConfig.automationEnabled()
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not get automation enabled flag", e)
        }
    }

    private fun updateBuildNumber() {
        try {
            applicationDataField.buildNumber = MediationUtil.getBuildNumber()
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not get build number of the application", e)
        }
    }

    /**
     * Counts days since install and tracks sessions per day. Both timestamps are first moved to
     * their local midnight, so two times within the same local day give the same value. When the
     * stored day differs from today, as on a new day or on the very first run, the per-day
     * counters restart; otherwise this launch counts as one more session of the same day.
     */
    private fun updateCalendarDay() {
        val installTimestamp =
            MediationUtil.getLocalMidnightTimestampUsingUtc(AdmonMediation.instance.applicationData.cachedInstallTimestamp)
        val currentTimestamp = MediationUtil.getLocalMidnightTimestampUsingUtc(MediationUtil.getCurrentTimestamp())
        // whole days between the install day and today
        val calendarDay = ((currentTimestamp - installTimestamp) / 86400).toInt()

        // Example: midnights of 1,000,000 for install and 1,259,200 for today differ by 259,200,
        // giving calendarDay 3. With a stored day of 2 this branch resets the daily counters; with
        // a stored 3 it only adds one to sessionNumOfTheDay.
        if (applicationDataField.calendarDay != calendarDay) {
            applicationDataField.firstSessionOfDay = true
            applicationDataField.sessionNumOfTheDay = 1
            applicationDataField.calendarDay = calendarDay
            // The back-to-back count is per day, so it restarts here with the day.
            applicationDataField.backToBackShownCount = 0
        } else {
            // firstSessionOfDay is not written in this branch, so it keeps the value loadData
            // restored.
            applicationDataField.sessionNumOfTheDay += 1
        }

        Logger.d(
            "Data:",
            "updateCalendarDay: calendarDay - ${applicationDataField.calendarDay} " +
                    "sessionNumOfDay - ${applicationDataField.sessionNumOfTheDay} " +
                    "firstSessionOfDay - ${applicationDataField.firstSessionOfDay}"
        )
    }

    private fun updateClientId() {
        // Android maps to 0 and iOS to 1; on any other platform the value loaded from the file
        // stays.
        if (MediationUtil.isAndroid()) applicationDataField.clientId = 0
        else if (MediationUtil.isIOS()) applicationDataField.clientId = 1
    }

    /**
     * Copies every AdmonConfig value into admonConfigCache once. After that, the cached getters
     * serve the copy and later config changes are not seen. isCached is set last inside apply, so
     * if any config call throws, the flag stays false and the fields already copied remain. The
     * getters then keep reading the live config, and the next call retries the whole copy.
     */
    fun cacheAdmonConfig() {
        if (admonConfigCache.isCached) return

        try {
            val config = AdmonMediation.instance.admonConfig
            admonConfigCache.apply {
                hasConsent = config.hasConsent()
                gameId = config.gameId()
                syncId = config.syncId()
                trackingId = config.trackingId()
                userHashParams = config.userHashParams()
                installTimestamp = config.installTimestamp()
                purchaseTimestamp = config.purchaseTimestamp()
                isSubscriber = config.isSubscriber()
                totalIAPAmount = config.totalIAPAmount()
                walletBalance = config.walletBalance()
                puzzleNumber = config.puzzleNumber()
                applicationId = config.applicationId()
                countryCode = config.countryCode()
                testMode = config.testMode()
                isUserNoAdsBuyer = config.isUserNoAdsBuyer()
                isLatUser = config.isLatUser()
                isTabletOrIPad = config.isTabletOrIPad()
                amazonBuild = config.amazonBuild()
                dtBuild = config.dtBuild()
                dtBuildNumber = config.dtBuildNumber()
                userEmail = config.userEmail()
                isCached = true
            }

            // These log lines run only when the whole copy succeeded; a failure skips them and
            // logs the exception instead.
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: hasConsent=${admonConfigCache.hasConsent}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: gameId=${admonConfigCache.gameId}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: syncId=${admonConfigCache.syncId}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: trackingId=${admonConfigCache.trackingId}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: userHashParams=${admonConfigCache.userHashParams}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: installTimestamp=${admonConfigCache.installTimestamp}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: purchaseTimestamp=${admonConfigCache.purchaseTimestamp}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: isSubscriber=${admonConfigCache.isSubscriber}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: totalIAPAmount=${admonConfigCache.totalIAPAmount}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: walletBalance=${admonConfigCache.walletBalance}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: puzzleNumber=${admonConfigCache.puzzleNumber}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: applicationId=${admonConfigCache.applicationId}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: countryCode=${admonConfigCache.countryCode}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: testMode=${admonConfigCache.testMode}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: isUserNoAdsBuyer=${admonConfigCache.isUserNoAdsBuyer}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: isLatUser=${admonConfigCache.isLatUser}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: isTabletOrIPad=${admonConfigCache.isTabletOrIPad}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: amazonBuild=${admonConfigCache.amazonBuild}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: dtBuild=${admonConfigCache.dtBuild}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: dtBuildNumber=${admonConfigCache.dtBuildNumber}")
            Logger.d("Data:", "ApplicationData: cacheAdmonConfig: userEmail=${admonConfigCache.userEmail}")
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not cache AdmonConfig values", e)
        }
    }

    fun clearW2eTriggerSource() {
        applicationDataField.w2eTriggerSource = ""
    }

    var appOpenView: Boolean
        get() = applicationDataField.adDataField.isAppOpenView
        set(value) {
            applicationDataField.adDataField.isAppOpenView = value
        }

    val appPauseStatus: String
        get() = applicationDataField.adAppPauseStatus

    val appPauseTime: Long
        get() = applicationDataField.appPauseTime

    val appSoundStatus: Boolean
        get() = applicationDataField.appSoundStatus

    val automationEnabled: Boolean
        get() = applicationDataField.automationEnabled

    val backToBackShownCount: Int
        get() = applicationDataField.backToBackShownCount

    var bannerPositionTrackingFlag: Int
        get() = applicationDataField.bannerTrackingField.bannerPositionTrackingFlag
        set(value) {
            applicationDataField.bannerTrackingField.bannerPositionTrackingFlag = value
        }

    var bannerPositionTrackingFraction: Double
        get() = applicationDataField.bannerTrackingField.bannerPositionTrackingFraction
        set(value) {
            applicationDataField.bannerTrackingField.bannerPositionTrackingFraction = value
        }

    var bannerRequestTrackingFlag: Int
        get() = applicationDataField.bannerTrackingField.bannerRequestTrackingFlag
        set(value) {
            applicationDataField.bannerTrackingField.bannerRequestTrackingFlag = value
        }

    var bannerRequestTrackingFraction: Double
        get() = applicationDataField.bannerTrackingField.bannerRequestTrackingFraction
        set(value) {
            applicationDataField.bannerTrackingField.bannerRequestTrackingFraction = value
        }

    /**
     * While automation runs and AutomationData has a non-empty BuildNum entry, that entry is
     * parsed with toInt and returned instead of the stored value, so BuildNum "345" yields 345
     * whatever updateBuildNumber stored. The setter always writes the stored value, which stays
     * hidden while the override applies.
     */
    var buildNumber: Int
        get() {
            if (AdmonMediation.instance.isAutomationRunning && AutomationData.instance.getPrimitiveUserData("BuildNum").isNotEmpty()) {
                Logger.d("Automation:", "updated build number = ${AutomationData.instance.getPrimitiveUserData("BuildNum")}")
                return AutomationData.instance.getPrimitiveUserData("BuildNum").toInt()
            }

            return applicationDataField.buildNumber
        }
        set(value) {
            applicationDataField.buildNumber = value
        }

    /**
     * Once cacheAdmonConfig has succeeded, the copied value is returned, and a field that is still
     * null is fetched from config once and kept. Before the cache is filled, every read goes
     * straight to AdmonConfig and nothing is stored. Each cached getter below follows this same
     * pattern for its own field.
     */
    val cachedAmazonBuild: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.amazonBuild == null) {
                admonConfigCache.amazonBuild = AdmonMediation.instance.admonConfig.amazonBuild()
            }
            admonConfigCache.amazonBuild!!
        } else {
            AdmonMediation.instance.admonConfig.amazonBuild()
        }

    val cachedApplicationId: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.applicationId == null) {
                admonConfigCache.applicationId = AdmonMediation.instance.admonConfig.applicationId()
            }
            admonConfigCache.applicationId!!
        } else {
            AdmonMediation.instance.admonConfig.applicationId()
        }

    val cachedCountryCode: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.countryCode == null) {
                admonConfigCache.countryCode = AdmonMediation.instance.admonConfig.countryCode()
            }
            admonConfigCache.countryCode!!
        } else {
            AdmonMediation.instance.admonConfig.countryCode()
        }

    val cachedDtBuild: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.dtBuild == null) {
                admonConfigCache.dtBuild = AdmonMediation.instance.admonConfig.dtBuild()
            }
            admonConfigCache.dtBuild!!
        } else {
            AdmonMediation.instance.admonConfig.dtBuild()
        }

    val cachedDtBuildNumber: Int
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.dtBuildNumber == null) {
                admonConfigCache.dtBuildNumber = AdmonMediation.instance.admonConfig.dtBuildNumber()
            }
            admonConfigCache.dtBuildNumber!!
        } else {
            AdmonMediation.instance.admonConfig.dtBuildNumber()
        }

    /**
     * dataFileName is built from this value, so before caching the file name follows the live
     * config.
     */
    val cachedGameId: Int
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.gameId == null) {
                admonConfigCache.gameId = AdmonMediation.instance.admonConfig.gameId()
            }
            admonConfigCache.gameId!!
        } else {
            AdmonMediation.instance.admonConfig.gameId()
        }

    val cachedHasConsent: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.hasConsent == null) {
                admonConfigCache.hasConsent = AdmonMediation.instance.admonConfig.hasConsent()
            }
            admonConfigCache.hasConsent!!
        } else {
            AdmonMediation.instance.admonConfig.hasConsent()
        }

    /**
     * updateCalendarDay measures calendar days from this value.
     */
    val cachedInstallTimestamp: Long
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.installTimestamp == null) {
                admonConfigCache.installTimestamp = AdmonMediation.instance.admonConfig.installTimestamp()
            }
            admonConfigCache.installTimestamp!!
        } else {
            AdmonMediation.instance.admonConfig.installTimestamp()
        }

    val cachedIsLatUser: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.isLatUser == null) {
                admonConfigCache.isLatUser = AdmonMediation.instance.admonConfig.isLatUser()
            }
            admonConfigCache.isLatUser!!
        } else {
            AdmonMediation.instance.admonConfig.isLatUser()
        }

    val cachedIsSubscriber: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.isSubscriber == null) {
                admonConfigCache.isSubscriber = AdmonMediation.instance.admonConfig.isSubscriber()
            }
            admonConfigCache.isSubscriber!!
        } else {
            AdmonMediation.instance.admonConfig.isSubscriber()
        }

    val cachedIsTabletOrIPad: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.isTabletOrIPad == null) {
                admonConfigCache.isTabletOrIPad = AdmonMediation.instance.admonConfig.isTabletOrIPad()
            }
            admonConfigCache.isTabletOrIPad!!
        } else {
            AdmonMediation.instance.admonConfig.isTabletOrIPad()
        }

    val cachedIsUserNoAdsBuyer: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.isUserNoAdsBuyer == null) {
                admonConfigCache.isUserNoAdsBuyer = AdmonMediation.instance.admonConfig.isUserNoAdsBuyer()
            }
            admonConfigCache.isUserNoAdsBuyer!!
        } else {
            AdmonMediation.instance.admonConfig.isUserNoAdsBuyer()
        }

    /**
     * updatePayerStatus reads this when no new purchase is passed, and also sends it in its debug
     * event.
     */
    val cachedPurchaseTimestamp: Long
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.purchaseTimestamp == null) {
                admonConfigCache.purchaseTimestamp = AdmonMediation.instance.admonConfig.purchaseTimestamp()
            }
            admonConfigCache.purchaseTimestamp!!
        } else {
            AdmonMediation.instance.admonConfig.purchaseTimestamp()
        }

    val cachedPuzzleNumber: Int
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.puzzleNumber == null) {
                admonConfigCache.puzzleNumber = AdmonMediation.instance.admonConfig.puzzleNumber()
            }
            admonConfigCache.puzzleNumber!!
        } else {
            AdmonMediation.instance.admonConfig.puzzleNumber()
        }

    val cachedSyncId: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.syncId == null) {
                admonConfigCache.syncId = AdmonMediation.instance.admonConfig.syncId()
            }
            admonConfigCache.syncId!!
        } else {
            AdmonMediation.instance.admonConfig.syncId()
        }

    val cachedTestMode: Boolean
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.testMode == null) {
                admonConfigCache.testMode = AdmonMediation.instance.admonConfig.testMode()
            }
            admonConfigCache.testMode!!
        } else {
            AdmonMediation.instance.admonConfig.testMode()
        }

    val cachedTotalIAPAmount: Double
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.totalIAPAmount == null) {
                admonConfigCache.totalIAPAmount = AdmonMediation.instance.admonConfig.totalIAPAmount()
            }
            admonConfigCache.totalIAPAmount!!
        } else {
            AdmonMediation.instance.admonConfig.totalIAPAmount()
        }

    val cachedTrackingId: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.trackingId == null) {
                admonConfigCache.trackingId = AdmonMediation.instance.admonConfig.trackingId()
            }
            admonConfigCache.trackingId!!
        } else {
            AdmonMediation.instance.admonConfig.trackingId()
        }

    val cachedUserEmail: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.userEmail == null) {
                admonConfigCache.userEmail = AdmonMediation.instance.admonConfig.userEmail()
            }
            admonConfigCache.userEmail!!
        } else {
            AdmonMediation.instance.admonConfig.userEmail()
        }

    val cachedUserHashParams: String
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.userHashParams == null) {
                admonConfigCache.userHashParams = AdmonMediation.instance.admonConfig.userHashParams()
            }
            admonConfigCache.userHashParams!!
        } else {
            AdmonMediation.instance.admonConfig.userHashParams()
        }

    val cachedWalletBalance: Int
        get() = if (admonConfigCache.isCached) {
            if (admonConfigCache.walletBalance == null) {
                admonConfigCache.walletBalance = AdmonMediation.instance.admonConfig.walletBalance()
            }
            admonConfigCache.walletBalance!!
        } else {
            AdmonMediation.instance.admonConfig.walletBalance()
        }

    /**
     * While automation runs, a non-empty calendarDayOfUser entry replaces the stored day, so "7"
     * gives 7. The override affects only this getter; updateCalendarDay still compares against the
     * stored field.
     */
    val calendarDay: Int
        get() {
            if (AdmonMediation.instance.isAutomationRunning) {
                val calendarDayOfUser = AutomationData.instance.getPrimitiveUserData("calendarDayOfUser")
                if (calendarDayOfUser.isNotEmpty()) return calendarDayOfUser.toInt()
            }

            return applicationDataField.calendarDay
        }

    var clientId: Int
        get() = applicationDataField.clientId
        set(value) {
            applicationDataField.clientId = value
        }

    var currentPhase: Int
        get() = applicationDataField.crashDataField.currentPhase
        set(value) {
            applicationDataField.crashDataField.currentPhase = value
        }

    val firstSessionOfTheDay: Boolean
        get() = applicationDataField.firstSessionOfDay

    val interstitialGameViewRequestCount: Int
        get() = applicationDataField.adDataField.interstitialGameViewRequestCount

    var interstitialView: Boolean
        get() = applicationDataField.adDataField.isInterstitialView
        set(value) {
            applicationDataField.adDataField.isInterstitialView = value
        }

    fun getIsBackToBackFirstAdPlaying(): Boolean = applicationDataField.isBackToBackFirstAdPlaying

    fun setIsBackToBackFirstAdPlaying(value: Boolean) {
        applicationDataField.isBackToBackFirstAdPlaying = value
    }

    var itViewCallFromMainPuzzle: Boolean
        get() = applicationDataField.adDataField.itViewCallFromMainPuzzle
        set(value) {
            applicationDataField.adDataField.itViewCallFromMainPuzzle = value
        }

    var lastAdViewName: String
        get() = applicationDataField.adDataField.lastAdViewName
        set(value) {
            applicationDataField.adDataField.lastAdViewName = value
        }

    val lastAdViewTime: Long
        get() = applicationDataField.adDataField.lastAdViewTime

    val lastAudioCloseTime: Long
        get() = applicationDataField.adDataField.lastAudioCloseTime

    var lastAudioCloseTimestamp: Long
        get() = applicationDataField.adDataField.lastAudioCloseTimestamp
        set(value) {
            applicationDataField.adDataField.lastAudioCloseTimestamp = value
        }

    val lastAudioViewTime: Long
        get() = applicationDataField.adDataField.lastAudioViewTime

    val lastInterstitialCloseTime: Long
        get() = applicationDataField.adDataField.lastInterstitialCloseTime

    val lastInterstitialShowTime: Long
        get() = applicationDataField.adDataField.lastInterstitialShowTime

    val lastPurchaseDay: Int
        get() = applicationDataField.lastPurchaseDay

    val lastRewardedVideoCloseTime: Long
        get() = applicationDataField.adDataField.lastRewardedVideoCloseTime

    val lastRewardedVideoShowTime: Long
        get() = applicationDataField.adDataField.lastRewardedVideoShowTime

    /**
     * Derived on each read from lastScreen, which onScreenChange fills with the screen that was
     * current before the latest currScreen value.
     */
    val lastSanitizeScreen: String
        get() = MediationUtil.sanitizeToLowercaseAlphabets(applicationDataField.lastScreen)

    /**
     * While automation runs, a non-empty isPayer entry decides the result, and only the exact
     * string "1" counts as a payer, so "true" or "0" give false. Otherwise the stored flag is
     * returned; updatePayerStatus only ever sets that flag to true.
     */
    val payerStatus: Boolean
        get() {
            if (AdmonMediation.instance.isAutomationRunning) {
                val isPayer = AutomationData.instance.getPrimitiveUserData("isPayer")
                if (isPayer.isNotEmpty()) return isPayer == "1"
            }

            return applicationDataField.payerStatus
        }

    var phaseLogicToRun: Int
        get() = applicationDataField.crashDataField.phaseLogicToRun
        set(value) {
            applicationDataField.crashDataField.phaseLogicToRun = value
        }

    val popup: Boolean
        get() = applicationDataField.popup

    val prevSessionCoinGranted: Int
        get() = applicationDataField.adDataField.prevSessionCoinGranted

    val prevSessionRVCapHit: Int
        get() = applicationDataField.adDataField.prevSessionRVCapHit

    val prevSessionRVWatched: Int
        get() = applicationDataField.adDataField.prevSessionRVWatched

    var previousPhase: Int
        get() = applicationDataField.crashDataField.previousPhase
        set(value) {
            applicationDataField.crashDataField.previousPhase = value
        }

    /**
     * Setting the puzzle also stamps puzzleOpenTime with the current time, so the open time marks
     * when the latest value was set here or by the puzzleNum branch of onScreenChange.
     */
    var puzzle: Int
        get() = applicationDataField.puzzleDataField.puzzle
        set(value) {
            applicationDataField.puzzleDataField.apply {
                puzzle = value
                puzzleOpenTime = MediationUtil.getCurrentTimestamp()
            }
        }

    var puzzleClearThresholdStatus: Boolean
        get() = applicationDataField.puzzleDataField.puzzleClearThresholdStatus
        set(value) {
            applicationDataField.puzzleDataField.puzzleClearThresholdStatus = value
        }

    val puzzleClearTime: Int
        get() = applicationDataField.puzzleDataField.puzzleClearTime

    var puzzleLeftWords: Int
        get() = applicationDataField.puzzleDataField.puzzleLeftWords
        set(value) {
            applicationDataField.puzzleDataField.puzzleLeftWords = value
        }

    val puzzleOpenTime: Long
        get() = applicationDataField.puzzleDataField.puzzleOpenTime

    val puzzleType: String
        get() = applicationDataField.puzzleDataField.puzzleType

    val rewardedVideoGameViewRequestCount: Int
        get() = applicationDataField.adDataField.rewardedVideoGameViewRequestCount

    var rewardedVideoView: Boolean
        get() = applicationDataField.adDataField.isRewardedVideoView
        set(value) {
            applicationDataField.adDataField.isRewardedVideoView = value
        }

    val sanitizeScreen: String
        get() = MediationUtil.sanitizeToLowercaseAlphabets(applicationDataField.screen)

    val screen: String
        get() = applicationDataField.screen

    /**
     * Session timing lives only in memory. startNewSession resets it, and the pause time is
     * stamped by updateSessionPauseTime.
     */
    private var sessionAppStartTime: Long = 0
    private var sessionAppPauseTime: Long = 0
    /**
     * Builds a snapshot of the current session, with a side effect. When no pause time has been
     * recorded since startNewSession (pause time 0 or below), it overwrites start time, pause time
     * and ad time with -1 before building the snapshot. The start time then stays -1 until
     * startNewSession runs again.
     */
    internal val sessionData: SessionData
        get() {
            if (sessionAppPauseTime <= 0) {
                sessionAppStartTime = -1L
                sessionAppPauseTime = -1L
                sessionTimeSpentOnAds = -1L
            }

            Logger.d(
                "Data:",
                "ApplicationData: getSessionData: sessionAppStartTime = $sessionAppStartTime sessionAppPauseTime = $sessionAppPauseTime, sessionTimeSpentOnAds = $sessionTimeSpentOnAds isSessionSoftLaunch = $isSessionSoftLaunch"
            )
            return SessionData(
                sessionAppStartTime, sessionAppPauseTime, sessionTimeSpentOnAds,
                isSessionSoftLaunch
            )
        }

    val sessionNumOfTheDay: Int
        get() = applicationDataField.sessionNumOfTheDay

    var shouldForceCloseBackToBackAd: Boolean
        get() = applicationDataField.shouldForceCloseBackToBackAd
        set(value) {
            applicationDataField.shouldForceCloseBackToBackAd = value
        }

    var timeSinceLastAO: Long
        get() = applicationDataField.adDataField.timeSinceLastAO
        set(value) {
            applicationDataField.adDataField.timeSinceLastAO = value
        }

    var timeSinceLastAudio: Long
        get() = applicationDataField.adDataField.timeSinceLastAudio
        set(value) {
            applicationDataField.adDataField.timeSinceLastAudio = value
        }

    var timeSinceLastIT: Long
        get() = applicationDataField.adDataField.timeSinceLastIT
        set(value) {
            applicationDataField.adDataField.timeSinceLastIT = value
        }

    var timeSinceLastMP: Long
        get() = applicationDataField.adDataField.timeSinceLastMP
        set(value) {
            applicationDataField.adDataField.timeSinceLastMP = value
        }

    var timeSinceLastRV: Long
        get() = applicationDataField.adDataField.timeSinceLastRV
        set(value) {
            applicationDataField.adDataField.timeSinceLastRV = value
        }

    var timeSinceLastSTA: Long
        get() = applicationDataField.adDataField.timeSinceLastSTA
        set(value) {
            applicationDataField.adDataField.timeSinceLastSTA = value
        }

    var totalSoftLaunchInADay: Int
        get() = applicationDataField.totalSoftLaunchInADay
        set(value) {
            applicationDataField.totalSoftLaunchInADay = value
        }

    /**
     * Passed into SessionData and set only by startNewSession.
     */
    private var isSessionSoftLaunch = false

    var w2eTriggerSource: String
        get() = applicationDataField.w2eTriggerSource
        set(value) {
            applicationDataField.w2eTriggerSource = value
        }

    fun incInterstitialGameViewRequestCount() {
        applicationDataField.adDataField.apply {
            interstitialGameViewRequestCount += 1
        }
    }

    fun incRewardedVideoGameViewRequestCount() {
        applicationDataField.adDataField.apply {
            rewardedVideoGameViewRequestCount += 1
        }
    }

    /**
     * backToBackShownCount rises here and returns to 0 through resetBackToBackShownCount or when
     * updateCalendarDay sees a new day.
     */
    fun incrementBackToBackShownCount() {
        applicationDataField.backToBackShownCount++
    }

    /**
     * Raised here and zeroed by onRewardedVideoCapReset.
     */
    fun incrementCapRVCount() {
        applicationDataField.adDataField.capRVCount += 1
    }

    fun incrementSessionRVWatched() {
        applicationDataField.adDataField.sessionRVWatched += 1
    }

    fun incrementTotalSoftLaunchInADay() {
        applicationDataField.totalSoftLaunchInADay += 1
    }

    /**
     * Must run before the stored fields are read. loadData restores the previous values, then
     * updateApplicationData refreshes the flags and advances the day and session counters. Each
     * call adds one to sessionNumOfTheDay over the value just loaded when the day has not changed.
     */
    fun initialize() {
        Logger.d("Data:", "ApplicationData: initialize")
        loadData()
        updateApplicationData()
    }

    /**
     * The pause flag and pause time are set before saveData, so both are in the file written for
     * this pause.
     */
    fun onAppPause() {
        appPause = true
        setAppPauseTime()
        saveData()
    }

    /**
     * Clears the pause flag and the three full-screen view flags; appPauseTime, adAppPauseStatus
     * and session timing keep their values.
     */
    fun onAppResume() {
        appPause = false
        interstitialView = false
        rewardedVideoView = false
        appOpenView = false
    }

    /**
     * A value of 0 means no ad is being timed. onFullScreenAdDisplayed sets it, and it is cleared
     * after each hide and by startNewSession.
     */
    private var fullScreenAdDisplayTime: Long = 0
    private var sessionTimeSpentOnAds: Long = 0

    /**
     * Records the session pause time first, so a SessionData read during the ad sees a positive
     * pause time, then starts the ad timer on the local clock. A second call before the hide
     * restarts the timer, so only the latest display counts.
     */
    fun onFullScreenAdDisplayed() {
        updateSessionPauseTime()
        fullScreenAdDisplayTime = MediationUtil.getCurrentLocalTimestamp()
        Logger.d("Data:", "ApplicationData: onFullScreenAdDisplayed: adStartTime=$fullScreenAdDisplayTime")
    }

    /**
     * Adds the time since the matching display to the session's ad total; a display at 10,000 and
     * a hide at 10,045 add 45. A hide with no timed display, or a repeated hide, adds nothing
     * because the timer is zeroed after use.
     */
    fun onFullScreenAdHidden() {
        if (fullScreenAdDisplayTime > 0) {
            val adEndTime = MediationUtil.getCurrentLocalTimestamp()
            val adDuration = adEndTime - fullScreenAdDisplayTime
            sessionTimeSpentOnAds += adDuration
            Logger.d(
                "Data:",
                "ApplicationData: onFullScreenAdHidden: adDuration=$adDuration, totalTimeSpentOnAds=$sessionTimeSpentOnAds"
            )
            fullScreenAdDisplayTime = 0 // Reset for the next ad
        }
    }

    fun onRewardedVideoCapHit() {
        applicationDataField.adDataField.apply {
            sessionRVCapHit += 1
        }
    }

    fun onRewardedVideoCapReset() {
        applicationDataField.adDataField.capRVCount = 0
    }

    /**
     * Adds coinGranted to the session total when the key is present, so {"coinGranted": 25} on a
     * total of 40 gives 65. A value that is not an integer, such as "abc" or null, adds 0. A
     * nested object or array makes jsonPrimitive throw, which is caught and logged with the total
     * unchanged.
     */
    fun onRewardedVideoCoinGranted(data: JsonObject) {
        try {
            if (data.containsKey("coinGranted")) {
                applicationDataField.adDataField.sessionCoinGranted += data["coinGranted"]?.jsonPrimitive?.intOrNull
                    ?: 0
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data on rewarded video coin granted", e)
        }
    }

    /**
     * Forwards the payload to the feature controller before storing anything, so anything it reads
     * from this object still holds the previous values. Each key is applied only when present, and
     * a present key of the wrong type stores a default: an empty screen, false, puzzle 0 or left
     * words -1. An exception from the controller or from a non-primitive value skips the remaining
     * keys and is logged.
     */
    suspend fun onScreenChange(data: JsonObject) {
        try {
            AdmonMediation.instance.featureController.onScreenChange(data)

            if (data.containsKey("currScreen")) {
                // The old screen moves into lastScreen before being overwritten; two events with
                // the same currScreen leave both fields equal.
                applicationDataField.lastScreen = applicationDataField.screen
                Logger.d("Data:", "onScreenChange: screen - ${data["currScreen"]?.jsonPrimitive?.contentOrNull}")
                applicationDataField.screen = data["currScreen"]?.jsonPrimitive?.contentOrNull ?: ""
            }

            if (data.containsKey("isPopup")) {
                Logger.d("Data:", "onScreenChange: popup - ${data["isPopup"]?.jsonPrimitive?.booleanOrNull}")
                applicationDataField.popup = data["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if (data.containsKey("soundStatus")) {
                Logger.d("Data:", "onScreenChange: soundStatus - ${data["soundStatus"]?.jsonPrimitive?.booleanOrNull}")
                applicationDataField.appSoundStatus = data["soundStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if (data.containsKey("puzzleNum")) {
                Logger.d("Data:", "onScreenChange: puzzleNum - ${data["puzzleNum"]?.jsonPrimitive?.intOrNull}")
                applicationDataField.puzzleDataField.apply {
                    // {"puzzleNum": 42} stores 42 and stamps the open time; {"puzzleNum": "x"}
                    // stores 0 and still stamps it.
                    puzzle = data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0
                    puzzleOpenTime = MediationUtil.getCurrentTimestamp()
                }
            }

            if (data.containsKey("puzzleClearThresholdStatus")) {
                Logger.d(
                    "Data:",
                    "onScreenChange: puzzleClearThresholdStatus - ${
                        data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull
                    }"
                )
                applicationDataField.puzzleDataField.puzzleClearThresholdStatus =
                    data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if (data.containsKey("puzzleLeftWords")) {
                // Writes through the puzzleLeftWords property of
                // AdmonMediation.instance.applicationData, whose setter stores into
                // puzzleDataField; -1 is stored when the value is not an integer.
                AdmonMediation.instance.applicationData.puzzleLeftWords =
                    data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data on screen change", e)
        }
    }

    /**
     * Applies the same two puzzle keys as onScreenChange without calling the feature controller;
     * absent keys leave the stored values unchanged.
     */
    fun onWordClear(data: JsonObject) {
        try {
            if (data.containsKey("puzzleClearThresholdStatus")) {
                Logger.d(
                    "Data:",
                    "onWordClear: puzzleClearThresholdStatus - ${
                        data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull
                    }"
                )
                applicationDataField.puzzleDataField.puzzleClearThresholdStatus =
                    data["puzzleClearThresholdStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            }

            if (data.containsKey("puzzleLeftWords")) {
                Logger.d(
                    "Data:",
                    "onWordClear: puzzleLeftWords - ${
                        data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1
                    }"
                )
                AdmonMediation.instance.applicationData.puzzleLeftWords =
                    data["puzzleLeftWords"]?.jsonPrimitive?.intOrNull ?: -1
            }
        } catch (e: Exception) {
            Logger.e("Data:", "ApplicationData: Could not parse data on screen change", e)
        }
    }

    fun resetBackToBackShownCount() {
        applicationDataField.backToBackShownCount = 0
    }

    /**
     * Writes the stored pause flag directly, around the private setter of appPause, together with
     * the status string exposed by appPauseStatus. Unlike onAppPause, it neither stamps the pause
     * time nor saves.
     */
    fun setAdAppPauseStatus(pauseStatus: Boolean, adAppPauseStatus: String) {
        applicationDataField.appPause = pauseStatus
        applicationDataField.adAppPauseStatus = adAppPauseStatus
    }

    /**
     * Each set method from here to setLastRewardedVideoShowTime stamps its field with
     * getCurrentTimestamp, the same clock as appPauseTime and puzzleOpenTime. Session and ad
     * duration timing use getCurrentLocalTimestamp instead.
     */
    fun setLastAdViewTime() {
        applicationDataField.adDataField.lastAdViewTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastAudioCloseTime() {
        applicationDataField.adDataField.lastAudioCloseTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastAudioViewTime() {
        applicationDataField.adDataField.lastAudioViewTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastInterstitialCloseTime() {
        applicationDataField.adDataField.lastInterstitialCloseTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastInterstitialShowTime() {
        applicationDataField.adDataField.lastInterstitialShowTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastRewardedVideoCloseTime() {
        applicationDataField.adDataField.lastRewardedVideoCloseTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastRewardedVideoShowTime() {
        applicationDataField.adDataField.lastRewardedVideoShowTime = MediationUtil.getCurrentTimestamp()
    }

    /**
     * Starts session timing on the local clock. A pause time of 0 marks that no pause is recorded
     * yet, which sessionData treats as missing. Clearing fullScreenAdDisplayTime drops any ad
     * still being timed, so a hide arriving after this adds nothing.
     */
    fun startNewSession(isSoftLaunch: Boolean) {
        sessionAppStartTime = MediationUtil.getCurrentLocalTimestamp()
        sessionAppPauseTime = 0
        sessionTimeSpentOnAds = 0
        isSessionSoftLaunch = isSoftLaunch
        fullScreenAdDisplayTime = 0
        Logger.d(
            "Data:",
            "ApplicationData: startNewSession: isSoftLaunch=$isSoftLaunch, startTime=$sessionAppStartTime"
        )
    }

    /**
     * Marks the user as a payer and counts whole days since the purchase day. With newPurchase,
     * the purchase day is today, so lastPurchaseDay becomes 0; otherwise the cached purchase
     * timestamp is used. Example: a purchase midnight of 2,000,000 and today's midnight of
     * 2,172,800 give 2.
     */
    fun updatePayerStatus(newPurchase: Boolean = false) {
        val purchaseTime = if (newPurchase) {
            MediationUtil.getLocalMidnightTimestampUsingUtc(MediationUtil.getCurrentTimestamp())
        } else {
            MediationUtil.getLocalMidnightTimestampUsingUtc(
                AdmonMediation.instance.applicationData.cachedPurchaseTimestamp
            )
        }
        val currentTime =
            MediationUtil.getLocalMidnightTimestampUsingUtc(MediationUtil.getCurrentTimestamp())
        // When the purchase midnight is not positive, nothing is stored and the controller is not
        // notified; payerStatus is never set back to false here.
        if (purchaseTime > 0) {
            applicationDataField.payerStatus = true
            applicationDataField.lastPurchaseDay = ((currentTime - purchaseTime) / 86400).toInt()

            AdmonMediation.instance.featureController.onPayerStatusUpdate()
        }
        // Sent in both cases, and it carries the config purchase timestamp even when newPurchase
        // is true.
        AdmonMediation.instance.mediation.trackDebug(
            "payer_flag",
            "marked_payer",
            AdmonMediation.instance.applicationData.cachedPurchaseTimestamp.toString(),
            purchaseTime.toString(),
            applicationDataField.lastPurchaseDay.toString(),
            ""
        )
        Logger.d(
            "Data:",
            "updatePayerStatus: payerStatus - ${applicationDataField.payerStatus} days since last purchase: ${applicationDataField.lastPurchaseDay}"
        )
    }

    /**
     * Public, so other callers can stamp it as well as onFullScreenAdDisplayed; the latest call
     * wins. A positive value stops sessionData from overwriting the session values with -1.
     */
    fun updateSessionPauseTime() {
        sessionAppPauseTime = MediationUtil.getCurrentLocalTimestamp()
        Logger.d("Data:", "ApplicationData: updateSessionPauseTime: pauseTime=$sessionAppPauseTime")
    }

    /**
     * Stores the cleared puzzle's type and clear time when present; a puzzleTime that is not an
     * integer stores 0. The finally block clears puzzleClearThresholdStatus even when parsing
     * fails, so after any call the flag is false until a later write sets it.
     */
    fun onPuzzleClear(data: JsonObject) {
        try {
            if (data.containsKey("puzzleType")) {
                Logger.d("Data:", "onPuzzleClear: puzzleType - ${data["puzzleType"]?.jsonPrimitive?.contentOrNull}")
                applicationDataField.puzzleDataField.puzzleType =
                    data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
            }

            if (data.containsKey("puzzleTime")) {
                Logger.d("Data:", "onPuzzleClear: puzzleTime - ${data["puzzleTime"]?.jsonPrimitive?.intOrNull}")
                applicationDataField.puzzleDataField.puzzleClearTime =
                    data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "ApplicationData: Could not parse data on puzzle clear", e)
        } finally {
            applicationDataField.puzzleDataField.puzzleClearThresholdStatus = false
        }
    }
}
