/*
 * Gets an ad sequence for an ad unit, preferring the storage cache over a request through the
 * coordinator.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.IAdStorageService

internal class AdRetrievalService(
    private val adStorageService: IAdStorageService, 
    private val adRequestCoordinator: AdRequestCoordinator
) {
    
    suspend fun retrieveAd(
        context: Context, 
        isTestAds: Boolean, 
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        
        val cachedSequence = adStorageService.getCachedAdSequence(adUnitId)
        // A null cache and an empty cache both fall through to a fresh request; a non-empty cache
        // is returned as FINISHED without calling the coordinator.
        if (!cachedSequence.isNullOrEmpty()) {
            return AdRequestResult.FINISHED to cachedSequence
        }
        
        val (result, ads) = adRequestCoordinator.requestAd(context, isTestAds, false, adUnitId, moment)
        return result to ads
    }
}
