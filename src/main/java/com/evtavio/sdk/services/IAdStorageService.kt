/*
 * Stores ad sequences keyed by ad unit id. It checks and reads one sequence or all of them, and
 * updates a unit's sequence or the list of cached units.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd

internal interface IAdStorageService {
    fun cachedAdSequenceExists(adUnitId: String): Boolean
    fun exists(adUnitId: String): Boolean
    fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>?
    fun getCachedAdSequences(): Map<String, List<InternalAudioAd>>
    fun setCachedAdUnits(cachedAdUnits: List<String>)
    fun updateCachedAdUnit(adUnitId: String, adSequence: MutableList<InternalAudioAd>)
}
