/*
 * Wraps one SDK rewarded audio icon unit for a single ad unit name and turns the SDK's listener
 * events into controller calls under that name. The listener is built once in init and given to
 * every SDK unit that loadAudioAd creates, so replacing the unit keeps the same event routing.
 * loadAudioAd must succeed before forceCloseAd or the availability and playing properties are
 * used, since those dereference the unit with !!.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec.rewardedAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecCachingGamePosition
import `in`.mellavo.admon.util.Logger

import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData

import java.util.Objects

class OblatecRewardedModel(
    private val oblatecRewardedController: OblatecRewardedController,
    oblatecAds: OblatecAds,
    private val adUnitName: String

) {
    /**
     * Null until the first successful loadAudioAd; replaced on each later load.
     */
    private var adunit: AdUnit? = null
    /**
     * -1 means no logo position has been applied to the current unit yet, so the first show always
     * sets it.
     */
    private var currentUiVariant = -1
    /**
     * Set when the SDK reports availability and cleared to 0.0 on a close or a failed show; a
     * false availability leaves it unchanged.
     */
    private var eCPM = 0.0

    val expectedCPM : Double
        get() = eCPM

    private lateinit var audioListener : AdListener

    init {
        audioListener = getAudioListener()
    }
    private fun getAudioListener() : AdListener {
        return object : AdListener {
            override fun onShow() {
                oblatecRewardedController.onAdStarted(adUnitName)
            }

            override fun onShowFailed(
                placementID: String,
                reason: AdUnit.ErrorShowReason,
                description: String?
            ) {
                oblatecRewardedController.onAdViewFailed(adUnitName)
                // Reset after the controller is told, so getExpectedCPM reads 0.0 until the SDK
                // reports a new available ad.
                eCPM = 0.0
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
                oblatecRewardedController.onAdClosed(adUnitName)
                eCPM = 0.0
            }

            override fun onMute(isEnabled: Boolean) {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onMute:")
            }

            override fun onClick() {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onClick:")
                oblatecRewardedController.onAdClicked(adUnitName)
            }

            override fun onImpression(data: ImpressionData) {
                // The impression's payable amount is forwarded as revenue unchanged, and the
                // stored eCPM is not touched.
                oblatecRewardedController.onAdRevenuePaid(adUnitName,data.payableAmount)
                Logger.d("Audio: Caching", " OblatecRewardedModel: ImpressionData: cpm = "+data.payableAmount)
            }

            /**
             * Availability, not loadAudioAd, drives the load result. For example, status true with
             * eCPM 2.5 stores 2.5 and reports onAdLoaded(name, 2.5), while status false reports a
             * load failure.
             */
            override fun onAvailabilityChanged(status: Boolean, adData: AdData) {
                Logger.d("Audio: Caching", "OblatecRewardedModel.android onAvailabilityChanged status = "+status)
                if (status) {
                    eCPM = adData.eCPM
                    oblatecRewardedController.onAdLoaded(adUnitName, adData.eCPM)
                } else {
                    oblatecRewardedController.onAdLoadFailed(adUnitName)
                }
            }

            /**
             * Only pause is forwarded, with its reason as a string; resume, mute, reward and the
             * popup events are only logged.
             */
            override fun onPause(pauseReason: AdUnit.StateChangeReason) {
                Logger.d("Audio: Caching"," OblatecRewardedModel: OnPause: reason = "+pauseReason)
                oblatecRewardedController.onAdPaused(adUnitName, pauseReason.toString())
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason) {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onResume: reason = "+resumeReason)
            }

            override fun onReward(value: Float) {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onReward: value = "+value)
            }

            override fun onRewardedPopupAppear() {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onRewardedPopupAppear:")
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
                Logger.d("Audio: Caching", " OblatecRewardedModel: onRewardedPopupClosed:")
            }

        }
    }

    fun forceCloseAd() {
        Logger.d("Audio: Caching", " OblatecRewardedModel.Android: forceCloseAd adUnitName = $adUnitName")
        adunit!!.removeAd()
    }
    val isAudioAdAvailable: Boolean
        get() = adunit!!.isAdAvailable

    val isAudioPlaying: Boolean
        get() = adunit!!.isPlaying

    /**
     * Builds a new SDK unit on each call, dropping any earlier one, and returns true as soon as
     * construction succeeds. A null activity makes requireNonNull throw, which is logged, reported
     * and yields false.
     */
    fun loadAudioAd(adUnit: `in`.mellavo.admon.model.adUnitModel.AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedModel.android: loadAudioAd: adUnit is null"
            )
            return false
        }
        try {
            Logger.d("Audio: Caching", "OblatecRewardedModel.android trying to create")
            adunit = AdUnit(
                Objects.requireNonNull(
                    AdmonMediationSettings.instance.activity
                )!!,
                AdUnit.PlacementType.RewardedAudioIconAd,
                audioListener,
                adUnit.adUnitId
            )
            // The new unit has no logo position yet, so the next show must apply it even for the
            // same variant.
            currentUiVariant = -1
            Logger.d("Audio: Caching", "OblatecRewardedModel.android adunit created")
            return true
        } catch (e: Exception) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedModel.android loadAudioAd: error = $e"
            )
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    fun showAudioAd(uiVariant: Int): Boolean {
        Logger.d("Audio: Caching", "OblatecRewardedModel.android showAudioAd")
        // Checked on the caller's thread before posting, so an unavailable ad returns false
        // without touching the UI thread.
        if (adunit == null || !adunit!!.isAdAvailable) {
            Logger.d(
                "Audio: Caching", "OblatecRewardedModel.android showAudioAd either adunit is null or ad not available returning")
            return false
        }
        val activity = AdmonMediationSettings.instance.activity;
        if (activity == null) return false
        // Logo placement and showAd run later on the UI thread, and exceptions there are reported
        // rather than returned.
        activity?.runOnUiThread {
            try {
                // the logo position is only updated when the ui variant changes
                if (currentUiVariant != uiVariant) {
                    OblatecCachingGamePosition.setLogoPosition(
                        adunit!!, AdmonMediation.instance.applicationData.cachedGameId,
                        uiVariant
                    )
                    currentUiVariant = uiVariant
                }
                adunit?.showAd()
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
        // True means the show was posted, not that playback started; a start or a failure arrives
        // later through onShow or onShowFailed.
        return true
    }
}
