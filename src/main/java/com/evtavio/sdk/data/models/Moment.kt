package com.evtavio.sdk.data.models

/**
 * Moment related to a custom event.
 *
 * @param amid id of the moment
 * @param customEventName name of the custom event
 */
class Moment(
    val amid: String,
    val customEventName: String? = null
)
