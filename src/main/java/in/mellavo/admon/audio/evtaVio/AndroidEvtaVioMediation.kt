/*
 * Bridges the Evtavio audio-ad SDK into the mediation layer by forwarding its events to
 * evtaVioController. initialize sets the SDK up on a background executor, registers one callback
 * object and starts a ten-second availability poll. SDK callbacks and poll results become load,
 * playback, revenue and failure events on the controller. show inflates the configured banner
 * layout over the activity and hands its views to playAd on the UI thread. initialize has to run
 * first, because every later call goes through EvtavioPlugin.getInstance() on the SDK it sets up.
 */
package `in`.mellavo.admon.audio.evtaVio

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

import kotlinx.coroutines.Job

/**
 * Android Evtavio Plugin Controller
 * 
 * Uses the EvtavioPlugin singleton and a unified callback set via setCallbacks().
 */
object AndroidEvtaVioMediation {

    /**
     * Holds the running availability poll so that startAdAvailableCheck can cancel it before
     * scheduling a new one.
     */
    private var pollingJob: Job? = null
    /**
     * Written only by onSDKInitialized, and true only for a SUCCESS status; initialize returns
     * early while it is true.
     */
    var _isInitialized = false
    /**
     * Last availability the poll forwarded. It starts false, so a first poll that finds no ad
     * reports nothing, and a first poll that finds one reports onAdLoaded.
     */
    var _isAdAvailableForTracking = false

    /**
     * Initializes the Evtavio SDK.
     */
    fun initialize(key: String, consent: Boolean) {
        Logger.d("Audio:", "AndroidEvtaVioMediation: Initialize evtavio ads")
        
        if (_isInitialized) {
            Logger.d("Audio:", "AndroidEvtaVioMediation: Already initialized, returning")
            return
        }

        // The activity is read inside the background task, so it must be set by the time the task
        // runs or the !! throws there. Test ads follow cachedTestMode, while contextual-only
        // signals and geolocation are both switched off.
        ExecutorUtil.launchDefault({
            // Initialize the Evtavio SDK singleton
            EvtavioPlugin.initialize(
                AdmonMediationSettings.instance.activity!!,
                key,
                false,
                EvtavioConfig.Builder()
                    .onlySendContextualSignals(false)
                    .sendGeoLocation(false)
                    .forceTestAds(AdmonMediation.instance.applicationData.cachedTestMode)
                    .build()
            )

            // Register callbacks with the unified callback system
            EvtavioPlugin.getInstance().setCallbacks(setupCallbacksForAdLifecycle())
            // Polling starts straight after the callbacks are registered, before any
            // initialization status has arrived.
            startAdAvailableCheck()
        })
    }

    /**
     * Sets up unified callbacks for complete ad lifecycle management.
     * Uses the IEvtavioCallback interface with all available callbacks.
     */
    private fun setupCallbacksForAdLifecycle(): IEvtavioCallback {
        // One object carries every SDK event, and each handler looks up evtaVioController again on
        // each call.
        return object : IEvtavioCallback {
            override fun onSDKInitialized(initializationStatus: InitializationStatus) {
                Logger.d("Audio:", "EvtaVio: onSDKInitialized - Status: $initializationStatus")
                // Any status other than SUCCESS leaves the flag false, so a later initialize call
                // is not blocked by the guard.
                _isInitialized = initializationStatus == InitializationStatus.SUCCESS
                
                if (_isInitialized) {
                    AdmonMediation.instance.audioMediation.audioController.evtaVioController.onSdkInitialized()
                }
            }

            override fun onAdDataAvailable(adData: EvtavioAdData) {
                Logger.d("Audio:", "EvtaVio: onAdDataAvailable - AdData: $adData")
            }

            override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, adPlaybackStatus: AdPlaybackStatus) {
                Logger.d("Audio:", "EvtaVio: onAdPlaybackStatusChanged - Status: $adPlaybackStatus, Sequence: $adSequence")
                
                // FINISHED and CANCELED both end up in onAdPlaybackCompleted, and FAILED is
                // reported through the request-failure path with the reason "PLAYBACK_FAILED".
                when (adPlaybackStatus) {
                    AdPlaybackStatus.STARTED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackStarted()
                    }
                    // Left empty so that a pause is forwarded once, by onAdPlaybackPaused, which
                    // also carries the pause reason.
                    AdPlaybackStatus.PAUSED -> {
                        // Handled by onAdPlaybackPaused
                    }
                    AdPlaybackStatus.RESUMED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackResumed()
                    }
                    AdPlaybackStatus.STOPPED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackStopped()
                    }
                    AdPlaybackStatus.FINISHED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackCompleted()
                    }
                    AdPlaybackStatus.CANCELED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackCompleted()
                    }
                    AdPlaybackStatus.SKIPPED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackSkipped()
                    }
                    AdPlaybackStatus.FAILED -> {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdRequestFailed("PLAYBACK_FAILED")
                    }
                }
            }

            override fun onAdPlaybackPaused(pauseAdEnum: PauseAdEnum) {
                // The pause reason reaches the controller as the enum constant's name.
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPlaybackPaused(pauseAdEnum.name)
            }

            override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) {
                Logger.d("Audio:", "EvtaVio: onAdPaid - eCPM: ${evtavioAdEcpm.ecpm}")
                // Revenue tracking
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdPaid(evtavioAdEcpm.ecpm)
            }

            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
                Logger.d("Audio:", "EvtaVio: onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason")
                // Request failures and playback failures share onAdRequestFailed and differ only
                // in the reason string.
                AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdRequestFailed(failureReason.name)
            }

            override fun onAdClicked(adUnitId: String) {
                Logger.d("Audio:", "EvtaVio: onAdClicked - AdUnitId: $adUnitId")
                // Ad was clicked by user
            }
        }
    }

    /**
     * Shows audio ad with skippable banner format.
     */
    fun show(uiConfigVariant: Int): Boolean {
        val activity = AdmonMediationSettings.instance.activity!!
        // The progress bar is never added to a layout; it is only handed to the countdown
        // configuration.
        val progressBar = ProgressBar(activity)
        val bannerSize = BannerSize.MOBILE_LEADERBOARD
        
        val admonConfig = AdmonMediation.instance.admonConfig
        // With no UI config for the variant, show returns false before touching any view.
        val config = admonConfig.getEvtaVioUIConfig(uiConfigVariant) ?: return false
        
        // Off the UI thread, runOnUiThread only queues the block, so true means it was posted and
        // an exception inside it is not caught here. On the UI thread the block runs at once and
        // is covered by this try.
        return try {
            activity.runOnUiThread {
                val child = activity.layoutInflater.inflate(config.evtaVioBannerUi, null)
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The inflated layout fills the screen on top of the existing content, and its
                // views are then looked up through the whole activity. findViewById returns the
                // first match, so these ids have to be unique there.
                activity.addContentView(child, params)
                
                val closeButton = activity.findViewById<TextView>(config.adSkip)!!
                val countDownTimer = activity.findViewById<TextView>(config.adTimerRectangle)!!
                val bannerViewGroup = activity.findViewById<ViewGroup>(config.adRectangle)!!
                // The report, tap, learn-more and refresh views are created here and passed to the
                // SDK without being added to the inflated layout.
                val reportImage = ImageView(activity)
                val tapImage = Button(activity)
                val learnMoreButton = Button(activity)
                val refreshButton = Button(activity)
                
                // Create the skippable banner configuration
                val skippableBannerAdConfiguration = SkippableBannerAdConfiguration(
                    BannerConfiguration(bannerSize, bannerViewGroup),
                    CountdownConfiguration(countDownTimer, progressBar),
                    ReportAdConfiguration(reportImage, tapImage),
                    closeButton,
                    learnMoreButton,
                    refreshButton
                )
                
                // Play the ad in the skippable_320x50 slot
                val moment = Moment("0-1-0", null)
                // The slot id is the same one the poll, isAdAvailable and getEstimatedCpm query.
                EvtavioPlugin.getInstance().playAd(
                    skippableBannerAdConfiguration,
                    "skippable_320x50",
                    moment
                )
            }
            true
        } catch (ex: Exception) {
            Logger.e("Audio:", "EvtaVio: exception in showAd:", ex)
            false
        }
    }

    /**
     * Starts polling for ad availability (every 10 seconds).
     * Tracks CPM when ad becomes available.
     */
    private fun startAdAvailableCheck() {
        // Cancelling first means that repeated starts leave only one poll running.
        pollingJob?.cancel()
        // Runs every 10000 ms. The inner catch logs a failed check and lets later runs go on, and
        // the last argument logs errors reported at the job level.
        pollingJob = ExecutorUtil.scheduleRoutineTask({
            try {
                val adAvailable = "skippable_320x50".let { adUnitSlotId ->
                    EvtavioPlugin.getInstance().isAdAvailable(adUnitSlotId)
                }
                
                // Only changes are forwarded: false then true sends onAdLoaded once with the
                // current eCPM, true then true sends nothing, and true then false sends
                // onAdLoadFailed.
                if (adAvailable != _isAdAvailableForTracking) {
                    if (adAvailable) {
                        val estimatedCpm = getEstimatedCpm()
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoaded(estimatedCpm)
                    } else {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoadFailed()
                    }
                }
                
                // Stored even when nothing was sent, so the next run compares against this result.
                _isAdAvailableForTracking = adAvailable
            } catch (ex: Exception) {
                Logger.e("Audio:", "EvtaVio: exception in ad availability polling:", ex)
            }
        }, 10000L, { ex: Exception ->
            Logger.e("Audio:", "EvtaVio: error in ad availability polling job:", ex)
        })
    }

    /**
     * Checks if an audio ad is available for display.
     */
    fun isAdAvailable(): Boolean {
        // Any exception from the SDK is logged and reported as no ad.
        return try {
            "skippable_320x50".let { adUnitSlotId ->
                EvtavioPlugin.getInstance().isAdAvailable(adUnitSlotId)
            }
        } catch (ex: Exception) {
            Logger.e("Audio:", "EvtaVio: exception in isAdAvailable:", ex)
            false
        }
    }

    /**
     * Gets the estimated CPM for the current ad.
     */
    fun getEstimatedCpm(): Float {
        // On an exception this returns 0f, so the poll can pass a zero eCPM to onAdLoaded.
        return try {
            "skippable_320x50".let { adUnitSlotId ->
                EvtavioPlugin.getInstance().getAdEcpm(adUnitSlotId).value
            }
        } catch (ex: Exception) {
            Logger.e("Audio:", "EvtaVio: exception in getEstimatedCpm:", ex)
            0f
        }
    }

    /**
     * Force closes the current ad.
     */
    fun forceCloseAd() {
        val activity = AdmonMediationSettings.instance.activity!!
        // stopAd is posted to the UI thread, where show also builds its views and starts playAd.
        activity.runOnUiThread { EvtavioPlugin.getInstance().stopAd() }
    }

    /**
     * Pauses the current ad playback.
     */
    fun pauseAd() {
        val evtavioPlugin = EvtavioPlugin.getInstance()
        // The SDK lifecycle is paused before the ad, and resumeAd resumes the lifecycle before the
        // paused ad.
        evtavioPlugin.pauseLifeCycle()
        evtavioPlugin.pauseAd()
    }

    /**
     * Resumes paused ad playback.
     */
    fun resumeAd() {
        val evtavioPlugin = EvtavioPlugin.getInstance()
        evtavioPlugin.resumeLifeCycle()
        evtavioPlugin.resumePausedAd()
    }
}
