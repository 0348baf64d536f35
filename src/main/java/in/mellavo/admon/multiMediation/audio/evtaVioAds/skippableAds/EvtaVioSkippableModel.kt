/*
 * Bridges the controller to the EvtavioPlugin singleton for one skippable banner placement.
 * Loading only confirms that a unit exists. Availability, playback status and stopping are read
 * from or passed straight to the plugin. Showing inflates a banner layout over the current
 * activity on the UI thread, collects the views the plugin needs and asks it to play the ad.
 */
package `in`.mellavo.admon.multiMediation.audio.evtaVioAds.skippableAds

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.util.Logger

class EvtaVioSkippableModel(
    private val evtaVioSkippableController: EvtaVioSkippableController,
    evtaVio: EvtaVioAds,
    private val adUnitName: String
) {
    /**
     * Returns true for any non-null unit without contacting the plugin, so availability is decided
     * later by isAudioAdAvailable.
     */
    fun loadAudioAd(adUnit: AdUnit?): Boolean {
        if (adUnit == null) {
            Logger.d("Audio: Caching", "EvtaVioSkippableModel.android: loadAudioAd: adUnit is null")
            return false
        }
        BaseViewHelper.logConcatenated(
            " EvtaVioSkippableModel.andoroid: no need to create adunit so returning true ",
            adUnit.name,
            Logger,
            "Audio: Caching"
        )
        return true
    }

    /**
     * Asks the plugin about the fixed placement "skippable_320x50", the same name
     * showSkippableBanner plays, so the result does not depend on adUnitName.
     */
    val isAudioAdAvailable: Boolean
        get() = EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50")
    val isAudioPlaying: Boolean
        get() = EvtavioPlugin.getInstance().getAdStatus() == AdStatus.PLAYING

    fun forceCloseAd() {
        EvtavioPlugin.getInstance().stopAd()
    }

    /**
     * A null settings activity throws here; the controller's showAd catches it and returns false.
     */
    fun showAudioAd(uiVariant: Int): Boolean {
        val activity = AdmonMediationSettings.instance.activity!!
        val progressBar = ProgressBar(activity)
        val bannerSize = BannerSize.MOBILE_LEADERBOARD
        // The banner is built later on the UI thread, so true only means the work was posted, not
        // that the ad started playing.
        activity.runOnUiThread { showSkippableBanner(uiVariant, activity, bannerSize, progressBar) }
        return true
    }

    companion object {
        /**
         * Any failure inside the UI-thread block, such as a missing view, is reported here because
         * the controller's try block has already returned.
         */
        fun showSkippableBanner(
            uiVariant: Int,
            activity: Activity,
            bannerSize: BannerSize,
            progressBar: ProgressBar
        ) {
            try {
                // The variant is written to the config first, before the layout and view ids are
                // looked up through EvtaVioGamePosition.
                AdmonMediation.instance.admonConfig.setEvtaVioUiConfig(uiVariant)
                val inflater = activity.layoutInflater
                val evtaVioView = inflater.inflate(EvtaVioGamePosition.getEvtaVioBannerUi(), null)
                // MATCH_PARENT for both sides, so the inflated layout covers the whole window on
                // top of the existing content.
                activity.addContentView(evtaVioView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // These lookups run after addContentView, so the ids can resolve inside the newly
                // added layout; a missing id makes !! throw into the catch below.
                val skipView = activity.findViewById<TextView>(EvtaVioGamePosition.getAdSkip())!!
                val countdownTextView =
                    activity.findViewById<TextView>(EvtaVioGamePosition.getAdTimerRectangle())!!
                val bannerContainer =
                    activity.findViewById<ViewGroup>(EvtaVioGamePosition.getAdRectangle())!!
                // The report and option views are created in code and not attached to any layout;
                // they only fill the configuration the plugin requires.
                val reportIcon = ImageView(activity)
                val reportButton = Button(activity)
                val optionButtonOne = Button(activity)
                val optionButtonTwo = Button(activity)
                val bannerConfiguration = SkippableBannerAdConfiguration(
                    BannerConfiguration(bannerSize, bannerContainer),
                    CountdownConfiguration(countdownTextView, progressBar),
                    ReportAdConfiguration(reportIcon, reportButton),
                    skipView,
                    optionButtonOne,
                    optionButtonTwo
                )
                val moment = Moment("0-1-0", null)
                // The placement string must match the one checked in isAudioAdAvailable for the
                // availability check to describe this ad.
                EvtavioPlugin.getInstance().playAd(bannerConfiguration, "skippable_320x50", moment)
            } catch (e: Exception) {
                BaseViewHelper.reportException(AdmonMediation.Companion, e)
            }
        }
    }
}
