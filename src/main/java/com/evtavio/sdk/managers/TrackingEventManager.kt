package com.evtavio.sdk.managers

import android.view.View
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.managers.ITrackingEventManager
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.ApplicationUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages the orchestration of tracking events for various ad interactions.
 *
 * This class observes ad lifecycle events and UI interactions (such as banner display and
 * playback changes) to ensure that the correct tracking event URLs are requested.
 *
 * @property evtavioSettings The global configuration settings for the SDK.
 * @property clickthroughManager Handles logic for when a user taps on an ad's Call-to-Action.
 * @property networkModule Provides the API interface for sending tracking beacons.
 * @property playbackManager Tracks the state of the media player (start, pause, resume, etc.).
 * @property uiManager Monitors UI-specific events like banner visibility.
 * @property sessionRepository Access to session data like timeouts.
 */
class TrackingEventManager(
    val evtavioSettings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager,
    private val networkModule: NetworkModule,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val sessionRepository: SessionRepository
) : ISafeCall, ITrackingEventManager {

    /** Cache to prevent duplicate tracking of consecutive identical events. */
    private var previousTrackingEvent: TrackingEvent? = null
    
    /** Observable list of listeners for tracking events. */
    override var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit> = mutableListOf()

    /** The current ad currently being tracked. */
    private var internalAudioAd: InternalAudioAd? = null

    /** Listener for when a banner image has been successfully rendered in the UI. */
    private val bannerDisplayedListener = { contentLoaded: Boolean, _: View?, _: InternalAudioAd?, _: View?, _: View?, _: View?, _: View?, _: View?, _: View?, _: View? ->
        this.onBannerImageDisplayed(contentLoaded)
    }

    /** Listener for the start of ad audio playback. Resets event cache and fires 'start' and 'impression'. */
    private val adPlaybackStartedListener: (InternalAudioAd) -> Unit = {
        previousTrackingEvent = null
        onTrackingEventReceived(TrackingEvent.Start)
        onTrackingEventReceived(TrackingEvent.Impression)
    }

    /** Listener for the conclusion of an ad (finished, skipped, stopped, or canceled). */
    private val adPlaybackCompletedListener: (AdPlaybackResult, String) -> Unit = { resultEnum, _ ->
        fireAdPlaybackCompleted(resultEnum)
    }

    /** Listener for resuming ad playback. */
    private val adResumeListener = {
        onTrackingEventReceived(TrackingEvent.Resume)
    }

    /** Listener for pausing ad playback and sending the relevant 'pause' event. */
    private val adPausedListener: (pauseAdEnum: PauseAdEnum) -> Unit = { pauseAdEnum ->
        fireAdPausedTrackingEvent(pauseAdEnum)
    }

    /** Listener for performed clickthroughs, triggering the 'clickthrough' event. */
    private val clickthroughPerformedListener: (String?) -> Unit = {
        onTrackingEventReceived(TrackingEvent.Clickthrough)
    }

    /**
     * Listener for state change listeners for mute state changing. Examines the state change and fires the appropriate event.
     */
    private val adMuteStateChangedListener: (Boolean) -> Unit = { isMuted ->
        if (isMuted) {
            // A second mute with no other event in between is dropped by the duplicate check.
            onTrackingEventReceived(TrackingEvent.Muted)
        } else {
            onTrackingEventReceived(TrackingEvent.Unmuted)
        }
    }

    /** Listener for an ad becoming ready to play; remembers it as the ad being tracked. */
    private val adReadyToPlayListener: (InternalAudioAd) -> Unit = {
        internalAudioAd = it
    }

    init {
        // Observe events from other managers to trigger tracking requests.
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        // The cache is cleared first so that Start is never blocked by the previous ad's last
        // event. Start is then fired before Impression.
        playbackManager.onAdPlaybackStarted.add(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.add(adPlaybackCompletedListener)
        playbackManager.onAdResume.add(adResumeListener)
        playbackManager.onAdPaused.add(adPausedListener)
        clickthroughManager.onClickthroughPerformed.add(clickthroughPerformedListener)

        // This must run before playback starts, so that Start and Impression find the ad's URLs.
        playbackManager.onAdReadyToPlay.add(adReadyToPlayListener)
        playbackManager.onMuteStateChanged.add(adMuteStateChangedListener)
    }

    /**
     * Executes the actual network call for tracking events. Nothing is sent when no API key is set.
     *
     * @param baseUrl The domain of the tracking endpoint.
     * @param pathUrl The path and query parameters of the tracking endpoint.
     *
     * @return A Resource wrapping the API response.
     */
    private suspend fun doFireTrackingEvent(baseUrl: String, pathUrl: String) = safeApiCall {
        // With no API key, the block yields null and no request is made.
        evtavioSettings.apiKey?.let {
            val baseService =
                networkModule.provideAdsApi(RemoteDataSource(baseUrl), sessionRepository.requestTimeout)
            baseService.sendPlaybackIntervalEvents(pathUrl)
        }
    }

    /**
     * Determines if a paused should trigger a tracking event.
     *
     * Nothing is fired when there is no current ad, or when phone volume lowering pauses
     * a standard ad.
     *
     * @param pauseAdEnum The specific reason for the paused.
     */
    private fun fireAdPausedTrackingEvent(pauseAdEnum: PauseAdEnum) {
        // The ad is checked on the playback manager, not on the ad held here. A standard ad paused
        // because the phone volume was lowered fires nothing.
        playbackManager.audioAd?.let {
            if(it.isStandard && pauseAdEnum == PauseAdEnum.PhoneVolumeLowered) {
                return
            }
            // The Pause event is launched on the main dispatcher rather than fired inline, so its
            // duplicate check runs later, against whatever event was last at that time.
            CoroutineScope(Dispatchers.Main).launch {
                fireTrackingEvent(TrackingEvent.Pause)
            }
        }
    }

    /**
     * Fires the appropriate terminal tracking event based on how the audio playback ended.
     *
     * @param adPlaybackResult The reason the ad playback concluded.
     */
    private fun fireAdPlaybackCompleted(adPlaybackResult: AdPlaybackResult) {
        when (adPlaybackResult) {
            // A muted finish still counts as Complete.
            AdPlaybackResult.FINISHED, AdPlaybackResult.FINISHED_MUTED -> onTrackingEventReceived(TrackingEvent.Complete)
            AdPlaybackResult.SKIPPED -> onTrackingEventReceived(TrackingEvent.Skip)
            AdPlaybackResult.STOPPED -> onTrackingEventReceived(TrackingEvent.Stopped)
            AdPlaybackResult.CANCELED -> onTrackingEventReceived(TrackingEvent.Cancel)
            else -> {}
        }
    }

    /**
     * Internal dispatcher for tracking events. Handles deduplication, listener notification,
     * and network requests to all associated tracking URLs for the specific event type.
     *
     * @param trackingEvent The event to fire.
     */
    private fun fireTrackingEvent(trackingEvent: TrackingEvent) {
        // Only the immediately previous event is blocked, so a repeat after any other event fires
        // again; for example, Pause, Resume, Pause sends both pauses.
        if (trackingEvent == previousTrackingEvent) return

        // Listeners hear the event even when there is no current ad or it has no URLs.
        notifyTrackingEventListeners(trackingEvent)
        updatePreviousTrackingEvent(trackingEvent)

        getTrackingUrls(trackingEvent)?.forEach { url ->
            val (baseUrl, pathUrl) = ApplicationUtility.splitURL(url)
            // Each URL gets its own coroutine on the IO dispatcher, so the requests run
            // independently and finish in no fixed order.
            CoroutineScope(Dispatchers.IO).launch {
                doFireTrackingEvent(baseUrl, pathUrl)
            }
        }

        // This runs after the URLs have been read, so the closing event still reaches its own
        // URLs. Later events send no requests until the next ad is ready, though listeners are
        // still notified.
        if (isPlaybackCompletionEvent(trackingEvent)) {
            internalAudioAd = null
        }
    }

    /**
     * Extracts the relevant tracking URLs from the current [internalAudioAd] based on the event type.
     *
     * @param eventType The type of event being fired.
     * @return A list of URLs, or null if the current ad data is unavailable.
     */
    private fun getTrackingUrls(eventType: TrackingEvent): List<String>? {
        internalAudioAd?.let { ad ->
            return when (eventType) {
                TrackingEvent.Stopped ->  ad.creative.trackingEvents.stop
                TrackingEvent.Cancel -> ad.creative.trackingEvents.cancel
                TrackingEvent.Impression -> ad.creative.trackingEvents.impression
                TrackingEvent.Start -> ad.creative.trackingEvents.start
                // Banner events read the companion banner's tracking, so an ad without a banner
                // yields null and sends no request.
                TrackingEvent.BannerView -> ad.creative.companionBanner?.trackingEvents?.impression
                TrackingEvent.FirstQuartile -> ad.creative.trackingEvents.firstQuartile
                TrackingEvent.Midpoint -> ad.creative.trackingEvents.midpoint
                TrackingEvent.ThirdQuartile -> ad.creative.trackingEvents.thirdQuartile
                TrackingEvent.Complete -> ad.creative.trackingEvents.complete
                TrackingEvent.Pause -> ad.creative.trackingEvents.pause
                TrackingEvent.Resume -> ad.creative.trackingEvents.resume
                TrackingEvent.Skip -> ad.creative.trackingEvents.skip
                TrackingEvent.Clickthrough -> ad.creative.companionBanner?.trackingEvents?.click
                // Acknowledged is the only event read from the ad's own tracking rather than from
                // its creative.
                TrackingEvent.Acknowledged -> ad.trackingEvents.acknowledged
                TrackingEvent.AttemptStart -> ad.creative.trackingEvents.attemptStart
                TrackingEvent.Muted -> ad.creative.trackingEvents.mute
                TrackingEvent.Unmuted -> ad.creative.trackingEvents.unmute
            }
        }
        // Reached only when no ad has become ready, or the last one was cleared by a closing
        // event.
        return null
    }

    /**
     * @return `true` if the event indicates the end of the ad session.
     */
    private fun isPlaybackCompletionEvent(eventType: TrackingEvent): Boolean {
        return when (eventType) {
            TrackingEvent.Stopped, TrackingEvent.Cancel, TrackingEvent.Complete, TrackingEvent.Skip -> true
            else -> false
        }
    }

    /**
     * Invokes all registered listeners for the fired event.
     */
    private fun notifyTrackingEventListeners(trackingEvent: TrackingEvent) {
        // Listeners run in order on the caller's thread, before any request is sent.
        onTrackingEventFired.forEach { it.invoke(trackingEvent) }
    }

    /**
     * Fires the 'bannerView' event once the banner content is loaded.
     *
     * @param contentLoaded Whether the banner content is ready
     */
    private fun onBannerImageDisplayed(contentLoaded: Boolean) {
        // A banner reported without loaded content fires no BannerView.
        if (contentLoaded)
            onTrackingEventReceived(TrackingEvent.BannerView)
    }

    private fun onTrackingEventReceived(trackingEvent: TrackingEvent) {
        fireTrackingEvent(trackingEvent)
    }

    /**
     * Updates the deduplication cache. 'stopped' / 'cancel' events reset the deduplication block.
     */
    private fun updatePreviousTrackingEvent(trackingEvent: TrackingEvent) {
        // Stopped and Cancel leave the cache empty, so a second Stopped or Cancel is sent again,
        // while a repeated Complete or Skip is dropped.
        previousTrackingEvent = when(trackingEvent){
            TrackingEvent.Stopped, TrackingEvent.Cancel -> null
            else -> trackingEvent
        }
    }

    /**
     * Public method allowing explicit firing of an event from interface.
     */
    fun adProgressUpdate(trackingEvent: TrackingEvent) {
        // Events passed in here go through the same duplicate check and URL lookup as internal
        // ones.
        onTrackingEventReceived(trackingEvent)
    }

    /**
     * Sends a batch of explicit tracking requests.
     */
    fun sendTrackingRequests(urls: List<String>) {
        // Unlike tracked events, these URLs skip the duplicate check and the listeners, and they
        // do not need a current ad.
        urls.forEach { url ->
            val (baseUrl, pathUrl) = ApplicationUtility.splitURL(url)
            CoroutineScope(Dispatchers.IO).launch {
                doFireTrackingEvent(baseUrl, pathUrl)
            }
        }
    }

    /**
     * Unregisters the observer listeners to prevent memory leaks.
     */
    fun unsubscribeCallbacks() {
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.remove(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.remove(adPlaybackCompletedListener)
        playbackManager.onAdResume.remove(adResumeListener)
        playbackManager.onAdPaused.remove(adPausedListener)
        clickthroughManager.onClickthroughPerformed.remove(clickthroughPerformedListener)

        playbackManager.onAdReadyToPlay.remove(adReadyToPlayListener)
        playbackManager.onMuteStateChanged.remove(adMuteStateChangedListener)
    }
}
