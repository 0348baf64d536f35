/*
 * Connects the mediation layer to the EvtaVio audio ad SDK through an AudioPlatform. Outbound
 * requests (initialize, load, availability, show, pause, resume, force close) go through
 * audioPlatform or the skippable controller, and the platform reports results back through the on*
 * callbacks. Setup happens in two steps: initialize only sends the key and consent flag, and the
 * readiness flag that gates almost every outbound call is set only when onSdkInitialized arrives.
 * Callbacks look up the ad unit by name through the decision maker and forward each event with
 * eCPM scaled to a per-impression value. They also update the audio controller's playing placement
 * and send tracking. The object holds readiness, consent, UI variant and ad-playing state for the
 * whole process.
 */
package `in`.mellavo.admon.multiMediation.audio.evtaVioAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.skippableAds.EvtaVioSkippableController
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

/**
 * A single instance wraps the EvtaVio SDK. Calls go out through audioPlatform and results come
 * back through the callback methods below.
 */
object EvtaVioAds {
    /**
     * Handles every load, availability and show request for skippable audio units, and is built
     * once with a reference to this object.
     */
    private val evtaVioSkippableController =
        EvtaVioSkippableController(this)
    /**
     * Set only in onSdkInitialized, never in initialize. Between initialize returning and the SDK
     * callback, the request, availability, show, pause, resume and force-close calls all return
     * early or return false.
     */
    private var _isInitialized = false
    fun getIsSdkInitialized(): Boolean = _isInitialized
    /**
     * Read only inside initialize. To reach the SDK, grantConsent or revokeConsent must run before
     * initialize, because this code does not pass on later changes.
     */
    private var consentGranted = false
    /**
     * Passed to showAd and sent as a string in the start tracking. It stays 0 until
     * updateUiVariant is called.
     */
    private var _uiVariant = 0
    private val audioPlatform: AudioPlatform = getAudioPlatform()
    /**
     * Returning true means only that the request was handed to the platform, not that the SDK is
     * ready. It returns false if readiness was already reported or if the key is empty.
     */
    fun initialize(): Boolean {
        Logger.d("Audio: Caching", " EvtaVioAds: initialize")
        if (_isInitialized) {
            Logger.d("Audio: Caching", " EvtaVioAds: initialize: already initialized returning")
            return false
        }
        val appKey = GameSpecificUtil.evtaVioApiKey()
        // Only the key length is logged so the key itself stays out of the logs
        Logger.d("Audio: Caching", "EvtaVioAds: initialize: appKey length = ${appKey.length}")
        if (appKey.isEmpty()) {
            Logger.d("Audio: Caching", " EvtaVioAds: initialize: appKey is empty")
            return false
        }
        audioPlatform.evtaVioCachingInitialize(appKey, consentGranted)
        return true
    }

    /**
     * Returns false for a null unit, before readiness, or for any non-skippable type. Otherwise it
     * returns the controller's load result.
     */
    fun requestAdUnit(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioAds: requestAdUnit: adUnit is null")
            return false
        }
        Logger.d(
            "Audio: Caching", " EvtaVioAds: requestAdUnit: adUnitName = " + adUnit.name
        )
        // This check comes after the log line, so requests made before readiness still show up in
        // the log.
        if (!_isInitialized) {
            return false
        }
        // Only the skippable audio ad type (8) is handled here
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> evtaVioSkippableController.loadSkippableAd(
                adUnit
            )

            else -> false
        }
    }

    /**
     * Does nothing, without logging, before readiness.
     */
    fun forceCloseAd() {
        if (!_isInitialized) return
        audioPlatform.evtaVioCachingForceCloseAd()
    }

    /**
     * Set a flag that the user has granted the consent For your EvtaVioAds integration.
     */
    fun grantConsent() {
        consentGranted = true
    }

    fun revokeConsent() {
        consentGranted = false
    }

    /**
     * Uses the same gating as requestAdUnit, and the answer comes entirely from the controller.
     */
    fun getIsAdAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioAds: getIsAdAvailable: adUnit is null")
            return false
        }
        if (!_isInitialized) return false

        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> evtaVioSkippableController.getIsAdAvailable(
                adUnit
            )

            else -> false
        }
    }

    fun showAnyAdUnitAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioAds: showAnyAdUnitAvailable: adUnit is null")
            return false
        }
        if (!_isInitialized) return false
        // This flag becomes true only in onAdStarted. Two show calls made before the first start
        // callback are therefore not stopped here.
        if (_isAdPlaying) {
            Logger.d(
                "Audio: Caching",
                "EvtaVioAds: showAnyAdUnitAvailable: ad already playing, skipping show request"
            )
            return false
        }

        // The current UI variant is read at show time, so updateUiVariant affects only later
        // shows.
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> evtaVioSkippableController.showAd(
                adUnit,
                _uiVariant
            )

            else -> false
        }
    }

    /**
     * True from onAdStarted until a close, skip or stop callback. Pause does not change it.
     */
    private var _isAdPlaying = false
    fun getIsAdPlaying(): Boolean = _isAdPlaying

    /**
     * Forwards host resume and pause to the SDK only after readiness.
     */
    fun onResume() {
        if (!_isInitialized) return
        audioPlatform.evtaVioCachingResumeAd()
    }

    fun onPause() {
        if (!_isInitialized) return
        audioPlatform.evtaVioCachingPauseAd()
    }

    /**
     * A false status still notifies the decision maker and sets the flag back to false, which lets
     * initialize send again. The decisionMaker must be non-null here, or !! throws.
     */
    fun onSdkInitialized(status: Boolean) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: initialize: sdk is initialized status = $status"
        )
        _isInitialized = status
        AdmonMediation.instance.mediation.decisionMaker!!.onMediationSdkInitialized(
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO
        )
    }

    //region Audio Mob Callbacks
    fun onAdLoaded(adUnitName: String, eCPM: Float) {
        // An unknown unit name ends the callback silently. A null decisionMaker throws instead.
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // Turns an eCPM into a per-impression value: 2.5 becomes 0.0025, and 0 or a negative value
        // becomes 0.0. The division runs in Float before it is widened to Double.
        val ecpm = if (eCPM > 0) (eCPM / 1000).toDouble() else 0.0
        adUnit.setLoadedNetwork("evtavio")
        AdmonMediation.instance.mediation.decisionMaker!!.onAdLoaded(
            adUnit.mediationSource,
            adUnit.name,
            ecpm
        )
    }

    /**
     * Reports the fixed reason request_failed instead of an SDK reason, then sends load_failed
     * tracking.
     */
    fun onAdLoadFail(adUnitName: String) {
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.mediation.decisionMaker!!.onAdLoadFailed(
            adUnit.mediationSource,
            adUnit.name,
            "request_failed"
        )
        adUnit.let {
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "load_failed")
        }
    }

    /**
     * Unlike a load failure, this passes the SDK's own reason through to the decision maker.
     */
    fun onAdViewFailed(adUnitName: String, reason: String) {
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.mediation.decisionMaker!!.onAdDisplayFailed(
            adUnit.mediationSource,
            adUnit.name,
            reason
        )
        adUnit.let {
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "view_failed")
        }
    }

    fun onAdStarted(adUnitName: String, eCPM: Float) {
        // The playing flag and audio controller are updated before the unit lookup, so they change
        // even for an unknown name. Only the decision maker and tracking steps are skipped then.
        _isAdPlaying = true

        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = "evtavio"
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdView();
        
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        val ecpm = if (eCPM > 0) (eCPM / 1000).toDouble() else 0.0
        AdmonMediation.instance.mediation.decisionMaker!!.onAdDisplayed(
            adUnit.mediationSource,
            adUnit.name,
            ecpm
        )
        
        // The variant is reported as text, so 2 is sent as "2".
        AdmonMediation.instance.featureController.unifiedTracking.toasterTracking(adUnit, _uiVariant.toString())
        // Pairs with the audio end tracking in onAdClosed. Skip and stop send no end event.
        AdmonMediation.instance.featureController.soundTracking.sendTracking( "audio","start")
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: onAdClicked: adUnitName = " + adUnitName
        )
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.mediation.decisionMaker!!.onAdClicked(
            adUnit.mediationSource,
            adUnit.name
        )
    }

    fun onAdClosed(adUnitName: String) {
        // As in onAdStarted, playing state is cleared before the lookup, so a later show is
        // unblocked even when the name is unknown.
        _isAdPlaying = false

        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdClose()
        
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        AdmonMediation.instance.mediation.decisionMaker!!.onAdHidden(
            adUnit.mediationSource,
            adUnit.name
        )

        adUnit.let {
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "ad_closed")    
        }
        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "end")
    }

    fun onAdRevenuePaid(adUnitName: String, eCPM: Float) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: onAdRevenuePaid: adUnitName = " + adUnitName
        )
        // Uses the same per-thousand to per-impression scaling as load and start, computed before
        // the lookup.
        val ecpm = if (eCPM > 0) (eCPM / 1000).toDouble() else 0.0
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // The scaled value is passed both as a number and as its string form, for example 0.0025
        // and "0.0025", with the network name evtavio.
        AdmonMediation.instance.mediation.decisionMaker!!.onRevenuePaid(
            adUnit.mediationSource,
            adUnit.name,
            ecpm,
            true,
            ecpm.toString(),
            "",
            "",
            "evtavio"
        )
    }

    /**
     * Only sends tracking with the SDK's pause reason. Playing state and the audio controller stay
     * unchanged.
     */
    fun onAdPaused(adUnitName: String, pauseReason: String) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: onAdPaused: adUnitName = " + adUnitName
        )
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking
            .pauseTracking(adUnit, pauseReason)
    }

    fun onAdPlaybackSkipped(adUnitName: String) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: onAdPlaybackSkipped: adUnitName = " + adUnitName
        )
        // Clears the playing flag before the lookup, as onAdClosed does.
        _isAdPlaying = false

        // Marks the placement as skipped instead of empty, unlike close and stop. This sends no
        // ad_closed or end tracking, only the hidden event.
        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = "skipped"
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdClose()
        
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.mediation.decisionMaker!!.onAdHidden(
            adUnit.mediationSource,
            adUnit.name
        )
    }

    fun onAdPlaybackStopped(adUnitName: String) {
        Logger.d(
            "Audio: Caching",
            "EvtaVioAds: onAdPlaybackStopped: adUnitName = " + adUnitName
        )
        // Handled like a close for playing state and the hidden event, but without ad_closed or
        // end tracking.
        _isAdPlaying = false

        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdClose()

        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker!!
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.mediation.decisionMaker!!.onAdHidden(
            adUnit.mediationSource,
            adUnit.name
        )
    }
    
    /**
     * Takes effect only on later showAd calls and later start tracking, not on an ad already
     * showing.
     */
    fun updateUiVariant(uiVariant: Int) {
        _uiVariant = uiVariant
    }
    //endregion
}
