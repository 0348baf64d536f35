/*
 * Wraps the evtavio SDK for a single ad unit. It sets the SDK up once in a background launch and
 * forwards the SDK's lifecycle callbacks to EvtaVioAds under the fixed id "AUSK1". It also runs a
 * repeating task that checks whether an ad is available and tells the audio controller only when
 * that availability changes. The object's shared state is the initialized flag, the last
 * availability it saw, and the polling job. forceCloseAd, pauseAd, resumeAd and expectedCPM all go
 * through EvtavioPlugin.getInstance(), so they assume initialize has already set the plugin up.
 */
package `in`.mellavo.admon.multiMediation.audio.evtaVioAds

import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.audio.evtaVio.AndroidEvtaVioMediation
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job

object AndroidCachingEvtaVioMediation {
    private const val TAG = "Audio: Caching"

    /**
     * Set as soon as initialize has queued the background setup, not when the SDK reports success,
     * and it is never cleared, so every later call to initialize returns early.
     */
    private var _isInitialized: Boolean = false
    /**
     * The last availability the poll reported. It starts false, so the first poll that sees an ad
     * fires onAdLoaded.
     */
    private var _isAdAvailableForTracking: Boolean = false
    /**
     * The handle to the current polling task, kept so that a restart can cancel the old one.
     */
    private var pollingJob: Job? = null

    /**
     * Returns without doing anything if the object is already initialized or if
     * MediationUtil.isValidString rejects the key. Otherwise it queues the SDK setup, callback
     * wiring and polling on a background launch.
     */
    fun initialize(
        key: String,
        consent: Boolean
    ) {


        Logger.d(TAG, "AndroidCachingEvtaVioMediation: Initialize evtavio ads")
        if (_isInitialized) {
            Logger.d(TAG, "AndroidCachingEvtaVioMediation: Initialize already initialized returning")
            return
        }

        if (!MediationUtil.isValidString(key)) {
            Logger.d(TAG, "AndroidCachingEvtaVioMediation: Initialize key is not valid returning")
            return
        }

        Logger.d(TAG, "AndroidCachingEvtaVioMediation: Initialize calling to initialize")
        // The activity is read inside the launched block, so it must be non-null when the block
        // runs. The !! throws there, not in the caller.
        ExecutorUtil.launchDefault({

            val activity = AdmonMediationSettings.instance.activity!!


            EvtavioPlugin.initialize(
                activity,
                key,
                false,
                EvtavioConfig.Builder()
                    .onlySendContextualSignals(false)
                    .sendGeoLocation(false)
                    .forceTestAds(AdmonMediation.instance.getApplicationData().cachedTestMode)
                    .build()
            )
            // Callbacks are attached right after EvtavioPlugin.initialize, and polling starts only
            // after that, so availability checks begin once the plugin is set up.
            EvtavioPlugin.getInstance().setCallbacks(setupCallbacksForAdLifecycle())
            startAdAvailableCheck()
        })

        // This is set synchronously, so a second call made before the background block finishes
        // still takes the early return.
        _isInitialized = true
    }

    /**
     * Every event that is forwarded uses the fixed id "AUSK1", not the adUnitId the SDK passes in.
     * onAdDataAvailable, onAdPlaybackPaused and the RESUMED and FAILED statuses are only logged.
     */
    private fun setupCallbacksForAdLifecycle(): IEvtavioCallback {
        return object : IEvtavioCallback {
            /**
             * Called when the SDK is initialized.
             *
             * @param status The status of the initialization.
             */
            override fun onSDKInitialized(status: InitializationStatus) {
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: evtaVio: initialized status = $status")
                // Only InitializationStatus.SUCCESS counts as success; any other status is
                // reported as false.
                EvtaVioAds.onSdkInitialized(status == InitializationStatus.SUCCESS)
            }

            /**
             * Called when the ad data is available and ready for consumption.
             *
             * @param adData The ad data available.
             */
            override fun onAdDataAvailable(adData: EvtavioAdData) {
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdDataAvailable - AdData: $adData")
            }

            /**
             * Called when the ad playback status changes.
             *
             * @param adSequence The sequence of the ad.
             * @param status The playback status of the ad.
             */
            override fun onAdPlaybackStatusChanged(
                adSequence: EvtavioAdSequence?,
                status: AdPlaybackStatus
            ) {
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - Status: $status, Sequence: $adSequence")
                when (status) {
                    AdPlaybackStatus.STARTED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - STARTED")
                        // The CPM is read from the SDK at the moment playback starts, through the
                        // expectedCPM getter.
                        EvtaVioAds.onAdStarted("AUSK1", AndroidCachingEvtaVioMediation.expectedCPM)
                    }
                    AdPlaybackStatus.PAUSED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - PAUSED")
                        EvtaVioAds.onAdPaused("AUSK1", "")
                    }
                    AdPlaybackStatus.RESUMED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - RESUMED")
                    }
                    AdPlaybackStatus.FAILED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - FAILED")
                    }
                    AdPlaybackStatus.SKIPPED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - SKIPPED")
                        EvtaVioAds.onAdPlaybackSkipped("AUSK1")
                    }
                    AdPlaybackStatus.FINISHED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - FINISHED")
                        // Both FINISHED and CANCELED are reported to EvtaVioAds as onAdClosed.
                        EvtaVioAds.onAdClosed("AUSK1")
                    }
                    AdPlaybackStatus.STOPPED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - STOPPED")
                        EvtaVioAds.onAdPlaybackStopped("AUSK1")
                    }
                    AdPlaybackStatus.CANCELED -> {
                        Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackStatusChanged - CANCELED")
                        EvtaVioAds.onAdClosed("AUSK1")
                    }
                }
            }

            /**
             * Called when the ad is paused.
             *
             * @param pauseReason The reason why the ad was paused.
             */
            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) {
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPlaybackPaused - Reason: $pauseReason")
            }

            /**
             * Called when the ad is clicked.
             *
             * @param adUnitId The ad unit id of the clicked ad.
             */
            override fun onAdClicked(adUnitId: String) {
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdClicked - AdUnitId: $adUnitId")
                EvtaVioAds.onAdClicked("AUSK1")
            }

            /**
             * Called when the ad fails to load or play.
             *
             * @param adUnitId The ad unit id of the failed ad.
             * @param failureReason The reason for the ad failure.
             */
            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) {
                // Only PLAYBACK_FAILED is reported as a playback failure. Every other
                // FailureReason is reported as "REQUEST_FAILED".
                if (failureReason == FailureReason.PLAYBACK_FAILED) {
                    Logger.d(TAG, "AndroidCachingEvtaVioMediation: playback failed")
                    EvtaVioAds.onAdViewFailed("AUSK1", "PLAYBACK_FAILED")
                } else {
                    Logger.d(TAG, "AndroidCachingEvtaVioMediation: request failed")
                    EvtaVioAds.onAdViewFailed("AUSK1", "REQUEST_FAILED")
                }


                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdFailed - AdUnitId: $adUnitId, Reason: $failureReason")
            }
            override fun onAdPaid(adEcpm: EvtavioAdEcpm) {

                // The eCPM value is passed through exactly as the SDK gives it.
                EvtaVioAds.onAdRevenuePaid("AUSK1", adEcpm.ecpm)
                Logger.d(TAG, "AndroidCachingEvtaVioMediation: onAdPaid - eCPM: ${adEcpm.ecpm}")
            }
        }
    }

    /**
     * When we want to force close the ad.
     */
    fun forceCloseAd() {
        EvtavioPlugin.getInstance().stopAd()
    }

    /**
     * The SDK lifecycle is paused before the ad. resumeAd resumes them in the same order,
     * lifecycle first.
     */
    fun pauseAd() {
        EvtavioPlugin.getInstance().pauseLifeCycle()
        EvtavioPlugin.getInstance().pauseAd()
    }

    fun resumeAd() {
        EvtavioPlugin.getInstance().resumeLifeCycle()
        EvtavioPlugin.getInstance().resumePausedAd()
    }

    /**
     * This getter asks the SDK on every read, for the same "skippable_320x50" unit that the poll
     * checks.
     */
    val expectedCPM: Float get() = EvtavioPlugin.getInstance().getAdEcpm("skippable_320x50").value

    /**
     * Starts a routine task to check if an ad is available for tracking.
     */
    private fun startAdAvailableCheck() {
        // Cancelling any earlier job stops a repeated call from leaving two polls running.
        pollingJob?.cancel()
        pollingJob = ExecutorUtil.scheduleRoutineTask({
            try {
                val isAvailable = EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
                // Events fire only when availability changes. For example, the poll results false,
                // true, true, false give no event, one onAdLoaded, no event, then one
                // onAdLoadFailed.
                if (isAvailable != _isAdAvailableForTracking) {
                    if (isAvailable) {
                        // The loaded event carries the estimate from AndroidEvtaVioMediation,
                        // while playback start reports expectedCPM from the SDK.
                        val estimatedCpm: Float = AndroidEvtaVioMediation.getEstimatedCpm()
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoaded(estimatedCpm)
                    } else {
                        AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoadFailed()
                    }
                    // This runs only after the controller call returns. If that call throws, the
                    // catch logs the error and the stored value stays as it was, so the next poll
                    // sees the same change and tries again.
                    _isAdAvailableForTracking = isAvailable
                }
            } catch (e: Exception) {
                // An exception in one poll is caught and logged here. The lambda passed as the
                // last argument of scheduleRoutineTask handles errors that the scheduled job
                // itself reports.
                Logger.e("Audio:", "EvtaVio: exception in ad availability polling:", e)
            }
        }, 10_000, { e ->
            Logger.e("Audio:", "EvtaVio: error in ad availability polling job:", e)
        })
    }
}
