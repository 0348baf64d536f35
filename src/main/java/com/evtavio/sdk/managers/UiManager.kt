/*
 * Drives the on-screen side of an audio ad: it binds the host's views from an ad configuration,
 * switches the countdown, skip, mute, unmute, unmute-prompt and report controls, and hands
 * companion banner loading to BannerLoaderService. The constructor subscribes stored lambdas to
 * PlaybackManager and IAdPauseManager events, and unsubscribeCallbacks removes those same
 * instances. prepareForAd binds views and click listeners, playAd records the ad and its banner
 * size, and the playback-started event loads the banner and notifies the banner listeners. Timer
 * updates then drive the countdown and progress bar, and onAdPlaybackCompleted hides every bound
 * view and clears audioAd and adUnitId.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.RewardedBannerAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IUiManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.BannerLoadResult
import com.evtavio.sdk.services.BannerLoaderService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

class UiManager(
    val context: Context,
    private val playbackManager: PlaybackManager,
    private val amDebug: IAMDebug,
    private val clickthroughManager: ClickthroughManager,
    private val adPauseManager: IAdPauseManager,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
    private val bannerLoader: BannerLoaderService = BannerLoaderService(context, errorHandler, clickthroughManager)
) : IUiManager {
    /**
     * Set by playAd and cleared by onAdPlaybackCompleted. While it is null, clearAllViewElements
     * may drop the view references and showUnmutePrompt also reveals the stop button.
     */
    private var audioAd: InternalAudioAd? = null
    /**
     * Assigned at the end of prepareForAd. reportAd only proceeds when both this and audioAd are
     * non-null.
     */
    private var adUnitId: String? = null
    private var unmutePrompt: View? = null
    private var raiseVolumeButton: View? = null
    private var muteButton: View? = null
    private var unmuteButton: View? = null
    private var skipButton: View? = null
    private var stopButton: View? = null
    private var countdownText: TextView? = null
    private var adProgressBar: ProgressBar? = null
    private var bannerLeaderBoard: ViewGroup? = null
    private var bannerRectangle: ViewGroup? = null
    private var reportButton: Button? = null
    private var infoIcon: ImageView? = null
    private var skippable = false
    /**
     * Used by setProgressBarMaxValue to scale a duration in milliseconds down to the progress
     * bar's max.
     */
    private val milliSecondsDivisor = 60
    /**
     * Written by onAdReadyToPlay and playAd, and read when playback starts to pick which banner
     * container to load into.
     */
    private var bannerSize = InternalBannerSize.NO_BANNER
    /**
     * Passed to the banner loader as a lambda, so the loader reads the value at call time rather
     * than a copy.
     */
    private var adCompleted = false
    // Placeholder in the report URL that is replaced with the ad id
    private val adIdPlaceholder = "{{AD_ID}}"
    private val rectangleFallbackDrawable = R.drawable.fallback_banner_rectangle
    private val leaderboardFallbackDrawable = R.drawable.fallback_banner_leaderboard
    /**
     * Each listener receives the ad unit id, the ad id, whether real content loaded, the bitmap
     * shown (if any) and the companion clickthrough URL.
     */
    var onBannerContentDisplayed: MutableList<(String, String, Boolean, Bitmap?, String?) -> Unit> =
        mutableListOf()
    override var onBannerDisplayed = mutableListOf<(Boolean, View?, InternalAudioAd, View?, View?, View?, View?, View?, View?, View?) -> Unit>()
    /**
     * The event handlers are kept in fields so that unsubscribeCallbacks can remove the exact
     * instances that init registered.
     */
    private var onPauseReasonAdded: (PauseAdEnum) -> Unit = { updateUnmutePrompt() }
    private var onPauseReasonRemoved: (PauseAdEnum) -> Unit = { updateUnmutePrompt() }
    private var onAdReadyToPlay: (InternalAudioAd) -> Unit = { ad ->
        updateUnmutePrompt()
        bannerSize = ad.bannerSize.toInternal()
    }

    private var onAdResume: () -> Unit = { hideUnmutePrompt() }
    /**
     * Only the two supported banner sizes load a banner; NO_BANNER and any other size leave the
     * banner views untouched.
     */
    var onAdPlaybackStarted: (InternalAudioAd) -> Unit = {
        when (bannerSize) {
            InternalBannerSize.MEDIUM_RECTANGLE -> handleBanner(it, bannerRectangle, rectangleFallbackDrawable)
            InternalBannerSize.MOBILE_LEADERBOARD -> handleBanner(it, bannerLeaderBoard, leaderboardFallbackDrawable)
            else -> {}
        }
    }

    init {
        playbackManager.onAdResume.add(onAdResume)
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.add(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.add(onAdReadyToPlay)
    }

    /**
     * References are dropped only while no ad is tracked, so an ad that is still set keeps its
     * views across a reconfiguration. Banner and report views are not cleared here; the callers
     * reset or overwrite them.
     */
    private fun clearAllViewElements() {
        if (audioAd == null) {
            skipButton = null
            muteButton = null
            unmuteButton = null
            raiseVolumeButton = null
            stopButton = null
            unmutePrompt = null
            countdownText = null
            adProgressBar = null
        }
    }

    /**
     * The result callback always ends by notifying listeners and resetting the report controls,
     * whichever way loading went.
     */
    private fun handleBanner(audioAd: InternalAudioAd, bannerView: ViewGroup?, fallbackDrawable: Int) {
        bannerLoader.loadBanner(
            companionBanner = audioAd.creative.companionBanner,
            adUnitId = audioAd.adUnitId,
            container = bannerView,
            fallbackDrawable = AppCompatResources.getDrawable(context, fallbackDrawable),
            onAdCompleted = { adCompleted },
            callback = { result ->
                when (result) {
                    is BannerLoadResult.Success -> {
                        // A fallback result is reported as not loaded but still passes its
                        // fallback bitmap; a failure passes no bitmap.
                        notifyBannerDisplayed(true, bannerView, audioAd, result.bitmap)
                        handleReportAdButtonsVisibility()
                    }
                    is BannerLoadResult.Fallback -> {
                        notifyBannerDisplayed(false, bannerView, audioAd, result.fallbackBitmap)
                        handleReportAdButtonsVisibility()
                    }
                    is BannerLoadResult.Failed -> {
                        amDebug.log("Banner loading failed: ${result.error}")
                        notifyBannerDisplayed(false, bannerView, audioAd, null)
                        handleReportAdButtonsVisibility()
                    }
                }
            }
        )
    }

    /**
     * Once a banner outcome is known, the info icon is shown and the report button hidden, so
     * reporting always starts from the icon.
     */
    private fun handleReportAdButtonsVisibility() {
        infoIcon?.let { toggleVisibility(it, true) }
        reportButton?.let { toggleVisibility(it, false) }
    }

    /**
     * A skippable configuration is checked first. A configuration of neither type binds no
     * playback views, but the report views are still set from it. A null configuration leaves
     * infoIcon and reportButton null.
     */
    override fun initializeUiElements(context: Context, configuration: AdConfiguration?) {
        bannerLeaderBoard = null
        bannerRectangle = null
        clearAllViewElements()
        (configuration as? SkippableBannerAdConfiguration)?.let {
            initializeSkippableBannerUiElements(it)
        } ?: (configuration as? RewardedBannerAdConfiguration)?.let {
            initializeRewardedBannerUiElements(it)
        }
        initializeReportAd(configuration?.reportAdConfiguration)
    }

    /**
     * The click listeners attach to the views bound just before them, so they must run after
     * initializeUiElements. If any step throws, adUnitId keeps its previous value and the error is
     * recorded against the current ad id, which may be null.
     */
    fun prepareForAd(configuration: AdConfiguration?, adUnitId: String) {
        try {
            adCompleted = false
            initializeUiElements(context, configuration)
            setTurnUpVolumeClickListener()
            setSkipButtonClickListener()
            setMuteButtonClickListener()
            setUnmuteButtonClickListener()
            setStopButtonClickListener()
            this.adUnitId = adUnitId
        } catch (e: Exception) {
            amDebug.log("Failed to setup UI elements due to an invalid configuration.")
            val unknownError = UnknownError(600, "Failed to setup UI elements: ${e.message}")
            errorHandler.recordError(unknownError, audioAd?.id)
        }
    }

    /**
     * INVISIBLE keeps the views' layout space, so the buttons shown in their place do not shift
     * the layout.
     */
    private fun hideCountdownTimer() {
        countdownText?.visibility = View.INVISIBLE
        adProgressBar?.visibility = View.INVISIBLE
    }

    private fun hideUnmutePrompt() {
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * Any size other than MOBILE_LEADERBOARD, including null, is stored as the rectangle
     * container. The leaderboard is hidden with GONE, while the rectangle stays INVISIBLE and
     * keeps its space.
     */
    private fun initializeBanners(bannerSize: InternalBannerSize?, imageView: ViewGroup) {
        if (bannerSize == InternalBannerSize.MOBILE_LEADERBOARD) {
            this.bannerLeaderBoard = imageView
        } else {
            this.bannerRectangle = imageView
        }
        bannerLeaderBoard?.isClickable = true
        bannerLeaderBoard?.visibility = View.GONE
        bannerRectangle?.isClickable = true
        bannerRectangle?.visibility = View.INVISIBLE
    }

    /**
     * Click handling is wired only when both the report button and the info icon are supplied.
     */
    private fun initializeReportAd(configuration: ReportAdConfiguration?) {
        infoIcon = configuration?.infoIcon
        reportButton = configuration?.reportAdButton
        reportButton?.let { button ->
            infoIcon?.let { icon ->
                setupComponentInteractions(button, icon)
            }
        }
    }

    /**
     * Rewarded layouts bind the unmute prompt and stop button but no skip, mute or unmute buttons,
     * so those calls do nothing for this layout.
     */
    private fun initializeRewardedBannerUiElements(configuration: RewardedBannerAdConfiguration) {
        countdownText = configuration.countdownConfiguration.countdownText
        initializeBanners(configuration.bannerConfiguration.bannerSize.toInternal(), configuration.bannerConfiguration.bannerContainer)
        adProgressBar = configuration.countdownConfiguration.timerFill
        unmutePrompt = configuration.unmutePrompt.unmutePrompt
        raiseVolumeButton = configuration.unmutePrompt.raiseVolumeButton
        stopButton = configuration.unmutePrompt.stopAdButton
        unmutePrompt?.visibility = View.GONE
        stopButton?.visibility = View.GONE
    }

    /**
     * unmutePrompt is not assigned here, so the hide below affects whatever view the field still
     * holds from an earlier configuration.
     */
    private fun initializeSkippableBannerUiElements(configuration: SkippableBannerAdConfiguration) {
        countdownText = configuration.countdownConfiguration.countdownText
        initializeBanners(configuration.bannerConfiguration.bannerSize.toInternal(), configuration.bannerConfiguration.bannerContainer)
        adProgressBar = configuration.countdownConfiguration.timerFill
        skipButton = configuration.skipButton
        muteButton = configuration.muteButton
        unmuteButton = configuration.unmuteButton
        unmutePrompt?.visibility = View.GONE
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
    }

    /**
     * Every listener is notified before the click handler is attached. When no content loaded, the
     * banner still gets a listener, but with a null URL, while content listeners always receive
     * the companion URL.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun notifyBannerDisplayed(contentLoaded: Boolean, view: View?, audioAd: InternalAudioAd, bitmap: Bitmap? = null) {
        onBannerDisplayed.forEach {
            it(contentLoaded, view, audioAd, skipButton, countdownText, adProgressBar, reportButton, infoIcon, muteButton, unmuteButton)
        }
        onBannerContentDisplayed.forEach {
            it(audioAd.adUnitId, audioAd.id, contentLoaded, bitmap, audioAd.creative.companionBanner?.clickthroughUrl)
        }
        val clickThroughUrl = if (contentLoaded) audioAd.creative.companionBanner?.clickthroughUrl else null
        setupBannerClickThrough(view, clickThroughUrl, this.adUnitId)
    }

    /**
     * adCompleted is set first, so a banner load still in progress sees the ad as finished through
     * its lambda.
     */
    fun onAdPlaybackCompleted() {
        adCompleted = true
        audioAd = null
        adUnitId = null
        unmutePrompt?.setVisibility(View.GONE)
        countdownText?.setVisibility(View.GONE)
        adProgressBar?.setVisibility(View.GONE)
        skipButton?.setVisibility(View.GONE)
        muteButton?.setVisibility(View.GONE)
        unmuteButton?.setVisibility(View.GONE)
        bannerLeaderBoard?.setVisibility(View.GONE)
        bannerRectangle?.setVisibility(View.GONE)
        stopButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE
    }

    /**
     * The report URL comes from the session with the ad id substituted for the placeholder;
     * without an ad or ad unit id nothing opens.
     */
    private fun reportAd() {
        val id = audioAd?.id
        if (id != null && this.adUnitId != null) {
            val url = sessionRepository.adReportURL.replace(adIdPlaceholder, id)
            URLUtils.openURL(context, url)
        }
    }

    /**
     * Clearing the banner listeners stops a previous ad's clickthrough URL from being used until
     * notifyBannerDisplayed sets a new one.
     */
    private fun resetStateForNewAd() {
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
        reportButton?.visibility = View.GONE
        infoIcon?.visibility = View.GONE
        bannerRectangle?.setOnClickListener(null)
        bannerLeaderBoard?.setOnClickListener(null)
    }

    /**
     * A null ad resets bannerSize to NO_BANNER, so a following playback-started event loads no
     * banner.
     */
    fun playAd(audioAd: InternalAudioAd?) {
        resetStateForNewAd()
        this.audioAd = audioAd
        this.bannerSize = audioAd?.bannerSize?.toInternal() ?: InternalBannerSize.NO_BANNER
        this.skippable = audioAd != null && audioAd.isSkippable
    }

    /**
     * After muting, the mute button is swapped for the unmute button so the user can reverse it.
     */
    private fun setMuteButtonClickListener() {
        this.muteButton?.setOnClickListener { _ ->
            playbackManager.muteAd()
            showUnmuteButton()
        }
    }

    /**
     * Integer division applies before toInt: for example, 30000 ms gives a max of 30000 / 60 =
     * 500.
     */
    fun setProgressBarMaxValue(durationMillis: Long) {
        adProgressBar?.max = (durationMillis / milliSecondsDivisor).toInt()
    }

    private fun setSkipButtonClickListener() {
        this.skipButton?.setOnClickListener { _ ->
            playbackManager.skipAd()
        }
    }

    private fun setStopButtonClickListener() {
        this.stopButton?.setOnClickListener {
            playbackManager.cancelAd()
        }
    }

    /**
     * Raises the device volume to the ad's own volume threshold; with no current ad the tap does
     * nothing.
     */
    private fun setTurnUpVolumeClickListener() {
        raiseVolumeButton?.setOnClickListener {
            audioAd?.let {
                volumeService.setMinVolume(it.features.playback.volumeThreshold)
            }
        }
    }

    private fun setUnmuteButtonClickListener() {
        this.unmuteButton?.setOnClickListener { _ ->
            playbackManager.unmuteAd()
            showMuteButton()
        }
    }

    /**
     * The URL and ad unit id are captured when the listener is set, so later changes to adUnitId
     * do not affect an existing listener.
     */
    private fun setupBannerClickThrough(view: View?, clickthroughUrl: String?, adUnitId: String?) {
        view?.setOnClickListener { _ ->
            clickthroughManager.clickThrough(context, clickthroughUrl, adUnitId)
        }
    }

    /**
     * The icon and button swap places: tapping the icon reveals the button, and tapping the button
     * reports the ad and brings the icon back.
     */
    private fun setupComponentInteractions(reportButton: Button, infoIcon: ImageView) {
        infoIcon.setOnClickListener {
            toggleVisibility(infoIcon, false)
            toggleVisibility(reportButton, true)
        }

        reportButton.setOnClickListener {
            reportAd()
            toggleVisibility(reportButton, false)
            toggleVisibility(infoIcon, true)
        }
    }

    /**
     * The first countdown tick hides the skip, mute and unmute buttons with GONE.
     */
    private fun showCountdownTimer() {
        countdownText?.visibility = View.VISIBLE
        adProgressBar?.visibility = View.VISIBLE
        skipButton?.visibility = View.GONE
        muteButton?.visibility = View.GONE
        unmuteButton?.visibility = View.GONE
    }

    /**
     * The other two buttons become INVISIBLE rather than GONE, so the visible button keeps its
     * position.
     */
    fun showMuteButton() {
        hideCountdownTimer()
        skipButton?.visibility = View.INVISIBLE
        unmuteButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.VISIBLE
    }

    fun showSkipButton() {
        hideCountdownTimer()
        unmuteButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.INVISIBLE
        skipButton?.visibility = View.VISIBLE
    }

    fun showUnmuteButton() {
        hideCountdownTimer()
        skipButton?.visibility = View.INVISIBLE
        muteButton?.visibility = View.INVISIBLE
        unmuteButton?.visibility = View.VISIBLE
    }

    /**
     * The stop button is shown only while this manager holds no ad.
     */
    private fun showUnmutePrompt() {
        unmutePrompt?.visibility = View.VISIBLE
        if (audioAd == null)
            stopButton?.visibility = View.VISIBLE
    }

    private fun toggleVisibility(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Removes the same lambda instances added in init, so further events from the managers no
     * longer update this UI.
     */
    fun unsubscribeCallbacks() {
        playbackManager.onAdResume.remove(onAdResume)
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        adPauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        adPauseManager.onPauseReasonRemoved.remove(onPauseReasonRemoved)
        playbackManager.onAdReadyToPlay.remove(onAdReadyToPlay)
    }

    /**
     * The checks run in order, so a lowered-volume pause reason shows the prompt only for a
     * current ad that is not standard.
     */
    private fun updateUnmutePrompt() {
        when {
            playbackManager.audioAd == null -> hideUnmutePrompt()
            playbackManager.audioAd?.isStandard == true -> hideUnmutePrompt()
            adPauseManager.hasPauseReason(PauseAdEnum.PhoneVolumeLowered) -> showUnmutePrompt()
            else -> hideUnmutePrompt()
        }
    }

    /**
     * The first tick, or any tick after a button replaced the countdown, makes the countdown
     * visible again. The remaining time is shown as the raw number passed in.
     */
    fun updateCountdownFromTimer(timeRemaining: Long) {
        if (countdownText?.visibility != View.VISIBLE) {
            showCountdownTimer()
        }
        countdownText?.text = timeRemaining.toString()
    }

    /**
     * The percentage is scaled to the bar's max: for example, 40% of a max of 500 gives a progress
     * of 200.
     */
    fun updateProgressFromTimer(progressPercentage: Float) {
        adProgressBar?.let {
            it.progress = (progressPercentage * it.max / 100f).toInt()
        }
    }

    /**
     * Routes every navigation inside a banner WebView to the clickthrough manager instead of
     * loading it in place.
     */
    class CustomWebViewClient(
        val clickthroughManager: ClickthroughManager,
        val context: Context,
        val adUnitId: String?
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            view?.loadUrl("javascript:document.body.style.setProperty('content-security-policy', \"default-src 'self' 'unsafe-inline'\");")
        }

        /**
         * Returning true, even when the request or its URL is null, stops the WebView from loading
         * the page itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request != null) {
                val url = request.url
                if (url != null) {
                    val clickURL = url.toString()
                    clickthroughManager.clickThrough(context, clickURL, adUnitId)
                }
            }
            return true
        }
    }

}
