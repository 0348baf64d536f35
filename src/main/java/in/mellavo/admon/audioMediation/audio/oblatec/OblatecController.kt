/*
 * Drives the Oblatec audio ad network through the audio controller's platform bridge and reports
 * each lifecycle step through trackAdWithNetwork. Callers give consent through updateConsentStatus
 * and then eligibility through updateOblatecAdsEligibility, which passes the consent choice to the
 * platform and asks it to initialize. The platform answers with onInitializationFinished or
 * onInitializationFailed, which set the isInitialized flag that gates showing, pausing, destroying
 * and availability checks. Platform callbacks such as onAvailabilityChanged, onShow, onClose and
 * onImpression become tracking events and calls back into AudioController. The expected CPM comes
 * from the last platform eCpm or from historical revenue, chosen by the mediation logic switch.
 */
package `in`.mellavo.admon.audioMediation.audio.oblatec

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.audioMediation.audio.AudioController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Bridges Oblatec platform callbacks and tracking. Every ad call is skipped until
 * onInitializationFinished sets isInitialized; consent and initialization calls are the exception.
 */
class OblatecController(private val _audioController: AudioController) {
    /**
     * True once updateConsentStatus has run, whatever the answer; initialization is refused until
     * then.
     */
    private var consentChecked = false
    private var consentGranted = false
    /**
     * Last eCpm reported by onAvailabilityChanged, returned as is by getExpectedCpm when the
     * mediation logic switch is 1.
     */
    internal var cpm = 0.0
    private var isEligible = false
    private var isInitialized = false
    /**
     * Timestamp of the latest showAd, subtracted in onShow to get the time to view.
     */
    private var showAttemptAt = 0L
    /**
     * Variant passed to the platform at initialization and reported as logo_position on each
     * showAd.
     */
    private var uiVariant = 0

    private fun grantConsent() {
        _audioController.audioPlatform.oblatecGrantConsent()
        // Consent goes to the platform before initialization, so the platform has it when it
        // starts.
        if (isEligible && !isInitialized) {
            initializePlayOnSDK()
        }
    }

    private fun initializePlayOnSDK() {
        Logger.d("Audio:", "Oblatec: Oblatec initialize call: $isEligible $isInitialized")
        // isInitialized only becomes true in onInitializationFinished, so each eligibility update
        // that arrives before that callback issues another initialize call.
        if (isEligible && !isInitialized && MediationUtil.isValidString(GameSpecificUtil.oblatecAppKey()) && consentChecked) {
            _audioController.audioPlatform.oblatecInitialize(
                GameSpecificUtil.oblatecAppKey(),
                uiVariant
            )
        }
    }

    private fun revokeConsent() {
        _audioController.audioPlatform.oblatecRevokeConsent()
        // Initialization goes ahead after a revoke as well; only the consent state passed to the
        // platform differs.
        if (isEligible && !isInitialized) {
            initializePlayOnSDK()
        }
    }

    fun destroyAd(shouldReInit: Boolean) {
        if (isInitialized) {
            val oblatecDestroyAd = _audioController.audioPlatform.oblatecDestroyAd(shouldReInit)
            Logger.d("Audio:", "Oblatec: destroyAd; $oblatecDestroyAd")
            // ad_destroy is tracked only when the platform reports that it destroyed something.
            if (oblatecDestroyAd) {
                AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "ad_destroy", "")
            }
        }
    }

    fun forceCloseAd() {
        if (isInitialized) {
            Logger.d("Audio:", "Oblatec: forceCloseAd")
            _audioController.audioPlatform.oblatecForceCloseAd()
        }
    }

    suspend fun getExpectedCpm(): Double {
        // The history lookup runs even when the switch picks the stored cpm.
        val client = PrebidUtils.historicalClient(AdmonMediation)
        val impsCountForOblatec =
            _audioController.audioFeatureController.audioMediatedLayer.getImpsCountForOblatec()
        val averageRevenueOfLastNImpressions =
            client.getAverageRevenueOfLastNImpressions(MediationConstants.AD_TYPE_AUDIO, impsCountForOblatec) * 1000
        val oblatecCPMMultiplier =
            _audioController.audioFeatureController.audioMediatedLayer.getOblatecCPMMultiplier()
        // With switch 1 the platform's eCpm is used; otherwise, e.g. 2.0 with multiplier 1.5 gives
        // 3.0, and a negative product is clamped to 0.0.
        return if (_audioController.audioFeatureController.audioMediatedLayer.getMediationLogicSwitch() == 1) {
            cpm
        } else {
            Math.max(0.0, averageRevenueOfLastNImpressions * oblatecCPMMultiplier)
        }
    }

    fun handleActivityState(isResume: Boolean) {
        Logger.d("Audio:", "Oblatec: handleActivityState: $isResume $isInitialized")
        if (!isInitialized) return
        if (isResume) {
            _audioController.audioPlatform.oblatecResumeAd()
        } else {
            _audioController.audioPlatform.oblatecPauseAd()
        }
    }

    val isAdAvailable: Boolean
        get() {
            // Before initialization the platform is not queried at all and the answer is false.
            if (isInitialized) {
                val oblatecAdAvailable = _audioController.audioPlatform.oblatecAdAvailable()
                Logger.d("Audio:", "Oblatec: isAdAvailable: $oblatecAdAvailable")
                return oblatecAdAvailable
            }
            return false
        }

    fun onAvailabilityChanged(available: Boolean, eCpm: Double) {
        // The body runs in a launched coroutine because getExpectedCpm suspends; the callback
        // returns before tracking is done.
        ExecutorUtil.launchDefault({
            Logger.d("Audio:", "Oblatec: onAvailabilityChanged $available $eCpm")
            // cpm is stored before getExpectedCpm is called, so with switch 1 the load event
            // reports this eCpm.
            cpm = eCpm
            val volumePercentage = DeviceUtil.getDeviceVolumePercentage()
            AdmonMediation.instance.audioMediation.trackAdWithNetwork(
                "oblatec",
                "load",
                "",
                getExpectedCpm().toString()
            )
            AdmonMediation.instance.audioMediation.trackAdWithNetwork(
                "oblatec",
                if (available) "load_status" else "load_fail",
                if (available) "success" else "fail",
                volumePercentage.toString()
            )
            // The listener hears only about successful loads; failures are only tracked.
            if (available) AdmonMediation.instance.audioMediationListeners?.onAudioAdLoaded()
        })
    }

    fun onClick() {
        Logger.d("Audio:", "Oblatec: onClick")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "click", "")
    }

    fun onClose() {
        Logger.d("Audio:", "Oblatec: onClose")
        // Close handling runs before the playing placement is cleared, undoing what onShow set.
        _audioController.afterAudioAdClose()
        _audioController.setPlacementNamePlaying("")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "close", "success")
        // A request event follows each close, matching the one tracked after initialization.
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "request", "")
        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "end")
    }

    fun onImpression(placementId: String, adType: String, sessionId: String, revenue: Double) {
        Logger.d(
            "Audio:",
            "Oblatec: onImpression $adType $placementId $revenue $sessionId"
        )
        // Revenue handling is left to AudioController, tagged with the network name.
        _audioController.onAudioImpressionReceived(
            "oblatec",
            placementId,
            adType,
            sessionId,
            revenue
        )
    }

    fun onInitializationFailed(errorCode: Int, errorMessage: String) {
        Logger.d(
            "Audio:",
            "Oblatec: Oblatec initialized failed $errorCode $errorMessage"
        )
        // No retry happens here; a later eligibility update with consent already checked calls
        // initialize again.
        isInitialized = false
        AdmonMediation.instance.audioMediation.trackAdWithNetwork(
            "oblatec",
            "init_callback",
            "fail"
        )
    }

    fun onInitializationFinished() {
        Logger.d("Audio:", "Oblatec: Oblatec initialized successfully")
        isInitialized = true
        AdmonMediation.instance.audioMediation.trackAdWithNetwork(
            "oblatec",
            "init_callback",
            "success"
        )
        // The first request event is tracked once initialization succeeds.
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "request", "")
    }

    fun onMute(isEnabled: Boolean) {
        Logger.d("Audio:", "Oblatec: onMute")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork(
            "oblatec",
            "mute",
            isEnabled.toString()
        )
    }

    fun onPause(pauseReason: String) {
        Logger.d("Audio:", "Oblatec: onPause")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "pause", pauseReason)
    }

    fun onResume() {
        Logger.d("Audio:", "Oblatec: onResume")
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "resume", "")
    }

    /**
     * Rewarded callbacks are only logged; no tracking or reward handling happens here.
     */
    fun onReward() {
        Logger.d("Audio:", "Oblatec: onReward")
    }

    fun onRewardedPopupAppear() {
        Logger.d("Audio:", "Oblatec: onRewardedPopupAppear")
    }

    fun onRewardedPopupClosed() {
        Logger.d("Audio:", "Oblatec: onRewardedPopupClosed")
    }

    fun onShow() {
        Logger.d("Audio:", "Oblatec: onShow")
        _audioController.afterAudioAdView()
        _audioController.setPlacementNamePlaying("oblatec")
        // Time since showAd, e.g. attempt at 1000 and view at 1450 gives "450"; without a prior
        // showAd the whole timestamp is reported.
        val timeSpent = "" + (MediationUtil.getCurrentTimestamp() - showAttemptAt)
        AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "view", "", timeSpent)
        AdmonMediation.instance.featureController.soundTracking.sendTracking("audio", "start")
    }

    fun onShowFailed() {
        Logger.d("Audio:", "Oblatec: onShowFailed")
        // Same handler as the one showAd arms, but with 0L in place of 10L.
        _audioController.handleViewFail(0L, "oblatec", "normal", true)
    }


    fun showAd() {
        if (isInitialized) {
            Logger.d("Audio:", "Oblatec: showAd")
            AdmonMediation.instance.audioMediation.trackAdWithNetwork("oblatec", "view_request", "")
            // Stamped before oblatecShow so that an onShow fired during the call still measures
            // from this attempt.
            showAttemptAt = MediationUtil.getCurrentTimestamp()
            _audioController.audioPlatform.oblatecShow()
            _audioController.handleViewFail(10L, "oblatec", "normal", true)
            AdmonMediation.instance.audioMediation.trackAdWithNetwork(
                "oblatec",
                "logo_position",
                uiVariant.toString()
            )
        }
    }

    /**
     * This only records the consent state. Initialization waits for the next
     * updateOblatecAdsEligibility, so consent must arrive first.
     */
    fun updateConsentStatus(consentGranted: Boolean) {
        consentChecked = true
        this.consentGranted = consentGranted
    }

        fun updateOblatecAdsEligibility(isEligible: Boolean, uiVariant: Int) {
        this.isEligible = isEligible
        this.uiVariant = uiVariant
        if (isEligible) {
            // If consent was never checked nothing is sent and no initialization is attempted
            // until a later eligibility update.
            if (consentChecked && consentGranted) {
                this.grantConsent()
            } else if (consentChecked) {
                this.revokeConsent()
            }
        } else {
            // Only the local flag is cleared; the platform is not told, but every gated call is
            // skipped until a new successful initialization.
            isInitialized = false
        }
    }

    fun updateUiVariant(variant: Int) {
        // Before initialization the variant is dropped, not stored. The variant given to
        // updateOblatecAdsEligibility is the one used at initialization.
        if (isInitialized && uiVariant != variant) {
            // Unchanged variants make no platform call.
            this.uiVariant = variant
            _audioController.audioPlatform.oblatecUpdateVariant(this.uiVariant)
        }
    }
}
