/*
 * Keeps, per ad unit id, a mutable list of audio ads in one volatile map that stays null until
 * setCachedAdUnits installs it with an empty list for each id. updateCachedAdUnit then replaces
 * one unit's list, and each lookup reads the map reference once into a local. Before that setup
 * call, every lookup reports absent or empty and updates are dropped.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

class AdStorageService(private val amDebug: IAMDebug) : IAdStorageService {

    companion object {
        private const val TAG = "AdStorageService"
    }

    @Volatile
    private var _cachedAdSequences: MutableMap<String, MutableList<InternalAudioAd>>? = null


    override fun cachedAdSequenceExists(adUnitId: String): Boolean {
        val cached = _cachedAdSequences

        // Tests only the key, so a unit registered with an empty list still counts here, unlike in
        // exists.
        return cached != null && cached.containsKey(adUnitId)
    }

    override fun exists(adUnitId: String): Boolean {
        val cached = _cachedAdSequences

        return !cached.isNullOrEmpty() && cached[adUnitId]?.isNotEmpty() == true
    }

    override fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>? =
        _cachedAdSequences?.get(adUnitId)?.toList()

    override fun getCachedAdSequences(): Map<String, List<InternalAudioAd>> =
        _cachedAdSequences ?: emptyMap()

    override fun setCachedAdUnits(cachedAdUnits: List<String>) {
        if (cachedAdUnits.isEmpty()) {
            amDebug.log(
                "AdStorageService: Failure to set cached ad units: No cached ad units provided."
            )
            return
        }

        // Replaces the whole map and drops any sequences stored earlier; an empty input returns
        // above and keeps the old map.
        _cachedAdSequences = cachedAdUnits.associateWith { mutableListOf<InternalAudioAd>() }
            .toMutableMap()
    }

    override fun updateCachedAdUnit(adUnitId: String, adSequence: MutableList<InternalAudioAd>) {
        _cachedAdSequences?.set(adUnitId, adSequence)
    }
}
