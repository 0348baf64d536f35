package `in`.mellavo.admon.audio.evtaVioAds

import `in`.mellavo.wordbingo.R

/**
 * Layout and view ids of the EvtaVio skippable-banner overlay that the caching path adds over the
 * game's activity: the banner slot, its countdown text and the skip control.
 */
object EvtaVioGamePosition {
    fun getEvtaVioBannerUi(): Int = R.layout.evtavio_skippable_banner

    fun getAdSkip(): Int = R.id.evtavio_ad_skip

    fun getAdTimerRectangle(): Int = R.id.evtavio_ad_timer

    fun getAdRectangle(): Int = R.id.evtavio_ad_rectangle
}
