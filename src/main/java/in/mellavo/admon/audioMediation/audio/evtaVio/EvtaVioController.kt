/*
 * Wraps the EvtaVio audio ad SDK behind the audio controller's platform bridge. Public methods
 * send init, show, pause/resume and force-close requests, while the on* methods take SDK callbacks
 * and turn them into tracking events and controller state changes. A typical cycle runs
 * initialiseEvtaVioSDK, onSdkInitialized, isAdAvailable (which caches the estimated CPM), showAd
 * (which stamps the attempt time), onAdPlaybackStarted, then a stopped, skipped or completed
 * callback. Shared state is the initialised flag, the cached CPM, the show timestamp, and a
 * back-to-back start counter that forces ads to be destroyed.
 */
package `in`.mellavo.admon.audioMediation.audio.evtaVio

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audioMediation.audio.AudioController
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Relays EvtaVio SDK callbacks into mediation tracking and audio controller state. isInitialised
 * becomes true only in onSdkInitialized, so most calls do nothing until that callback arrives.
 */
class EvtaVioController(private val _audioController: AudioController) {

    /**
     * Set only by onSdkInitialized, so repeated initialiseEvtaVioSDK calls before that callback
     * each call the platform initialize again.
     */
    private var isInitialised = false
    private var adAvailabilityChecked = false
    /**
     * Set only when evtaVioShow succeeds; until then it is 0, so a playback start with no
     * successful show reports the raw current timestamp as its delay.
     */
    private var showAttemptAt = 0L
    /**
     * Counts playback starts since the last forced destroy, and goes back to 0 once it reaches the
     * controller's destroy count.
     */
    private var numAdShownBackToBack = 0
    /**
     * Cached by isAdAvailable and cleared to 0.0 when playback starts, so a played ad's price is
     * not reported again.
     */
    private var availableCPM = 0.0
    /**
     * Read only when evtaVioInitialize is called, so consent must be updated before initialising
     * to reach the SDK through this class.
     */
    private var consentGranted = false

    /**
     * Passed to evtaVioShow and reported as logo_position; updateUiVariant ignores values set
     * before initialisation.
     */
    private var uiVariant = 0

    fun initialiseEvtaVioSDK() {
        Logger.d("Audio:", "EvtaVio: initialiseEvtaVioSDK")
        if (isInitialised) return

        // An API key that fails isValidString ends the call here, and the controller stays
        // uninitialised.
        if (!MediationUtil.isValidString(GameSpecificUtil.evtaVioApiKey())) return

        _audioController.audioPlatform
            .evtaVioInitialize(GameSpecificUtil.evtaVioApiKey(), consentGranted)
    }

    fun onSdkInitialized() {
        Logger.d("Audio:", "EvtaVio: onSdkInitialized")

        // The flag is set before tracking, so calls made from this point on are no longer ignored.
        isInitialised = true
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "init_callback", "success")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "request", "")
    }


    fun onAdLoadFailed() {
        Logger.d("Audio:", "EvtaVio: onAdLoadFailed")
        val deviceVolume = DeviceUtil.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "load_fail", "fail", deviceVolume.toString())
    }

    fun onAdLoaded(cpm: Float) {
        Logger.d("Audio:", "EvtaVio: onAdLoaded: $cpm")

        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "load", "", cpm.toString())

        val deviceVolume = DeviceUtil.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "load_status", "success", deviceVolume.toString())

        // The !! throws NullPointerException if no audio mediation listeners are set.
        AdmonMediation.instance.audioMediationListeners!!.onAudioAdLoaded()
    }


    fun onAdRequestFailed(error: String) {
        Logger.d("Audio:", "EvtaVio: onAdRequestFailed: $error")
        // Clears the playing placement, records the failure with the current volume, then lets the
        // controller decide whether to retry.
        _audioController.setPlacementNamePlaying("")

        val deviceVolume = DeviceUtil.getDeviceVolumePercentage()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "load_fail", "fail", deviceVolume.toString())
        _audioController.checkAndRetryOnViewFail()
    }

    fun forceCloseAd() {
        if (!isInitialised) return
        // Exceptions from the platform call are logged and not propagated.
        try {
            Logger.d("Audio:", "EvtaVio: forceCloseAd: $isInitialised")

            _audioController.audioPlatform.evtaVioForceCloseAd()
        } catch (e: Exception) {
            Logger.e("Audio:", "EvtaVio: forceCloseAd:", e)
        }
    }


    fun isAdAvailable(): Boolean {
        if (!isInitialised) return false

        val isAvailable = _audioController.audioPlatform.evtaVioIsAdAvailable()
        // On no availability the old cached CPM stays and is still returned by getAvailableCPM.
        if (isAvailable) {
            this.availableCPM = _audioController.audioPlatform.evtaVioGetEstimatedCpm().toDouble()
        }
        Logger.d("Audio:", "EvtaVio: isAdAvailable : $isAvailable, CPM: ${this.availableCPM}")
        return isAvailable
    }

    fun getAvailableCPM(): Double {
        if (!isInitialised) return 0.0

        Logger.d("Audio:", "EvtaVio: getAvailableCPM: ${this.availableCPM}")
        return this.availableCPM
    }

    fun updateUiVariant(uiVariant: Int) {
        if (!isInitialised) return
        this.uiVariant = uiVariant
    }

    fun updateConsentStatus(consent: Boolean) {
        this.consentGranted = consent
    }


    fun showAd() {
        Logger.d("Audio:", "EvtaVio: showAd")

        if (!isInitialised) return

        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "view_request", "")
        val success = _audioController.audioPlatform.evtaVioShow(this.uiVariant)
        if (success) {
            showAttemptAt = MediationUtil.getCurrentTimestamp()
        }
    }

    fun onAdPlaybackStarted() {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackStarted: ${numAdShownBackToBack + 1} ${_audioController.getDestroyCount()}")
        _audioController.setPlacementNamePlaying("evtavio")

        // If the app is already paused when playback begins, the ad is paused at once.
        if (AdmonMediation.instance.applicationData.appPause) {
            handleActivityState(false)
        }

        numAdShownBackToBack++
        availableCPM = 0.0

        // Destroy ads once the back-to-back show limit is reached
        if (numAdShownBackToBack >= _audioController.getDestroyCount()) {
            // For example, with a destroy count of 3 the third start in a row brings the counter
            // to 3, resets it and forces destruction; a count of 0 or 1 destroys after every
            // start.
            numAdShownBackToBack = 0
            _audioController.forceDestroyAds("evtavio")
        }

        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "start")

        _audioController.afterAudioAdView()

        // Time between the successful show call and playback start, in the units of
        // getCurrentTimestamp.
        val timeSpent = MediationUtil.getCurrentTimestamp() - showAttemptAt

        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "view", "", timeSpent.toString())
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "logo_position", uiVariant.toString())
    }

    fun onAdPlaybackStopped() {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackStopped")

        _audioController.setPlacementNamePlaying("")
        adAvailabilityChecked = false

        _audioController.afterAudioAdClose()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "stopped", "")
    }

    fun onAdPaid(revenue: Float) {
        Logger.d("Audio:", "EvtaVio: onAdPaid: $revenue")

        // Revenue is divided by 1000 before it is reported as the impression value, so 2.5 becomes
        // 0.0025.
        val cpm = revenue.toDouble() / 1000.0

        _audioController.onAudioImpressionReceived("evtavio", "", "", "", cpm)
    }


    fun onAdPlaybackSkipped() {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackSkipped")
        _audioController.setPlacementNamePlaying("")
        adAvailabilityChecked = false

        _audioController.afterAudioAdClose()
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "skipped", "")
    }

    fun onAdPlaybackCompleted() {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackCompleted")

        // Completion does the same cleanup as stop and skip, and also sends the sound-tracking end
        // event.
        _audioController.setPlacementNamePlaying("")
        adAvailabilityChecked = false

        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "end")

        _audioController.afterAudioAdClose()

        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "close", "success")
        // A new request event follows the close, as after SDK initialisation.
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "request", "")
    }


    fun onAdPlaybackPaused(reason: String) {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackPaused: $reason")

        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "pause", reason)
    }

    fun onAdPlaybackResumed() {
        Logger.d("Audio:", "EvtaVio: onAdPlaybackResumed")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("evtavio", "resume", "")
    }

    fun handleActivityState(isResume: Boolean) {
        Logger.d("Audio:", "EvtaVio: handleActivityState: $isResume $isInitialised")
        // Pause and resume reach the platform only after the SDK has initialised.
        if (!isInitialised) return

        if (isResume) {
            _audioController.audioPlatform.evtaVioResumeAd()
        } else {
            _audioController.audioPlatform.evtaVioPauseAd()
        }
    }
}
