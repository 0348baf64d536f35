/*
 * Tracks the device's music-stream volume, audio focus and headphone connections while an audio ad
 * plays, and turns changes into pause reasons on the shared pause manager. setAd stores the ad and
 * its volume threshold, reads the volume, then registers a settings observer and an audio device
 * callback. Each settings change reaches onChange, which re-reads volume as a 0..1 fraction,
 * passes it to onCurrentVolumeUpdated listeners and adds or removes PhoneVolumeLowered. Audio
 * focus is requested when playback starts and abandoned on release or when the app goes to
 * background; focus changes become pause reasons only in background mode. unsubscribeCallbacks
 * undoes the subscriptions made in init and the registrations made by setAd.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.database.ContentObserver
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.provider.Settings
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IDeviceManager
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AudioFocusHandlerFactory
import com.evtavio.sdk.utility.IAudioFocusHandler

class DeviceManager(
    private val context: Context,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder,
    private val playbackManager: IPlaybackManager,
    private var pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val errorHandler: ErrorHandler
) : ContentObserver(handler), IDeviceManager {

    companion object {
        /**
         * Held in the companion, so it is shared by every instance; only the audio device callback
         * writes it.
         */
        var isHeadphonesConnected: Boolean = false
    }

    /**
     * Each listener gets the volume fraction on every updateVolumeParameters pass.
     */
    override var onCurrentVolumeUpdated: MutableList<(Float) -> Unit> = mutableListOf()

    private var audioDeviceCallback: AudioDeviceCallback? = null
    private var audioAd: InternalAudioAd? = null
    private var changeListener: AudioManager.OnAudioFocusChangeListener? = null

    private var audioFocusHandler: IAudioFocusHandler? = null
    private var audioManager: AudioManager? = null

    /**
     * True only after a granted focus request; cleared by a granted abandon or by an exception
     * while requesting, and abandonAudioFocus does nothing while it is false.
     */
    private var hasAudioFocus = false
    /**
     * Set by the playback-started callback and cleared only by releaseAudioFocusForAds; it gates
     * focus-driven pausing and the background handling.
     */
    private var isAdSequencePlaying = false
    /**
     * Set only after startObservingVolumeChanges has registered both the settings observer and the
     * device callback.
     */
    private var isInitialised = false
    /**
     * Fallback for getMaxVolume when there is no audio manager or the query throws; it stays 0
     * until startObservingVolumeChanges stores the stream maximum.
     */
    private var maxVolume = 0

    /**
     * Uses the listener built in startObservingVolumeChanges; if playback starts before setAd has
     * run, the focus request is only logged.
     */
    private var onAdPlaybackStarted: (InternalAudioAd) -> Unit = { _ ->
        isAdSequencePlaying = true
        requestAudioFocusForAds()
    }

    /**
     * Coming back from background re-reads the volume so listeners and PhoneVolumeLowered match
     * the current level.
     */
    private var onAdPauseReasonRemoved: (PauseAdEnum) -> Unit = { pauseReason ->
        if (pauseReason == PauseAdEnum.AppInBackground) {
            updateVolumeParameters()
        }

        when {
            // In background mode PauseMethodCalled is the reason added on focus loss, so its
            // removal (for example on AUDIOFOCUS_GAIN) asks for focus again.
            pauseReason == PauseAdEnum.PauseMethodCalled && evtavioSettings.backgroundModeEnabled -> {
                requestAudioFocus(changeListener)
            }
            // Regains the focus that onAdPauseReasonAdded gave up when the app went to background.
            isAdSequencePlaying && pauseReason == PauseAdEnum.AppInBackground -> {
                requestAudioFocus(changeListener)
            }
            else -> {}
        }
    }

    /**
     * abandonAudioFocus does nothing in background mode, so in that mode focus is kept while
     * backgrounded.
     */
    private var onAdPauseReasonAdded: (PauseAdEnum) -> Unit = { pauseReason ->
        if (pauseReason == PauseAdEnum.AppInBackground && isAdSequencePlaying && hasAudioFocus) {
            abandonAudioFocus(changeListener)
        }
    }

    /**
     * Compared with the volume fraction; at 0 any volume, even 0, counts as at or above it, so
     * PhoneVolumeLowered is never added.
     */
    private var volumeThresholdForCurrentAd: Float = 0F


    /**
     * The callbacks are stored as fields so unsubscribeCallbacks can remove the same lambda
     * instances.
     */
    init {
        pauseManager.onPauseReasonRemoved.add(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.add(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        getVolume()
    }

    /**
     * An exception from reading the volume or from any listener yields 0; with a threshold of 0.3
     * on the skippable path that 0 adds PhoneVolumeLowered.
     */
    private fun getCurrentVolumeAndUpdateCallbacks(): Float {
        return try {
            val currentVolume = getVolume()
            onCurrentVolumeUpdated.forEach { callback ->
                callback.invoke(currentVolume)
            }
            currentVolume
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while detecting ad and volume state: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("An error occurred while detecting ad and volume state: ${e.message}")
            0f
        }
    }

    private fun getDeviceVolume(): Int {
        return try {
            // Without an audio manager the current level is taken as 1.
            audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 1
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while getting device volume: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to get device volume: ${e.message}")
            1
        }
    }

    private fun getMaxVolume(): Int {
        return try {
            audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: maxVolume
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while getting device max volume: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
            maxVolume
        }
    }

    /**
     * Float division of current by max: level 6 of a maximum of 15 gives 0.4.
     */
    private fun getVolume(): Float {
        return try {
            val current = getDeviceVolume()
            val maxVolume = getMaxVolume()
            current.toFloat() / maxVolume.toFloat()
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while getting device volume: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to get volume: ${e.message}")
            1f
        }
    }

    /**
     * Only ever removes PhoneVolumeLowered, so in this path volume can lift an earlier pause but
     * never start one.
     */
    private fun handleInitialVolumeCheck(currentVolume: Float) {
        if (isVolumeAboveThreshold(currentVolume)) {
            pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
        }
    }

    /**
     * The two checks are complements, so exactly one branch runs: with threshold 0.3, volume 0.2
     * adds the reason and 0.5 removes it.
     */
    private fun handleVolumeThresholdLogic(currentVolume: Float) {
        when {
            isVolumeBelowThreshold(currentVolume) -> {
                pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
            wasVolumeRestoredAboveThreshold(currentVolume) -> {
                pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
        }
    }

    /**
     * The focus handler is only created together with the audio manager, so a manager obtained
     * elsewhere leaves any existing handler in place.
     */
    private fun initializeAudioManagerIfNeeded() {
        try {
            if (audioManager == null) {
                audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (audioFocusHandler == null) {
                    audioFocusHandler = AudioFocusHandlerFactory.createHandler(audioManager!!, audioFocusRequestBuilder)
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while trying to get system-level service AUDIO_SERVICE: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("error while trying to get system-level service AUDIO_SERVICE: ${e.message}")
        }
    }

    private fun isVolumeAboveThreshold(currentVolume: Float): Boolean {
        return currentVolume >= volumeThresholdForCurrentAd
    }

    private fun isVolumeBelowThreshold(currentVolume: Float): Boolean {
        return currentVolume < volumeThresholdForCurrentAd
    }

    /**
     * Skips the request when startObservingVolumeChanges has not yet created the listener.
     */
    private fun requestAudioFocusForAds() {
        changeListener?.let {
            requestAudioFocus(it)
        } ?: run {
            amDebug.log("Change listener is null.")
        }
    }

    /**
     * Only wired headphones and Bluetooth A2DP devices change the shared flag; other device types
     * are ignored.
     */
    private fun setupAudioDeviceCallback() {
        try {
            audioDeviceCallback = object : AudioDeviceCallback() {
                override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
                    for (device in addedDevices) {
                        if (device.type in listOf(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)) {
                            isHeadphonesConnected = true
                        }
                    }
                }

                override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                    for (device in removedDevices) {
                        if (device.type in listOf(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)) {
                            isHeadphonesConnected = false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while setting up audio device callback: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to find an audio device: ${e.message}")
        }
    }

    /**
     * Volume drives pausing only for skippable or rewarded ads outside background mode; with no ad
     * this is false.
     */
    private fun shouldProcessVolumeChanges(): Boolean {
        return !evtavioSettings.backgroundModeEnabled && (audioAd?.isSkippable == true || audioAd?.isRewarded == true)
    }

    /**
     * If the audio manager cannot be obtained, nothing is registered and isInitialised stays
     * false.
     */
    private fun startObservingVolumeChanges() {
        try {
            if (audioManager == null) {
                audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioFocusHandler = AudioFocusHandlerFactory.createHandler(audioManager!!, audioFocusRequestBuilder)
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while initializing audio manager: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("An error occurred while initializing audio manager: ${e.message}")
            return
        }

        // Register content observer, replacing any earlier registration
        context.contentResolver.unregisterContentObserver(this)
        // With notifyForDescendants true, any change under Settings.System fires onChange, and
        // each one re-reads the volume.
        context.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            this
        )

        // Store max volume right after the content observer setup
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1

        // A new listener is created on every call, routing focus changes to onAudioFocusChange.
        changeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChange(focusChange) }

        try {
            // Unregistering the previous callback first keeps at most one registered across
            // repeated setAd calls.
            audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
            setupAudioDeviceCallback()
            // A null handler makes the callbacks run on the main looper's thread.
            audioManager?.registerAudioDeviceCallback(audioDeviceCallback, null)
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: Failed to register device callback: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to register device callback: ${e.message}")
            return
        }

        isInitialised = true
    }

    /**
     * Chooses between full threshold handling and the remove-only check based on ad type and
     * background mode.
     */
    private fun updatePauseStateBasedOnVolume(currentVolume: Float) {
        if (shouldProcessVolumeChanges()) {
            handleVolumeThresholdLogic(currentVolume)
        } else {
            // Handle initial volume check
            handleInitialVolumeCheck(currentVolume)
        }
    }

    private fun wasVolumeRestoredAboveThreshold(currentVolume: Float): Boolean {
        return currentVolume >= volumeThresholdForCurrentAd
    }

    /**
     * The result is checked so hasAudioFocus stays true when the system does not grant the
     * abandon.
     */
    override fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        try {
            if (!evtavioSettings.backgroundModeEnabled && hasAudioFocus) {
                val currentChangeListener = changeListener ?: run {
                    amDebug.log("Cannot abandon audio focus: changeListener is null")
                    return
                }

                val handler = audioFocusHandler ?: run {
                    amDebug.log("Cannot abandon audio focus: audioFocusHandler is null")
                    return
                }

                val res = handler.abandonAudioFocus(currentChangeListener)
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    hasAudioFocus = false
                } else {
                    amDebug.log("Failed to abandon audio focus, result: $res")
                }
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while abandoning audio focus: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to abandon audio focus: ${e.message ?: "Unknown error"}")
        }
    }

    /**
     * Re-reads volume so listeners and the volume pause reflect any change made while the app
     * lacked focus.
     */
    fun onApplicationFocusRestored() {
        updateVolumeParameters()
    }

    /**
     * Ignored outside background mode; there, both transient and permanent loss add
     * PauseMethodCalled and gain removes it, which in turn triggers a new focus request through
     * onAdPauseReasonRemoved. Other focus values, such as ducking, change nothing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (!evtavioSettings.backgroundModeEnabled) {
            return
        }

        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (isAdSequencePlaying) {
                    pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (isAdSequencePlaying) {
                    pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (isAdSequencePlaying) {
                    pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
                }
            }
        }
    }

    /**
     * Outside background mode every settings change re-runs the volume check; in background mode
     * changes are ignored.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        if (!evtavioSettings.backgroundModeEnabled) {
            updateVolumeParameters()
        }
    }


    /**
     * Clearing the flag first stops later pause-reason removals from requesting focus again.
     */
    fun releaseAudioFocusForAds() {
        isAdSequencePlaying = false
        abandonAudioFocus(changeListener)
    }

    /**
     * Asks for transient focus on the music stream, creating the audio manager and handler if
     * still missing; a null handler is treated as AUDIOFOCUS_REQUEST_FAILED.
     */
    override fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        try {
            val currentChangeListener = changeListener ?: run {
                amDebug.log("Cannot request audio focus: changeListener is null")
                return
            }

            if (audioFocusHandler == null) {
                if (audioManager == null) {
                    audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                }
                audioFocusHandler = AudioFocusHandlerFactory.createHandler(audioManager!!, audioFocusRequestBuilder)
            }

            val handler = audioFocusHandler
            val res = handler?.requestAudioFocus(currentChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED

            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true
            } else {
                amDebug.log("Failed to request audio focus, result: $res")
            }
        } catch (e: Exception) {
            errorHandler.recordError(
                UnknownError(message = "DeviceManager: error occurred while requesting audio focus: ${e.message}"),
                audioAd?.id
            )
            amDebug.log("Failed to set audio focus: ${e.message ?: "Unknown error"}")
            hasAudioFocus = false
        }
    }

    /**
     * A null ad, or one without the setting, sets the threshold to 0 and turns volume-based
     * pausing off.
     */
    fun setAd(ad: InternalAudioAd?) {
        audioAd = ad
        volumeThresholdForCurrentAd = ad?.features?.playback?.volumeThreshold ?: 0F

        // Runs before observation starts, so the audio manager is created here on the first call
        // and startObservingVolumeChanges reuses it.
        updateVolumeParameters()

        startObservingVolumeChanges()
    }

    /**
     * Reverses the init subscriptions and the observer and device registrations; audio focus is
     * not released here.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onPauseReasonRemoved.remove(onAdPauseReasonRemoved)
        pauseManager.onPauseReasonAdded.remove(onAdPauseReasonAdded)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        context.contentResolver.unregisterContentObserver(this)
        audioDeviceCallback?.let { audioManager?.unregisterAudioDeviceCallback(it) }
        audioDeviceCallback = null
    }

    /**
     * Entry point for every volume re-check: make sure the manager exists, read and broadcast the
     * fraction, then update PhoneVolumeLowered.
     */
    override fun updateVolumeParameters() {
        initializeAudioManagerIfNeeded()

        val currentVolume = getCurrentVolumeAndUpdateCallbacks()

        updatePauseStateBasedOnVolume(currentVolume)
    }

}
