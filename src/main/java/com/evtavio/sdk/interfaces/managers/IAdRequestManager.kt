/*
 * Contract for requesting ads for an ad unit, returning a result code alongside an optional list
 * of audio ads.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment

internal interface IAdRequestManager {
    /**
     * moment may be omitted, and the ad list is nullable apart from the result.
     */
    suspend fun requestAd(context: Context, isTestAds: Boolean, isCached: Boolean, adUnitId: String, moment: Moment? = null): Pair<AdRequestResult, List<InternalAudioAd>?>
}
