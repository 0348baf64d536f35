/*
 * Wraps one Oblatec SDK AdUnit for a single ad unit name. loadAudioAd builds the SDK unit as an
 * audio icon placement, showAudioAd posts its display to the UI thread, and one shared listener
 * turns SDK events into controller callbacks tagged with adUnitName. The eCPM from the latest
 * availability event is kept for getExpectedCPM and is cleared when the ad closes or fails to
 * show. currentUiVariant records the last logo position applied, so the position is set again only
 * when the variant changes. Every load resets it. forceCloseAd, isAudioAdAvailable and
 * isAudioPlaying use the SDK unit through !!, so they need a successful loadAudioAd first.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec.skippableAds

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

class OblatecSkippableModel(
    private val oblatecSkippableController: OblatecSkippableController,
    oblatecAds: OblatecAds,
    private val adUnitName:String

) {

    /**
     * This is null until loadAudioAd succeeds, and each successful load replaces it with a new SDK
     * unit.
     */
    private var adunit: AdUnit? = null
    private var eCPM:Double = 0.00
    /**
     * It is -1 after each load, so the first show applies a logo position unless that show also
     * passes -1.
     */
    private var currentUiVariant = -1

    fun forceCloseAd() {
        adunit!!.removeAd()
    }

    /**
     * The same listener instance is handed to every SDK unit this model creates, so events from
     * any of them are reported under adUnitName.
     */
    private var audioListener: AdListener = object : AdListener {

        override fun onAvailabilityChanged(available: Boolean, adData: AdData) {
            // An unavailable event is reported as a load failure, and eCPM keeps its previous
            // value in that case.
            if (available) {
                eCPM = adData.eCPM
                oblatecSkippableController.onAdLoaded(adUnitName,adData.eCPM)
            } else {
                oblatecSkippableController.onAdLoadFailed(adUnitName)
            }
        }

        override fun onClick() {
            oblatecSkippableController.onAdClicked(adUnitName)
            Logger.d("Audio: Caching"," OblatecSkippableModel: onClick:")
        }

        override fun onClose(adResultData: AdUnit.CloseReason) {
            oblatecSkippableController.onAdClosed(adUnitName)
            eCPM = 0.00
        }

        override fun onImpression(data: ImpressionData) {
            Logger.d("Audio: Caching"," OblatecSkippableModel: ImpressionData: cpm = ${data.payableAmount}")
            // The revenue forwarded is the impression's payableAmount, not the eCPM stored at
            // availability.
            oblatecSkippableController.onAdRevenuePaid(adUnitName, data.payableAmount)
        }

        override fun onMute(isEnabled: Boolean) {
            Logger.d("Audio: Caching"," OblatecSkippableModel: onMute:")
        }

        override fun onPause(pauseReason: AdUnit.StateChangeReason) {
            Logger.d("Audio: Caching","OblatecSkippableModel: OnPause: reason = $pauseReason")
            oblatecSkippableController.onAdPaused(adUnitName, pauseReason.toString())
        }

        override fun onResume(resumeReason: AdUnit.StateChangeReason) {
            Logger.d("Audio: Caching"," OblatecSkippableModel: onResume: reason = $resumeReason")
        }

        override fun onReward(value: Float) {
            Logger.d("Audio: Caching"," OblatecSkippableModel: onReward: value = $value")
        }

        override fun onRewardedPopupAppear() {
            Logger.d("Audio: Caching"," OblatecSkippableModel: onRewardedPopupAppear:")
        }

        override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
            Logger.d("Audio: Caching"," OblatecSkippableModel: onRewardedPopupClosed:")
        }

        override fun onShow() {
            oblatecSkippableController.onAdStarted(adUnitName)
        }

        override fun onShowFailed(
            placementID: String,
            reason: AdUnit.ErrorShowReason,
            description: String
        ) {
            BaseViewHelper.logConcatenated(" OblatecSkippableModel: onShowFailed: adUnitName ", adUnitName, Logger, "Audio: Caching")
            oblatecSkippableController.onAdViewFailed(adUnitName)
            eCPM = 0.00
        }
    }

    fun getExpectedCPM(): Double {
        return eCPM
    }

    fun isAudioAdAvailable():Boolean {
        return adunit!!.isAdAvailable()
    }

    fun isAudioPlaying():Boolean {
        return adunit!!.isPlaying()
    }

    fun loadAudioAd(adUnit: `in`.mellavo.admon.model.adUnitModel.AdUnit?):Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "OblatecSkippableModel.android: loadAudioAd: adUnit is null")
            return false
        }
        try {
            Logger.d("Audio: Caching","OblatecSkippableModel.android load audio ad")
            // The SDK type is written fully qualified because the io.oblatec.sdk.AdUnit import
            // shadows the mediation AdUnit used by the parameter. With no activity, the !! throws,
            // the catch below handles it, and the method returns false.
            adunit = io.oblatec.sdk.AdUnit(
                AdmonMediationSettings.instance.activity!!,
                AdUnit.PlacementType.AudioIconAd,
                audioListener,
                adUnit.adUnitId
            )
            // This reset makes the next show apply the logo position to the new SDK unit.
            currentUiVariant = -1
            Logger.d("Audio: Caching","OblatecSkippableModel.android adunit created")
            // true only means the SDK unit was created. Ad availability is reported through
            // onAvailabilityChanged, not by this return value.
            return true
        } catch (e:Exception) {
            Logger.d("Audio: Caching","OblatecSkippableModel.android loadAudioAd e = $e")
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    fun showAudioAd(uiVariant: Int):Boolean {
        if(adunit != null && adunit!!.isAdAvailable()) {
            // The show is posted to the UI thread. With no activity nothing is posted and false is
            // returned.
            val activity = AdmonMediationSettings.instance.activity ?: return false
            // The block runs later on the UI thread, so adunit and currentUiVariant are read there
            // again rather than captured now.
            activity.runOnUiThread {
                try {
                    // For example, variant 2 and then 2 again sets the position once, and a
                    // following 3 sets it again.
                    if(currentUiVariant != uiVariant) {
                        OblatecCachingGamePosition.setLogoPosition(adunit!!, AdmonMediation.instance.applicationData.cachedGameId, uiVariant)
                        currentUiVariant = uiVariant
                    }
                    adunit?.showAd()
                } catch (e: Exception) {
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }
            // true means the show was posted, not that it ran. Exceptions inside the block are
            // only reported, and show failures from the SDK come back through onShowFailed.
            return true
        }
        return false
    }

}
