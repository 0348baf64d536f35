/*
 * A suspending builder of the EvtavioSessionRequest that IEvtavioApi.getSession posts.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.requests.EvtavioSessionRequest

interface ISessionRequestBuilder {
    suspend fun createSessionRequest(context: Context): EvtavioSessionRequest
}
