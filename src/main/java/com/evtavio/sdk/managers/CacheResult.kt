/*
 * Three outcomes, each tagged with its ad unit: success with a nullable ad list, frequency cap
 * reached, or failure.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.InternalAudioAd

sealed class CacheResult {
    data class Success(
        val adUnit: String,
        val audioAds: List<InternalAudioAd>?
    ) : CacheResult()

    data class FrequencyCapReached(val adUnit: String) : CacheResult()
    data class Failure(val adUnit: String) : CacheResult()
}
