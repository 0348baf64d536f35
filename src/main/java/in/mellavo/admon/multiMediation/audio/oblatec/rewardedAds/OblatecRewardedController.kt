/*
 * Keeps one rewarded audio model per ad unit name. It routes the mediation layer's load,
 * availability, CPM, show and force-close requests to that model, and passes the model's SDK
 * events up to OblatecAds. A model exists only after loadRewardedAd has run for that name, so
 * until then every query returns false or 0.0. Each request method logs and returns the same
 * fallback when the ad unit is null. Any exception thrown inside is reported instead of escaping.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec.rewardedAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.util.Logger

/**
 * Holds at most one OblatecRewardedModel per ad unit name. The name is the map key, and every SDK
 * callback is reported back under that name.
 */
class OblatecRewardedController(private val oblatecAds: OblatecAds) {
    /*
      per adunit we will have single ad, thus storing adname = OblatecRewardedModel
     */
    private val audioAds: MutableMap<String, OblatecRewardedModel> = mutableMapOf()

    /**
     * Returns true only when a model exists for the name and its forceCloseAd returns without
     * throwing. A model whose SDK unit was never created throws there, and that exception is
     * reported and yields false.
     */
    fun forceCloseAd(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedController: forceCloseAd: adUnit is null"
            )
            return false
        }
        try {
            val audioAd = audioAds[adUnit.name]
            if (audioAd != null) {
                audioAd.forceCloseAd()
                return true
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    /**
     * The value is the eCPM last reported by the SDK's availability callback, or 0.0 after a close
     * or a failed show. A result of 0.0 is also returned when there is no ad unit or no model.
     */
    fun getExpectedCPM(adUnit: AdUnit?): Double {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedController: getExpectedCPM: adUnit is null"
            )
            return 0.0
        }
        try {
            val audioAd = audioAds[adUnit.name]
            if (audioAd != null) {
                return audioAd.expectedCPM
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return 0.0
    }

    fun getIsAdAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedController: getIsAdAvailable: adUnit is null"
            )
            return false
        }
        try {
            val audioAd = audioAds[adUnit.name]
            if (audioAd != null) {
                // Asks the SDK unit directly rather than reading a cached flag. If the model has
                // no SDK unit yet, the property throws and the catch turns that into false.
                return audioAd.isAudioAdAvailable
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    // reuses the model already stored for this ad unit name, or creates one
    fun loadRewardedAd(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedController: loadRewardedAd: adUnit is null"
            )
            return false
        }
        Logger.d(
            "Audio: Caching",
            " OblatecRewardedController: loadRewardedAd adUnitName = " + adUnit.name
        )
        try {
            // The model stays in the map across loads, so callbacks keep the same name; only its
            // SDK unit is rebuilt.
            var audioAd = audioAds[adUnit.name]
            if (audioAd == null) {
                audioAd = OblatecRewardedModel(this, oblatecAds, adUnit.name)
            }
            audioAds[adUnit.name] = audioAd
            // True here means the SDK unit was built, not that an ad is ready; readiness arrives
            // later through onAdLoaded.
            return audioAd.loadAudioAd(adUnit)
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    /**
     * The callbacks below only forward to OblatecAds, keyed by the name the model was built with.
     */
    fun onAdClicked(adUnitName: String) {
        oblatecAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        oblatecAds.onAdClosed(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String) {
        oblatecAds.onAdLoadFailed(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, eCPM: Double) {
        oblatecAds.onAdLoaded(adUnitName, eCPM)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        oblatecAds.onAdPaused(adUnitName, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName: String, revenue: Double) {
        oblatecAds.onAdRevenuePaid(adUnitName, revenue)
    }

    fun onAdStarted(adUnitName: String) {
        oblatecAds.onAdStarted(adUnitName)
    }

    fun onAdViewFailed(adUnitName: String) {
        oblatecAds.onAdViewFailed(adUnitName)
    }

    /**
     * Shows only when a model exists and the SDK reports an ad available. The view request is
     * tracked just before the show call, so a counted request can still end in a failed show that
     * the model reports later.
     */
    fun showAd(adUnit: AdUnit?, uiVariant: Int): Boolean {
        if (adUnit == null) {
            Logger.d(
                "Audio: Caching",
                "OblatecRewardedController: showAd: adUnit is null"
            )
            return false
        }
        try {

            Logger.d(
                "Audio: Caching",
                " OblatecRewardedController: showAd adUnitName = " + adUnit.name + " uiVariant = " + uiVariant
            )
            val audioAd = audioAds[adUnit.name]
            if (audioAd != null) {
                if (audioAd.isAudioAdAvailable) {
                    AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                    return audioAd.showAudioAd(uiVariant)
                }
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }
}
