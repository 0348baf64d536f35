/*
 * Bridges the SDK's internal managers to public IEvtavioCallback observers. At construction it
 * adds its own listener lambdas to the event lists of whichever managers are non-null. Each lambda
 * turns the internal event into the public callback shape and loops over publicCallbacks. The last
 * initialization status is stored so that observers subscribing later still receive it.
 * unsubscribeInternalCallbacks removes those same lambda instances from the managers.
 */
package com.evtavio.sdk.managers

import android.graphics.Bitmap
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.EvtavioBannerData
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Relays events from the internal managers to public IEvtavioCallback observers. A null manager
 * means its events are never registered.
 */
internal class CallbackManager(
    private val amDebug: IAMDebug,
    private val playbackManager: IPlaybackManager?,
    private val adManager: AdManager?,
    private val evtavioSettings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager?,
    private val adUiManager: UiManager?
) {

    /**
     * Ordered list that allows duplicates: an observer added twice is called twice per event, and
     * unsubscribeCallbacks removes only one entry per call.
     */
    private val publicCallbacks = mutableListOf<IEvtavioCallback>()

    // internal SDK functions, kept as variables to be able to remove them from listeners later
    private var onAdCycleStatusChanged = { adPlaybackStatus: AdPlaybackStatus, adSequence: EvtavioAdSequence? ->
        publicCallbacks.forEach {
            // A null sequence is replaced by a placeholder with an empty list and 0f, so observers
            // always receive a non-null sequence.
            it.onAdPlaybackStatusChanged(
                adSequence ?: EvtavioAdSequence("no ad unit available", listOf(), 0f),
                adPlaybackStatus
            )
        }
    }

    /**
     * Every observer first gets the PAUSED status change and then onAdPlaybackPaused with the
     * reason.
     */
    private val adPausedListener = { pauseAdEnum: PauseAdEnum ->
        val adSequence = adManager?.adSequence
        onAdCycleStatusChanged(AdPlaybackStatus.PAUSED, adSequence)
        publicCallbacks.forEach { it.onAdPlaybackPaused(pauseAdEnum) }
    }

    /**
     * Resume has no dedicated public callback and is reported only as a RESUMED status change.
     */
    private val adResumeListener = {
        val adSequence = adManager?.adSequence
        onAdCycleStatusChanged(AdPlaybackStatus.RESUMED, adSequence)
    }

    /**
     * Revenue is reported only when the ecpm value is above zero, and the value is divided by
     * 1,000,000, so 2_500_000 becomes 2.5f in the public EvtavioAdEcpm.
     */
    private val onAdPaid: (InternalAudioAd) -> Unit = { audioAd ->
        if (audioAd.ecpm.value > 0) {
            publicCallbacks.forEach {
                it.onAdPaid(
                    EvtavioAdEcpm(
                        audioAd.adUnitId,
                        audioAd.id,
                        audioAd.ecpm.value / 1_000_000f,
                        audioAd.ecpm.currency
                    )
                )
            }
        }
    }

    /**
     * When adUnitId is null, every iteration returns early, so no observer hears about the click.
     */
    private val clickthroughPerformedListener: (String?) -> Unit = { adUnitId ->
        publicCallbacks.forEach { it.onAdClicked(adUnitId ?: return@forEach) }
    }

    private val onAdFailed: (String, FailureReason) -> Unit = { placementId, reason ->
        publicCallbacks.forEach { it.onAdFailed(placementId, reason) }
    }

    /**
     * Banner content is forwarded as EvtavioAdData only when background mode is enabled and
     * adManager holds a non-null ad sequence; with a null adManager this never fires.
     */
    private val onBannerContentDisplayedListener = {
            adSequenceId: String,
            contentId: String,
            placeholder: Boolean,
            bitmap: Bitmap?,
            clickThroughUrl: String?,
        ->
        if (evtavioSettings.backgroundModeEnabled) {
            if (adManager?.adSequence != null) {
                publicCallbacks.forEach { callback ->
                    callback.onAdDataAvailable(
                        EvtavioAdData(
                            adUnit = adSequenceId,
                            id = contentId,
                            adCompanionBanner = EvtavioBannerData(
                                placeholder,
                                bitmap,
                                clickThroughUrl
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Stays null until fireOnSDKInitializedCallback runs, after which subscribePublicCallback
     * replays it.
     */
    private var lastInitializationStatus: InitializationStatus? = null

    /**
     * Each registration is skipped when its manager is null, and the matching removals in
     * unsubscribeInternalCallbacks are skipped the same way.
     */
    init {
        adManager?.onAdCycleStatusChanged?.add(onAdCycleStatusChanged)

        adManager?.onAdCycleFail?.add(onAdFailed)

        // The paid event is tied to the start of playback.
        playbackManager?.onAdPlaybackStarted?.add(onAdPaid)

        playbackManager?.onAdPaused?.add(adPausedListener)

        playbackManager?.onAdResume?.add(adResumeListener)

        clickthroughManager?.onClickthroughPerformed?.add(clickthroughPerformedListener)

        adUiManager?.onBannerContentDisplayed?.add(onBannerContentDisplayedListener)
    }

    fun fireOnSDKInitializedCallback(status: InitializationStatus) {
        lastInitializationStatus = status
        // The try encloses the whole loop, so if one observer throws, the error is logged and the
        // observers after it in the list do not receive this status.
        try {
            publicCallbacks.forEach { it.onSDKInitialized(status) }
        } catch (e: Exception) {
            amDebug.log("Caught error while invoking (publicCallback.onSDKInitialized): $e")
        }
    }

    internal fun subscribePublicCallback(observer: IEvtavioCallback) {
        // A late subscriber is given the stored status at once, so it still learns of an
        // initialization that finished earlier. An exception from that call is logged rather than
        // passed back to the caller.
        publicCallbacks.add(observer)

        val status = lastInitializationStatus
        if (status != null) {
            try {
                observer.onSDKInitialized(status)
            } catch (e: Exception) {
                amDebug.log("Caught error while invoking delayed (publicCallback.onSDKInitialized): $e")
            }
        }
    }

    internal fun unsubscribeCallbacks(observer: IEvtavioCallback) {
        publicCallbacks.remove(observer)
    }

    internal fun unsubscribeInternalCallbacks() {

        // Removal matches by reference, which works because the same lambda instances registered
        // in init are passed here.
        adManager?.onAdCycleStatusChanged?.remove(onAdCycleStatusChanged)

        adManager?.onAdCycleFail?.remove(onAdFailed)

        playbackManager?.onAdPlaybackStarted?.remove(onAdPaid)

        playbackManager?.onAdPaused?.remove(adPausedListener)

        playbackManager?.onAdResume?.remove(adResumeListener)

        clickthroughManager?.onClickthroughPerformed?.remove(clickthroughPerformedListener)

        adUiManager?.onBannerContentDisplayed?.remove(onBannerContentDisplayedListener)

    }
}
