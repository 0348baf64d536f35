/*
 * Keeps one EvtaVioSkippableModel per ad unit name and routes load, availability, show and
 * force-close requests for skippable audio ads to it. A unit has to go through loadSkippableAd
 * first: until then the other methods find no model and return false or do nothing. Each public
 * method logs a null AdUnit and returns early. Any exception is reported through BaseViewHelper
 * and turned into a false or empty result instead of reaching the caller.
 */
package `in`.mellavo.admon.multiMediation.audio.evtaVioAds.skippableAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.util.Logger

class EvtaVioSkippableController(private val evtaVio: EvtaVioAds) {
    /**
     * Keyed by AdUnit.name, so units with the same name share one model; entries are added only by
     * loadSkippableAd and never removed here.
     */
    private val audioAds: MutableMap<String, EvtaVioSkippableModel> = LinkedHashMap()
    /**
     * Returns false for a missing model or an unavailable ad; otherwise it records a view request
     * and then returns whatever showAudioAd returns.
     */
    fun showAd(adUnit: AdUnit?, uiVariant: Int): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioSkippableController: showAd: adUnit is null")
            return false
        }
        try {
            val audioAdModel = audioAds[adUnit.name]
            if (audioAdModel != null) {
                if (audioAdModel.isAudioAdAvailable) {
                    // Tracking fires only once availability is confirmed, so requests that cannot
                    // be shown are not counted as views.
                    AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                    return audioAdModel.showAudioAd(uiVariant)
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    /**
     * Stops playback only when the plugin reports PLAYING, so calling it on an idle or unknown
     * unit has no effect.
     */
    fun forceCloseAd(adUnit: AdUnit?) {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioSkippableController: forceCloseAd: adUnit is null")
            return
        }
        try {
            val audioAdModel = audioAds[adUnit.name]
            if (audioAdModel != null) {
                if (audioAdModel.isAudioPlaying) {
                    audioAdModel.forceCloseAd()
                }
            } else {
                return
            }
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
    }

    fun getIsAdAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioSkippableController: getIsAdAvailable: adUnit is null")
            return false
        }
        try {
            val audioAdModel = audioAds[adUnit.name]
            return if (audioAdModel == null) {
                false
            } else audioAdModel.isAudioAdAvailable
        } catch (e: Exception) {
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }

    /**
     * Reuses an existing model for the name, so loading a unit twice keeps the same instance
     * rather than replacing it.
     */
    fun loadSkippableAd(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioSkippableController: loadSkippableAd: adUnit is null")
            return false
        }
        try {
            Logger.d(
                "Audio: Caching",
                " EvtaVioSkippableController: loadSkippableAd: adUnitName = " + adUnit.name
            )
            var audioAdModel = audioAds[adUnit.name]
            if (audioAdModel == null) {
                audioAdModel = EvtaVioSkippableModel(this, evtaVio, adUnit.name)
            }
            audioAds[adUnit.name] = audioAdModel
            // The result is the model's load result, which is true for any non-null unit.
            return audioAdModel.loadAudioAd(adUnit)
        } catch (e: Exception) {
            Logger.d("Audio: Caching", " EvtaVioSkippableController: loadSkippableAd: error = $e")
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
        }
        return false
    }
}
