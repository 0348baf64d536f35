/*
 * Connects one audio ad network to the shared mediation layer, in both directions. Calls from the
 * mediation side go to the rewarded or the skippable controller according to the ad unit's
 * mediationAdType. SDK callbacks come back as ad unit names, which are looked up through
 * decisionMaker and passed on as load, display, click, close and revenue events, plus tracking.
 * Shared state lives here: the initialized flag, the playing flag and the name of the unit that is
 * playing. The flags gate requests and shows, so initialize must be called and onSdkInitialized
 * must arrive before any ad can be loaded or shown.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.oblatec.rewardedAds.OblatecRewardedController
import `in`.mellavo.admon.multiMediation.audio.oblatec.skippableAds.OblatecSkippableController
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

object OblatecAds {

    /**
     * Set to true only by onSdkInitialized and never reset in this object. Every call into the
     * controllers, and pause and resume, checks it first.
     */
    private var _isInitialized = false
    /**
     * Set by onAdStarted and cleared by onAdClosed. showAnyAdUnitAvailable refuses a new show
     * while it is true.
     */
    private var _isAdPlaying = false

    /**
     * Starts at 0 and changes only through updateUiVariant. initialize reads it once, while each
     * show and the start tracking read the current value.
     */
    private var _uiVariant = 0
    private val audioPlatform: AudioPlatform = getAudioPlatform()

    /**
     * Holds the name of the playing unit between onAdStarted and onAdClosed, and forceCloseAd uses
     * it to find the unit to close. An empty string means nothing is playing.
     */
    private var _nameOfCurrentlyPlayingAdUnit = ""
    private val oblatecSkippableController = OblatecSkippableController(this)
    private val oblatecRewardedController = OblatecRewardedController(this)

    /**
     * Does nothing unless the SDK is initialized and an ad is playing. The controller's result is
     * only logged and is not returned to the caller.
     */
    fun forceCloseAd() {
        Logger.d("Audio: Caching", "OblatecAds: force close ads _nameOfCurrentlyPlayingAdUnit = $_nameOfCurrentlyPlayingAdUnit")
        if (_isInitialized == false) {
            return
        }

        if (_nameOfCurrentlyPlayingAdUnit.isEmpty()) {
            return
        }

        // Relies on decisionMaker being set; the !! throws if it is null. A name that matches no
        // unit ends the call quietly.
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(_nameOfCurrentlyPlayingAdUnit)
        if (adUnit == null) {
            return
        }

        // mediation ad type 7 is rewarded audio, 8 is skippable audio
        var closeStatus = false
        // Ad types other than the two audio types leave closeStatus false.
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> {
                closeStatus = oblatecRewardedController.forceCloseAd(adUnit)
            }

            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> {
                closeStatus = oblatecSkippableController.forceCloseAd(adUnit)
            }

            else -> {}
        }

        Logger.d("Audio: Caching", "OblatecAds: force close ads closeStatus$closeStatus")
        Logger.d("Audio: Caching", " OblatecAds: force close ads completed")
    }

    /**
     * Returns 0.0 for a null unit, before initialization, or for a non-audio ad type. Otherwise
     * the controller for that type supplies the value.
     */
    fun getExpectedCpm(adUnit: AdUnit?): Double {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecAds: getExpectedCpm: adUnit is null")
            return 0.0
        }

        if (_isInitialized == false) {
            return 0.0
        }

        var expectedCPM = 0.0
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> {
                expectedCPM = oblatecRewardedController.getExpectedCPM(adUnit)
            }

            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> {
                expectedCPM = oblatecSkippableController.getExpectedCPM(adUnit)
            }

            else -> {}
        }

        return expectedCPM
    }

    /**
     * Answers false for a null unit, before initialization, or for an unknown ad type, so the
     * mediation layer treats all of these as no fill.
     */
    fun getIsAdAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecAds: getIsAdAvailable: adUnit is null")
            return false
        }

        if (_isInitialized == false) {
            return false
        }

        val status: Boolean
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> {
                status = oblatecRewardedController.getIsAdAvailable(adUnit)
            }

            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> {
                status = oblatecSkippableController.getIsAdAvailable(adUnit)
            }

            else -> {
                status = false
            }
        }

        return status
    }

    fun getIsAdPlaying(): Boolean {
        return _isAdPlaying
    }

    fun getIsSdkInitialized(): Boolean {
        return _isInitialized
    }

    fun grantConsent() {
        audioPlatform.oblatecCachingGrantConsent()
    }


    /**
     * A true result only means the init request was sent. The flag turns on later, in
     * onSdkInitialized, so a second call before that callback sends the request again. Once the
     * callback has arrived, further calls return false. An empty app key also returns false, and
     * nothing is sent.
     */
    fun initialize(): Boolean {
        if (_isInitialized == true) {
            Logger.d("Audio: Caching", "OblatecAds: already initialized returning")
            return false
        }

        val appKey = GameSpecificUtil.oblatecAppKey()
        Logger.d("Audio: Caching", "OblatecAds: appKey = $appKey")
        if (appKey.isEmpty()) {
            return false
        }

        audioPlatform.oblatecCachingInitialize(appKey, _uiVariant)
        return true
    }

    /**
     * Every SDK callback below follows the same pattern: it resolves the name to an ad unit and
     * ignores names that no unit matches.
     */
    fun onAdClicked(adUnitName: String) {
        Logger.d("Audio: Caching", "OblatecAds: onAdClicked: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }
        AdmonMediation.instance.mediation.decisionMaker!!.onAdClicked(adUnit.mediationSource, adUnit.name)
    }

    fun onAdClosed(adUnitName: String) {
        Logger.d("Audio: Caching", "OblatecAds: onAdClosed: ")

        // Playback state and the audio controller are reset before the lookup, so even an unknown
        // name ends the playing state and lets the next ad be shown.
        _nameOfCurrentlyPlayingAdUnit = ""
        _isAdPlaying = false
        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = ""
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdClose()

        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }
        // Reports the hide under the fixed network source constant, where the other callbacks use
        // the unit's own mediationSource.
        AdmonMediation.instance.mediation.decisionMaker!!.onAdHidden(MediationConstants.AD_MEDIATION_SOURCE_OBLATEC, adUnit.name)
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "ad_closed");
        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "end")

    }

    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }
        AdmonMediation.instance.mediation.decisionMaker!!.onAdLoadFailed(adUnit.mediationSource, adUnit.name, "request_failed")
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "load_failed")
    }

    fun onAdLoaded(adUnitName: String, eCPM: Double) {
        Logger.d("Audio: Caching", "OblatecAds: onAdLoaded: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecAds: onAdLoaded: adUnit is null for $adUnitName, returning early")
            return
        }

        // Turns the per-thousand figure into revenue for one impression. For example, an eCPM of
        // 2.5 becomes 0.0025, and zero or negative values become 0.0.
        val revenueValue = if (eCPM > 0) eCPM / 1000 else 0.0
        adUnit.setLoadedNetwork("oblatec")

        Logger.d("Audio: Caching", "OblatecAds: onAdLoaded: calling decisionMaker.onAdLoaded for $adUnitName revenue: $revenueValue")
        AdmonMediation.instance.mediation.decisionMaker!!.onAdLoaded(adUnit.mediationSource, adUnit.name, revenueValue)
    }

    fun onAdPaused(adUnitName: String,pauseReason: String) {
        Logger.d("Audio: Caching", "OblatecAds: onAdPaused: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }

        AdmonMediation.instance.featureController.unifiedTracking.pauseTracking(adUnit,pauseReason)
    }

    /**
     * Passes the SDK's revenue through unchanged, both as a number and as its string form, with
     * the network label "oblatec".
     */
    fun onAdRevenuePaid(adUnitName: String, revenue: Double) {
        Logger.d("Audio: Caching", "OblatecAds: onAdRevenuePaid: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }
        AdmonMediation.instance.mediation.decisionMaker!!.onRevenuePaid(
            adUnit.mediationSource,
            adUnit.name,
            revenue,
            true,
            revenue.toString(),
            "",
            "",
            "oblatec"
        );
    }

    fun onAdStarted(adUnitName: String) {
        // The playing state is set before the lookup, so an unknown name still blocks further
        // shows until onAdClosed.
        _nameOfCurrentlyPlayingAdUnit = adUnitName
        _isAdPlaying = true

        AdmonMediation.instance.audioMediation.audioController.placementNamePlaying = "oblatec"
        AdmonMediation.instance.audioMediation.audioController.afterAudioAdView()

        val adUnit =
            AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)

        if (adUnit == null) {
            return
        }

        // The displayed revenue is the controller's expected CPM divided by 1000. For example, 4.0
        // is reported as 0.004.
        val expectedCpm = getExpectedCpm(adUnit)
        val revenueValue = if (expectedCpm > 0) expectedCpm / 1000 else 0.0

        AdmonMediation.instance.mediation.decisionMaker!!.onAdDisplayed(
            adUnit.mediationSource,
            adUnitName,
            revenueValue
        )
        Logger.d("Audio: Caching", "OblatecAds: onAdStarted: ecpm  = ${getExpectedCpm(adUnit)}")
        // Sends the current ui variant, as a string, with the start tracking.
        AdmonMediation.instance.featureController.unifiedTracking.toasterTracking(adUnit, "${_uiVariant}")
        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "start")
    }

    fun onAdViewFailed(adUnitName: String) {
        Logger.d("Audio: Caching", "OblatecAds: onAdFailed: adUnitName = $adUnitName")
        val adUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null) {
            return
        }

        AdmonMediation.instance.mediation.decisionMaker!!.onAdDisplayFailed(adUnit.mediationSource,
            adUnit.name,
            ""
        )
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, "view_failed")
    }

    /**
     * Pause and resume are forwarded to the platform only after initialization, so early lifecycle
     * events are dropped.
     */
    fun onPause() {
        if (_isInitialized == false)
            return

        audioPlatform.oblatecCachingPauseAd()
    }

    fun onResume() {
        if (_isInitialized == false)
            return

        audioPlatform.oblatecCachingResumeAd()
    }

    /**
     * Called back when the SDK finishes starting. It enables every gated method and tells the
     * decision maker that this source is ready.
     */
    fun onSdkInitialized() {
        Logger.d("Audio: Caching", " OblatecAds: onSdkInitialized")
        _isInitialized = true
        AdmonMediation.instance.mediation.decisionMaker!!.onMediationSdkInitialized(
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC
        )
    }

    /**
     * Returns the controller's load result. A null unit, an uninitialized SDK or a non-audio ad
     * type gives false, and no load is started.
     */
    fun requestAdUnit(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecAds: requestAdUnit: adUnit is null")
            return false
        }

        Logger.d(
            "Audio: Caching",
            "OblatecAds: requestAdUnit adUnitName = ${adUnit.name}" +
                    "mediation type = ${adUnit.mediationAdType}"
        )

        if (_isInitialized == false) {
            return false
        }

        var status = false
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> {
                status = oblatecRewardedController.loadRewardedAd(adUnit)
            }

            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> {
                status = oblatecSkippableController.loadSkippableAd(adUnit)
            }

            else -> {}
        }

        return status
    }

    fun revokeConsent() {
        audioPlatform.oblatecCachingRevokeConsent()
    }

    fun showAnyAdUnitAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecAds: showAnyAdUnitAvailable: adUnit is null")
            return false
        }

        if (_isInitialized == false) {
            return false
        }
        // Allows only one ad at a time. The flag stays set from onAdStarted until onAdClosed.
        if (_isAdPlaying) {
            Logger.d("Audio: Caching", "OblatecAds: showAnyAdUnitAvailable: ad already playing, skipping show request")
            return false
        }

        var showStatus = false
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> {
                showStatus = oblatecRewardedController.showAd(adUnit, _uiVariant)
            }

            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> {
                showStatus = oblatecSkippableController.showAd(adUnit, _uiVariant)
            }

            else -> {}
        }

        return showStatus
    }

    /**
     * Takes any value without checks. It affects the next show and its tracking, but not an init
     * request that has already been sent.
     */
    fun updateUiVariant(uiVariant: Int) {
        _uiVariant = uiVariant
    }
}
