package com.evtavio.sdk.data.enums

/** Kind of failure of a network call; its ordinal is Resource.Failed.errorType. */
enum class RequestResult {
    Timeout,
    Failed
}
