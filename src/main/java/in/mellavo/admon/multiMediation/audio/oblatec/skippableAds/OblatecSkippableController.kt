/*
 * Keeps one OblatecSkippableModel per ad unit name and routes load, show, availability, CPM and
 * force-close requests to it, while the model's SDK events come back through the on* methods and
 * go on to OblatecAds. A model is created and stored only by loadSkippableAd, so the other request
 * methods give false or 0.0 for a name that was never loaded. Each request method turns a null ad
 * unit into a logged false or 0.0, and it reports any thrown exception instead of letting it
 * escape.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec.skippableAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.util.Logger

class OblatecSkippableController(
    private val oblatecAds: OblatecAds
) {

    /**
     * Models are keyed by AdUnit.name. Entries are added by loadSkippableAd and never removed
     * here, so a name that is loaded again reuses its existing model.
     */
    private val audioAds = mutableMapOf<String, OblatecSkippableModel>()

    fun forceCloseAd(adUnit: AdUnit?):Boolean {
        try {
            if(adUnit == null) {
                Logger.d("Audio: Caching","OblatecSkippableController: forceCloseAd: adUnit is null")
                return false
            }
            // The model's forceCloseAd returns Unit, which is never null, so the elvis fires only
            // when no model exists for the name. A model without an SDK unit throws from its !!,
            // which ends in the catch below and gives false.
            audioAds[adUnit.name]?.forceCloseAd()?: return false
            return true
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    fun getExpectedCPM(adUnit: AdUnit?):Double {
        try {
            if(adUnit == null) {
                Logger.d("Audio: Caching","OblatecSkippableController: getExpectedCPM: adUnit is null")
                return 0.0
            }
            // This is 0.0 both for an unknown name and for a model whose last ad closed or failed
            // to show, because the model clears its stored eCPM then.
            return audioAds[adUnit.name]?.getExpectedCPM() ?:0.0
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return 0.0
    }

    fun getIsAdAvailable(adUnit: AdUnit?):Boolean {
        try {
            if(adUnit == null) {
                Logger.d("Audio: Caching","OblatecSkippableController: getIsAdAvailable: adUnit is null")
                return false
            }
            // If a load failed before its SDK unit was created, the stored model throws here, and
            // the catch turns that into false.
            return audioAds[adUnit.name]?.isAudioAdAvailable() ?: return false
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    fun loadSkippableAd(adUnit: AdUnit?): Boolean {
        try {
            if(adUnit == null) {
                Logger.d("Audio: Caching","OblatecSkippableController: loadSkippableAd: adUnit is null")
                return false
            }
            Logger.d("Audio: Caching"," OblatecSkippableController: loadSkippableAd adUnitName = ${adUnit.name}")
            // An existing model is reused so its state carries over. The model is stored before
            // loading, so it stays in the map even if the load below fails.
            val audioModel = audioAds[adUnit.name] ?: OblatecSkippableModel(this, oblatecAds, adUnit.name)
            audioAds[adUnit.name] = audioModel
            // The inner catch reports a load exception and falls through to false. The outer catch
            // covers the null check, logging and map steps.
            try {
                return audioModel.loadAudioAd(adUnit)
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    fun showAd(adUnit: AdUnit?, uiVariant:Int): Boolean {
        try {
            if(adUnit == null) {
                Logger.d("Audio: Caching","OblatecSkippableController: showAd: adUnit is null")
                return false
            }
            val audioModel = audioAds[adUnit.name] ?: return false
            try {
                if(audioModel.isAudioAdAvailable()) {
                    // The view request is tracked once availability is confirmed and before the
                    // show is posted. It still counts when showAudioAd then returns false because
                    // there is no activity.
                    AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                    return audioModel.showAudioAd(uiVariant)
                }
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    /**
     * The callbacks below forward model events to OblatecAds, keyed by adUnit name.
     */
    fun onAdLoaded(adUnitName: String, eCPM:Double) {
        oblatecAds.onAdLoaded(adUnitName, eCPM)
    }

    fun onAdLoadFailed(adUnitName: String) {
        oblatecAds.onAdLoadFailed(adUnitName)
    }

    fun onAdClicked(adUnitName: String) {
        oblatecAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        oblatecAds.onAdClosed(adUnitName)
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
     * pauseReason is the SDK's StateChangeReason as produced by its toString.
     */
    fun onAdPaused(adUnitName: String, pauseReason:String) {
        oblatecAds.onAdPaused(adUnitName, pauseReason)
    }
}
