package com.evtavio.sdk.data.callbacks

/**
 * Base class that contains an unit and ad id.
 *
 * @param adUnit id of the ad unit which the event is related to
 * @param id id of the ad which the event is related to
 */
open class EvtavioAd(
    val adUnit: String,
    val id: String
)
