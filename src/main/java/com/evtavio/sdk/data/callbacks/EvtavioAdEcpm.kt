package com.evtavio.sdk.data.callbacks

/**
 * Event that contains an unit, ad id and ECPM fields.
 *
 * @param adUnit id of the ad unit which the event is related to
 * @param id id of the ad which the event is related to
 * @param ecpm effective cost per a thousand impressions of the ad
 * @param currency currency code of the ecpm
 */
class EvtavioAdEcpm(
    adUnit: String,
    id: String,
    val ecpm: Float,
    val currency: String
) : EvtavioAd(adUnit, id)
