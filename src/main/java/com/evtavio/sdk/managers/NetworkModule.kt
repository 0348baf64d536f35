/*
 * Builds the ad API client through RemoteDataSource, reusing a single web user agent read once
 * when the module is constructed.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IEvtavioApi
import com.evtavio.sdk.services.WebUserAgentProvider

class NetworkModule(
    context: Context,
    amDebug: IAMDebug
) {

    /**
     * Fetched at construction, so every API built by this instance sends the same value.
     */
    private var userAgent: String = WebUserAgentProvider.getWebUserAgent(context, amDebug)

    val sessionBaseUrl = "https://sdk.adservice.example/"

    fun provideAdsApi(
        remoteDataSource: RemoteDataSource,
        timeoutDuration: Int
    ): IEvtavioApi {
        // The Int timeout is widened to Long for buildApi.
        return remoteDataSource.buildApi(
            api = IEvtavioApi::class.java,
            timeout = timeoutDuration.toLong(),
            userAgent = userAgent
        )
    }
}
