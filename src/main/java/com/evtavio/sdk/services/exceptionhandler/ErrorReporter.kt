/*
 * Contract for sending one error, with optional ad and request ids, to the reporting backend.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import retrofit2.Response

internal interface ErrorReporter {
    suspend fun reportError(error: EvtavioError, adId: String? = null, adRequestId: String? = null): Resource<Response<ErrorReportSuccessResponse>>
}
