/*
 * Wraps a single counter; with no annotation, Gson uses the field name counter as its key.
 */
package com.evtavio.sdk.data.requests

data class FrequencyCount(val counter: Int)
