/*
 * Connects app lifecycle and game events to AudioController, sends audio ad tracking events and
 * keeps count of time since the last audio ad. initialize must finish first: until then, and
 * permanently when the feature is off or the user has the no-ads status, every event handler is a
 * no-op because each checks isInitialized and the controller's eligibility. Time since the last
 * audio ad is kept in ApplicationData as an accumulated total.
 * updateTimeSinceLastCloseOfEligibleAds adds each finished foreground stretch to that total, and
 * getTimeSinceLastAudio adds the current stretch on top without storing it.
 */
package `in`.mellavo.admon.audioMediation

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audioMediation.audio.AudioController
import `in`.mellavo.admon.data.ApplicationData
import `in`.mellavo.admon.data.AudioMediationData
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

class AudioMediation {
    val audioController: AudioController
    var audioMediationData: AudioMediationData? = null
    var isInitialized = false

    init {
        audioController = AudioController()
    }

    /**
     * Works before initialize, because the controller is created when this object is constructed.
     */
    fun getSessionData(sessionData: JsonObject): JsonObject {
        return audioController.getSessionData(sessionData)
    }

    /**
     * Example: stored total 30000, last resume 1000, last audio close 5000, now 9000 gives 30000 +
     * (9000 - 5000) = 34000. Returns 0 when any read throws.
     */
    fun getTimeSinceLastAudio(): Long {
        try {
            val db = DataBaseHelper.getInstance().primitiveSettings
            val applicationData: ApplicationData = AdmonMediation.instance.applicationData
            val timeSinceLastClose = applicationData.timeSinceLastAudio
            val timeToAppActivate = db.getLong(
                "last_app_resume_time",
                0L
            )
            val lastAudioClosedTimestamp = applicationData.lastAudioCloseTimestamp
            // Counting starts at whichever came later, so time before the latest resume or before
            // the latest ad close is not counted.
            val lastPauseReferenceTime: Long = Math.max(timeToAppActivate, lastAudioClosedTimestamp)
            return timeSinceLastClose + (MediationUtil.getCurrentTimestamp() - lastPauseReferenceTime)
        } catch (err: Exception) {
            Logger.e("Audio:",
                "getTimeSinceLastClose, caught exception while getting time since last close for audio",
                err)
        }
        return 0
    }

    suspend fun initialize(isUserConsentObtained: Boolean) {
        // Returning here leaves isInitialized false, so all later event handlers ignore their
        // events.
        if (!AdmonMediation.instance.admonConfig.featureAudioAdsEnabled() || AdmonMediation.instance.featureController.historicalClient.userNoAdsStatus) {
            return
        }
        // Must be assigned before the flag is set, since onAppPause dereferences it with `!!` once
        // the flag is true.
        audioMediationData = AudioMediationData()
        audioController.initialize(isUserConsentObtained)
        isInitialized = true
    }

    fun onAppPause() {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            // Data is saved before the controller is told the activity went to the background.
            audioMediationData!!.saveData()
            audioController.handleActivityState(false)
        }
    }

    fun onAppResume() {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            audioController.handleActivityState(true)
        }
    }

    fun onPuzzleClear() {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            // The active screen name is matched as a substring of each configured trigger, so the
            // screen "game" matches the trigger "game_over".
            val activeScreen: String = BaseViewHelper.getScreen2(AdmonMediation.Companion)
            val triggerScreens: Array<String> = AdmonMediation.instance.admonConfig.getAudioTriggerScreens()
            for (triggerScreen in triggerScreens) {
                if (triggerScreen.contains(activeScreen)) {
                    audioController.resetAudioAdsParams()
                    // Stops after the first match so the parameters are reset at most once per
                    // clear.
                    break
                }
            }
        }
    }

    fun onScreenChange(properties: JsonObject) {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            try {
                // variant is 0 when the key is absent and -1 when it is present but not an
                // integer; onWordsVariant is -1 in both cases. If a value is not a JSON primitive,
                // jsonPrimitive throws, the error is logged and the controller is not called.
                val variant =
                    if (properties.containsKey("gridCellOverlapClearedUiVariant")) properties["gridCellOverlapClearedUiVariant"]?.jsonPrimitive?.intOrNull
                        ?: -1
                    else
                        0
                val onWordsVariant = if (properties.containsKey("gridCellOverlapClearedUiVariantOnWords")) properties["gridCellOverlapClearedUiVariantOnWords"]?.jsonPrimitive?.intOrNull ?: -1
                        else
                            -1

                audioController.onScreenChange(variant, onWordsVariant)
            } catch (err: Exception) {
                Logger.e("Audio:",
                    "Could not parse data on screen change",
                    err)
            }
        }
    }

    fun onWordClear(properties: JsonObject) {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            try {
                // Absent key and non-integer value both become -1; a non-primitive value throws
                // and is logged below.
                val onWordsVariant =
                    if (properties.containsKey("gridCellOverlapClearedUiVariantOnWords")) {
                        properties["gridCellOverlapClearedUiVariantOnWords"]?.jsonPrimitive?.intOrNull
                            ?: -1
                    } else
                        -1
                audioController.onWordClear(onWordsVariant)
            } catch (err: Exception) {
                Logger.e("Audio:",
                    "Could not parse data on word clear",
                    err)
            }
        }
    }

    fun setIsAudioAdCanceledByUser() {
        if (isInitialized && audioController.getAudioAdsEligibility()) {
            audioController.setIsAudioAdCanceledByUser()
        }
    }

    /**
     * Passes placementType through; the overload below always sends "audio" in that slot.
     */
    fun trackAd(
        placementType: String,
        action: String,
        audioAdTrigger: String,
        typeOfAd: String,
        networkName: String,
        creativeId: String,
    ) {
        TrackingManager.instance
            .track("ad_tracking_audio",
                placementType,
                action,
                audioAdTrigger,
                typeOfAd,
                networkName,
                creativeId)
    }

    fun trackAd(
        action: String,
        audioAdTrigger: String,
        typeOfAd: String,
        networkName: String,
        creativeId: String,
    ) {
        TrackingManager.instance
            .track(
                "ad_tracking_audio",
                "audio",
                action,
                audioAdTrigger,
                typeOfAd,
                networkName,
                creativeId
            )
    }

    /**
     * Sends an empty creative id; the four-argument overload below sends a given one.
     */
    fun trackAdWithNetwork(
        networkName: String,
        action: String,
        typeOfAd: String,
    ) {
        // With puzzle 12 on screen "home", the trigger is "12@home".
        val activeScreen: String = BaseViewHelper.getScreen2(AdmonMediation.Companion)
        // trigger is built from the current puzzle and the active screen, joined by "@"
        val adTrigger: String =
            "" + AdmonMediation.instance.applicationData.puzzle + "@" + activeScreen
        TrackingManager.instance
            .track(
                "ad_tracking_audio",
                "audio",
                action,
                adTrigger,
                typeOfAd,
                networkName,
                ""
            )
    }

    fun trackAdWithNetwork(
        networkName: String,
        action: String,
        typeOfAd: String,
        creativeId: String,
    ) {
        val activeScreen: String = BaseViewHelper.getScreen2(AdmonMediation.Companion)
        // trigger is built from the current puzzle and the active screen, joined by "@"
        val adTrigger: String =
            "" + AdmonMediation.instance.applicationData.puzzle + "@" + activeScreen
        TrackingManager.instance
            .track(
                "ad_tracking_audio",
                "audio",
                action,
                adTrigger,
                typeOfAd,
                networkName,
                creativeId
            )
    }

    /**
     * Category joins network, screen and puzzle with dots, so "netA", "home" and 12 give
     * "netA.home.12". Revenue is sent as its Double text, so 0.0025 becomes "0.0025".
     */
    fun trackILRDWithNetwork(
        networkName: String,
        placementId: String,
        typeOfAd: String,
        impressionData: String,
        revenue: Double,
    ) {
        val activeScreen: String = BaseViewHelper.getScreen2(AdmonMediation.Companion)
        val category: String = networkName + "." + activeScreen + "." + AdmonMediation.instance.applicationData.puzzle
        TrackingManager.instance
            .track(
                "audio_ilrd",
                placementId,
                "audio",
                typeOfAd,
                category,
                impressionData,
                revenue.toString() + ""
            )
    }

    /**
     * Meant to run at pause. It adds the time from the later of the last resume and the last audio
     * close up to the last pause. Example: resume 1000, close 4000, pause 10000 adds 6000.
     */
    fun updateTimeSinceLastCloseOfEligibleAds() {
        try {
            val db = DataBaseHelper.getInstance().primitiveSettings
            val applicationData: ApplicationData = AdmonMediation.instance.applicationData
            val timeToAppActivate = db.getLong(
                "last_app_resume_time",
                0L
            )
            val timeToAppDeactivate = db.getLong(
                "last_app_pause_time",
                0L
            )

            // A pause time that is not later than the resume time belongs to an earlier session,
            // so nothing is added. For example, pause 800 with resume 1000 leaves the total
            // unchanged.
            if (timeToAppDeactivate -
                timeToAppActivate > 0
            ) {
                val lastAudioClosedTimestamp = applicationData.lastAudioCloseTimestamp
                val lastPauseReferenceTime: Long = Math.max(timeToAppActivate, lastAudioClosedTimestamp)
                val timeSinceLastAudio = applicationData.timeSinceLastAudio
                applicationData.timeSinceLastAudio = timeSinceLastAudio + (timeToAppDeactivate -
                        lastPauseReferenceTime)
            }
        } catch (err: Exception) {
            // On failure the stored total is left as it was.
            Logger.e("Audio:",
                "getTimeSinceLastClose, caught exception while updating time since last close for audio",
                err)
        }
    }
}
