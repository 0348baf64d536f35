package com.evtavio.sdk.data.callbacks

/**
 * Event that contains an unit and a sequence of ad ids.
 *
 * @param adUnit id of the ad unit which the event is related to
 * @param ids list of ids of the ads played
 * @param duration duration of the sequence
 */
open class EvtavioAdSequence(
    val adUnit: String,
    val ids: List<String>,
    val duration: Float
)
