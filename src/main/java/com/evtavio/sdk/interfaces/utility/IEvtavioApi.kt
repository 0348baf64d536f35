/*
 * Only getSession has a fixed relative path. The other calls take their URL per call through @Url.
 * Every call returns a Retrofit Response, so an HTTP error status arrives as a response to check
 * rather than being thrown.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.data.responses.EvtaVioSession
import com.evtavio.sdk.data.responses.EvtavioAds
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/** The SDK's HTTP API (Retrofit): session start, ad request, error report and tracking beacons. */
interface IEvtavioApi {
    /**
     * Posts the session request to the relative path v1/session, with the API key as the x-api-key
     * header.
     */
    @POST("v1/session")
    suspend fun getSession(
        @Body sessionRequest: EvtavioSessionRequest,
        @Header("x-api-key") apiKey: String
    ): Response<EvtaVioSession>

    /**
     * Sends the ad request to a caller-given URL. The headers map is added next to x-api-key, so
     * the configuration's extra headers can ride along.
     */
    @POST
    suspend fun getAd(
        @Url urlPath: String,
        @Body requestPayload: EvtavioAdRequest,
        @Header("x-api-key") apiKey: String,
        @HeaderMap headers: Map<String, String>
    ): Response<EvtavioAds>

    /**
     * Posts an error report to a caller-given URL, with the API key header.
     */
    @POST
    suspend fun sendErrorEvent(
        @Url url: String,
        @Body errorBody: ErrorRequestModel,
        @Header("x-api-key") apiKey: String
    ): Response<ErrorReportSuccessResponse>

    /**
     * A plain GET on a caller-given URL, with no key or body. The response body is discarded as
     * Unit.
     */
    @GET
    suspend fun sendPlaybackIntervalEvents(@Url pathUrl: String): Response<Unit>
}
