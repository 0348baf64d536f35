package com.evtavio.sdk.data.callbacks

import com.evtavio.sdk.data.models.EvtavioBannerData

/**
 * Event that contains an unit and ad id.
 *
 * @param adUnit id of the ad unit which the event is related to
 * @param id id of the ad which the event is related to
 * @param adCompanionBanner information necessary to render banner.
 */
class EvtavioAdData(
    adUnit: String,
    id: String,
    val adCompanionBanner: EvtavioBannerData?
) : EvtavioAd(adUnit, id)
