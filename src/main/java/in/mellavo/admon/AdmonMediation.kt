/*
 * Coordinates an ad-mediation runtime from a single shared instance: initialize() stores the host
 * config, then on a background task brings up application data, optional automation, tracking, the
 * feature controller, ad mediation and audio mediation, in that order. Once isInitialized is true,
 * app lifecycle calls (onAppPause, onAppResume) and JSON actions from the host (onAction) are
 * fanned out to those components, mostly on background tasks. Pause and resume timestamps are kept
 * in the database settings so that a resume is only recorded after a pause. Listeners set through
 * setCallbacks receive the initialization result together with combined audio and feature session
 * data.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audioMediation.AudioMediation
import `in`.mellavo.admon.automation.AutomationConfig
import `in`.mellavo.admon.automation.AutomationController
import `in`.mellavo.admon.callbacks.AudioMediationListeners
import `in`.mellavo.admon.callbacks.FeatureListeners
import `in`.mellavo.admon.callbacks.MediationListeners
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.data.ApplicationData
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.FeatureController
import `in`.mellavo.admon.health.IntegrationValidator
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The private constructor plus the lazy companion instance make this a process-wide singleton;
 * every component field is created once in init and reused for the app's lifetime.
 */
class AdmonMediation private constructor() {
    /**
     * Set just before the background initialization starts and cleared when it succeeds or fails,
     * so that repeated initialize() calls made while it runs return early.
     */
    private var isInitializationInProcess: Boolean
    val utilPlatform: UtilPlatform
    /**
     * Assigned only in initialize(); reading it earlier, as reportException and the companion
     * getExperimentVariant do, throws UninitializedPropertyAccessException.
     */
    lateinit var admonConfig: AdmonConfig
    var applicationData: ApplicationData
    /**
     * Created only when applicationData.automationEnabled is true during initialization; otherwise
     * it stays null, and isAutomationRunning is then false.
     */
    private var automationController: AutomationController? = null
    var mediation: Mediation
    var audioMediation: AudioMediation
    var featureController: FeatureController
    /**
     * Only ever switched from false to true, by updateHealthTrackingStatus during initialization.
     */
    var isHealthTrackingEnabled: Boolean = false
    /**
     * Becomes true only at the end of a successful background initialization; onAction, onAppPause
     * and onAppResume do nothing while it is false.
     */
    var isInitialized: Boolean

    // Listeners
    var mediationListeners: MediationListeners? = null
    var featureListeners: FeatureListeners? = null
    var audioMediationListeners: AudioMediationListeners? = null

    // Call forms of the properties above, as the callers write them.
    @JvmName("applicationDataOf") fun getApplicationData() = applicationData
    @JvmName("mediationOf") fun getMediation() = mediation
    @JvmName("audioMediationOf") fun getAudioMediation() = audioMediation
    @JvmName("featureControllerOf") fun getFeatureController() = featureController
    @JvmName("admonConfigOf") fun getAdmonConfig() = admonConfig
    @JvmName("isInitializedOf") fun isInitialized() = isInitialized
    @JvmName("isAutomationRunningOf") fun isAutomationRunning() = isAutomationRunning
    @JvmName("isHealthTrackingEnabledOf") fun isHealthTrackingEnabled() = isHealthTrackingEnabled
    @JvmName("mediationListenersOf") fun getMediationListeners() = mediationListeners
    @JvmName("audioMediationListenersOf") fun getAudioMediationListeners() = audioMediationListeners

    /**
     * Hands an exception to the host's config, which reports it.
     */
    fun reportException(e: Exception) {
        admonConfig.logException(e)
    }

    // These helper functions will be called when the body of launchDefault() fails
    private fun handleInitializationFailure(e: Exception) {
        // isInitialized is left false, so a later initialize() call is allowed to retry from the
        // start.
        isInitializationInProcess = false
        Logger.e(TAG, "initialize: SDK Initialization failed", e)
        if (mediationListeners != null) {
            // The listener learns only that initialization failed; the exception itself is logged
            // but not passed on.
            mediationListeners!!.onInitializationFailed()
        }
    }

    private fun handlePauseFailure(e: Exception) {
        Logger.e(TAG, "Failed to force sync tracking on app pause", e)
    }

    private fun handleResumeFailure(e: Exception) {
        Logger.e(TAG, "Failed to force sync tracking on app resume", e)
    }

    private// Get audio and feature session data
    /**
     * Builds an empty JSON object, lets audio mediation add its data, then passes that result to
     * the feature controller, whose output is serialized; the feature controller therefore sees
     * the audio fields.
     */
    val sessionData: String
        get() {
            val data: JsonObject = buildJsonObject { }
            val returnData = audioMediation.getSessionData(data)
            return featureController.getSessionData(returnData).toString()
        }

    private fun updateHealthTrackingStatus() {
        // Only variant 1 turns health tracking on; any other value leaves the flag unchanged.
        if (admonConfig.getExperimentVariant("admon_health_tracking") == 1) {
            isHealthTrackingEnabled = true
        }
    }

    private fun updateIntegrationConfig() {
        // Overwrites clientId with 2 when cachedAmazonBuild is set; it runs after
        // featureController.initialize(), so anything that read clientId before that point saw the
        // earlier value.
        if(applicationData.cachedAmazonBuild){
            applicationData.clientId = 2
        }
    }

    /**
     * Every component is constructed here, but admonConfig is not; it stays unset until
     * initialize().
     */
    init {
        isInitializationInProcess = false
        isInitialized = false
        utilPlatform = getUtilPlatform()
        mediation = Mediation()
        audioMediation = AudioMediation()
        featureController = FeatureController()
        applicationData = ApplicationData()
    }

    /**
     * stores the app pause time in settings and updates the time since last close of eligible ads
     */
    fun checkAndSetAppPauseParams() {
        try {
            // Both flags are checked because the settings store cannot be used until
            // DataBaseHelper has been initialized; if either is false the call does nothing.
            if (isInitialized && DataBaseHelper.getInstance().isInitialized) {
                val settings = DataBaseHelper.getInstance().primitiveSettings
                // This stored pause time is what checkAndSetAppResumeParams compares against.
                settings.putLong("last_app_pause_time", MediationUtil.getCurrentTimestamp())
                mediation.updateTimeSinceLastCloseOfEligibleAds()
                audioMediation.updateTimeSinceLastCloseOfEligibleAds()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "onAppResume, caught exception while updating resume time", e)
        }
    }

    /**
     * updates App resume time in settings if the app was paused after the last resume
     */
    fun checkAndSetAppResumeParams() {
        try {
            if (isInitialized && DataBaseHelper.getInstance().isInitialized) {
                val settings = DataBaseHelper.getInstance().primitiveSettings
                val appResumeTime: Long = settings.getLong("last_app_resume_time", 0)
                val appPauseTime: Long = settings.getLong("last_app_pause_time", 0)

                // A resume time is written only if a pause happened after the last recorded
                // resume; e.g. pause 1000, resume 900 writes the current time, while pause 1000,
                // resume 1200 leaves it, so repeated resumes without a pause keep the first resume
                // time.
                if (appPauseTime > appResumeTime) {
                    settings.putLong("last_app_resume_time", MediationUtil.getCurrentTimestamp())
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "onAppResume, caught exception while updating pause time", e)
        }
    }

    /**
     * returns time since last close of ads for respective game placement
     */
    fun getTimeSinceLastClose(gamePlacement: Int): Long {
        // placement 6 is served by audio mediation, the others listed here by mediation
        when (gamePlacement) {
            // The interstitial, rewarded, app-open, mid-puzzle and screen-transition placements
            // are all delegated to mediation with the placement passed through; any unlisted
            // placement returns 0.
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL, MediationConstants.AD_GAME_PLACEMENT_REWARDED, MediationConstants.AD_GAME_PLACEMENT_APP_OPEN, MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> return mediation.getTimeSinceLastClose(gamePlacement)
            MediationConstants.AD_GAME_PLACEMENT_AUDIO -> return audioMediation.getTimeSinceLastAudio()
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> return mediation.getTimeSinceLastClose(gamePlacement)
            else -> return 0
        }
    }

    /**
     * Ignores the call, with a debug log, after a successful initialization or while one is still
     * running.
     */
    fun initialize(config: AdmonConfig) {
        if (isInitialized) {
            Logger.d(TAG, "already Initialized, returning.")
            return
        }

        if (isInitializationInProcess) {
            Logger.d(TAG, "initialization in progress, returning.")
            return
        }

        Logger.d(TAG, "initialize: hasConsent - " + config.hasConsent())
        // The config is stored before the background block runs because
        // updateHealthTrackingStatus() in that block reads it.
        admonConfig = config
        // Tracking id and config caching happen on the calling thread, before the background block
        // reads them.
        TrackingManager.getInstance().cacheTrackingId()
        applicationData.cacheAdmonConfig()
        isInitializationInProcess = true
        // Any exception thrown in this block is routed to handleInitializationFailure, which
        // resets the in-progress flag.
        ExecutorUtil.launchDefault({
            // check integration and Initialize Health
            IntegrationValidator.checkConfigIntegrationStatus()
            IntegrationValidator.checkListenerIntegrationStatus()
            updateHealthTrackingStatus()
            // application data Initialization
            applicationData.initialize()

            // automation setup
            if (applicationData.automationEnabled) {
                Logger.d("Automation:", "automation is enabled initializing controller")
                automationController = AutomationController()
                automationController!!.initialize()
            }

            // replace config with automation config
            if (isAutomationRunning) {
                // Wrapping happens after the automation controller has started; from here on every
                // read of admonConfig, including the companion shortcuts, goes through the
                // AutomationConfig wrapper.
                admonConfig = AutomationConfig(admonConfig)
            }

            // Tracking is started after the config may have been replaced, so it sees the
            // automation config when automation is running.
            TrackingManager.getInstance().initialize()

            // track app open event
            mediation.trackAd("", "hard_launch", java.lang.String.valueOf(applicationData.firstSessionOfTheDay), "", "", java.lang.String.valueOf(applicationData.sessionNumOfTheDay))

            val timeSinceLastAdView: String
            // A lastAdViewTime of 0 means no ad view has been recorded and is reported as "-1";
            // otherwise it is the elapsed time, e.g. now 5000 and last view 3000 gives "2000".
            if (applicationData.lastAdViewTime == 0L) {
                timeSinceLastAdView = "-1"
            } else {
                timeSinceLastAdView = (MediationUtil.getCurrentTimestamp() - applicationData.lastAdViewTime).toString()
            }

            mediation.trackAd(applicationData.lastAdViewName,
                    "game_return", "", timeSinceLastAdView, "hard_launch", "")

            // Feature controller Initialization
            featureController.initialize()

            // update integration config
            updateIntegrationConfig()

            TrackingManager.getInstance().track("debug", "session_start_memory", java.lang.String.valueOf(DeviceUtil.getAvailableMemory()), "", "", "", "")

            // check eligibility
            val isMultiMediationEligible: Boolean = MultiMediationEligibility.getInstance().loadRuntimesAndCheckEligible()
            // Stored as the string "1" or "0" in the settings.
            DataBaseHelper.saveToSettings("multi_mediation_flag", if (isMultiMediationEligible) "1" else "0")

            // Both mediation components receive the consent value cached from the config earlier
            // in initialize().
            mediation.initialize(applicationData.cachedHasConsent)
            // Audio Mediation Initialization
            audioMediation.initialize(applicationData.cachedHasConsent)

            Logger.d(TAG, "initialize: SDK Initialized")
            // Set only after every component above has been initialized, so the gated methods
            // never reach a half-initialized component.
            isInitialized = true
            isInitializationInProcess = false
            // On a first launch both stored times are 0, so nothing is written; after an earlier
            // session's pause, the current time is stored as the resume time.
            checkAndSetAppResumeParams()

            if (mediationListeners != null) {
                // Session data is built only when a listener is present to receive it.
                val sessionData: String = this@AdmonMediation.sessionData
                mediationListeners!!.onInitialized(sessionData)
            }
        }) { exception ->
            handleInitializationFailure(exception)
        }
    }

    /**
     * returns boolean based on automation enabled and test mode
     */
    val isAutomationRunning: Boolean
        get() = (applicationData.automationEnabled && automationController != null && automationController!!.getIsAutomationRunning() && applicationData.cachedTestMode)

    /**
     * parses actionData to JSON and dispatches the action to the matching
     * components on a background coroutine
     *
     * @param actionData
     */
    fun onAction(actionData: String) {
        if (!isInitialized) {
            return
        }

        ExecutorUtil.launchDefault({
            try {
                // A string that is not a JSON object makes this throw; the exception is caught
                // below and logged with the raw input.
                val data: JsonObject = Json.parseToJsonElement(actionData).jsonObject
                val action: String
                if (data.get("action") != null) {
                    // A missing key or a JSON null value both become "default", which is logged as
                    // unparseable, as is an action literally named "default".
                    action = data.get("action")!!.jsonPrimitive.contentOrNull ?: "default"
                } else {
                    action = "default"
                }

                // Some actions fan out to several components in a fixed order, e.g. onPuzzleClear
                // updates applicationData before featureController, mediation and audioMediation.
                when (action) {
                    "default" -> Logger.e(TAG, "Could not parse action")
                    "onUserInteraction" -> featureController.onUserInteraction()
                    "onPuzzleClear" -> {
                        applicationData.onPuzzleClear(data)
                        featureController.onPuzzleClear(data)
                        mediation.onPuzzleClear()
                        audioMediation.onPuzzleClear()
                    }

                    "onPurchase" -> featureController.onPurchase(data)
                    "onWordClear" -> {
                        audioMediation.onWordClear(data)
                        applicationData.onWordClear(data)
                    }

                    "adOpportunity" -> featureController.onAdOpportunity(data)
                    "onPopupDismissed" -> featureController.onPopupDismissed(data)
                    "onScreenChange" -> {
                        applicationData.onScreenChange(data)
                        audioMediation.onScreenChange(data)
                        featureController.onScreenChange()
                    }

                    "rewardedVideoCapHit" -> applicationData.onRewardedVideoCapHit()
                    "rewardedVideoCapReset" -> applicationData.onRewardedVideoCapReset()
                    "rewardedVideoCoinGranted" -> applicationData.onRewardedVideoCoinGranted(data)
                    "onRuntimeUpdated" -> featureController.onRuntimeUpdated()
                    "brightSDK" -> featureController.onBrightSdkAction(data)
                    else -> Logger.e(TAG, "Invalid action passed in onAction")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "onAction: Could not parse JSON for action" + " - " + actionData, e)
            }
        })
    }

    /**
     * called in onAppPause events, will save timestamp to track time since last app pause
     *
     * @param onActualPause
     */
    fun onAppPause(onActualPause: Boolean) {
        Logger.d(TAG, "onAppPause: onActualPause - " + onActualPause)
        if (!isInitialized) {
            return
        }

        if (onActualPause) {
            // Pause timestamps are written on the calling thread, and only for an actual pause,
            // before the background work starts.
            checkAndSetAppPauseParams()
        }

        ExecutorUtil.launchDefault({
            // Tracking is flushed on every pause call, but component pause handlers run only for
            // an actual pause; the feature controller is always called and receives the flag.
            TrackingManager.getInstance().forceSyncToServer()

            if (onActualPause) {
                applicationData.onAppPause()
                mediation.onAppPause()
                audioMediation.onAppPause()
            }
            featureController.onAppPause(onActualPause)
        }) { exception ->
            handlePauseFailure(exception)
        }
    }

    /**
     * called in onAppResume events, will save timestamp of the app resume and track the game return
     *
     * @param onActualResume
     */
    fun onAppResume(onActualResume: Boolean) {
        Logger.d(TAG, "onAppResume: onActualResume - " + onActualResume)
        if (!isInitialized) {
            return
        }

        // The resume time is written synchronously, before the background work below.
        checkAndSetAppResumeParams()

        ExecutorUtil.launchDefault({
            // Any background sync scheduled on the platform is cancelled before the resume work
            // runs.
            utilPlatform.cancelBackgroundSync()
            if (onActualResume) {
                applicationData.onAppResume()
            }

            // Feature Controller on App Resume
            featureController.onAppResume(onActualResume)
            // audio mediation onAppResume
            audioMediation.onAppResume()
            // Mediation onAppResume
            mediation.onAppResume(onActualResume)

            val timeSinceLastAdView: String
            if (applicationData.lastAdViewTime == 0L) {
                timeSinceLastAdView = "-1"
            } else {
                timeSinceLastAdView = (MediationUtil.getCurrentTimestamp() - applicationData.lastAdViewTime).toString()
            }

            // Same game_return event as in initialize(), but tagged "soft_launch" instead of
            // "hard_launch".
            mediation.trackAd(applicationData.lastAdViewName,
                    "game_return", "", timeSinceLastAdView, "soft_launch", "")
        }) { exception ->
            handleResumeFailure(exception)
        }
    }

    /**
     * sets the mediation, feature and audio mediation listeners
     *
     * @param mediationListeners
     * @param featureListeners
     * @param audioMediationListeners
     */
    fun setCallbacks(mediationListeners: MediationListeners?, featureListeners: FeatureListeners?,
                     audioMediationListeners: AudioMediationListeners?) {
        // All three listeners are replaced together; passing null for one clears it.
        this.mediationListeners = mediationListeners
        this.featureListeners = featureListeners
        this.audioMediationListeners = audioMediationListeners
    }

    /**
     * to update status of puzzle threshold clear
     *
     * @param value
     */
    fun setPuzzleClearThresholdStatus(value: Boolean) {
        applicationData.puzzleClearThresholdStatus = value
    }

    /**
     * updates the applicationData current puzzle number
     *
     * @param puzzleNum
     */
    fun setPuzzleNum(puzzleNum: Int) {
        applicationData.puzzle = puzzleNum
    }

    /**
     * method set's screenAfterAppPause
     * @param screen screen to set
     */
    fun setScreenAfterAppPause(screen: String){
        // Stored on the mediation data, not in applicationData.
        mediation.mediationData.setScreenAfterAppPause(screen)
    }

    companion object {
        private val TAG: String = "AdmonMediation:"

        /**
         * Kotlin's lazy uses synchronized initialization by default, so concurrent first accesses
         * still create a single instance.
         */
        val instance: AdmonMediation by lazy {
            AdmonMediation()
        }
        /**
         * The instance property already compiles to a getInstance() getter, so this function is
         * given another JVM name.
         */
        @JvmName("instanceOf") fun getInstance(): AdmonMediation = instance

        // Shorthands on the companion that callers use.
        fun reportException(e: Exception) = instance.reportException(e)
        fun getCachedGameId(): Int = instance.applicationData.cachedGameId
        /**
         * Reads the lateinit admonConfig, so calling it before initialize() throws; once
         * automation runs, the value comes from the AutomationConfig wrapper.
         */
        fun getExperimentVariant(key: String): Int = instance.admonConfig.getExperimentVariant(key)
        fun calendarDay(): Int = instance.applicationData.calendarDay
        fun isPayer(): Boolean = instance.applicationData.payerStatus
        fun historicalClient() = instance.featureController.historicalClient
    }
}
