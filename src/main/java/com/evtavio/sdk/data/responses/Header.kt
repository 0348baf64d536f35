package com.evtavio.sdk.data.responses

/** A header that the session configuration asks to be sent with each ad request. */
data class Header(
    val key: String,
    val value: String
)
