/*
 * Sends an EvtavioError to the remote error endpoint and returns the outcome, wrapped by
 * safeApiCall, as a Resource. Each reportError call reads the current endpoint, timeout and
 * session id from sessionRepository. It builds a fresh API service for that endpoint, assembles an
 * ErrorRequestModel from the error, the app identity and any optional ids, and posts it.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.requests.ErrorRequestModel
import com.evtavio.sdk.data.responses.ErrorReportSuccessResponse
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository
import retrofit2.Response

class NetworkErrorReporter(
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val packageName: String,
) : ErrorReporter, ISafeCall {
    override suspend fun reportError(
        error: EvtavioError,
        adId: String?,
        adRequestId: String?,
    ): Resource<Response<ErrorReportSuccessResponse>> {
        return safeApiCall {
            // The service is rebuilt on every call, so a changed errorURL or requestTimeout takes
            // effect on the next report.
            val apiService = networkModule.provideAdsApi(
                RemoteDataSource(
                    sessionRepository.errorURL
                ),
                sessionRepository.requestTimeout
            )

            // The session block is null when the session id equals the sentinel
            // "SESSION_ID_NOT_AVAILABLE", and ad and adRequest are null when their ids are null,
            // so a report with no ids carries only error and app.
            val errorRequest = ErrorRequestModel(
                error = ErrorRequestModel.Error(
                    code = error.code,
                    message = error.message
                ),
                app = ErrorRequestModel.ErrorApp(
                    packageName = packageName,
                    bundleId = evtavioSettings.bundleId
                ),
                session = sessionRepository.sessionId.takeIf { it != "SESSION_ID_NOT_AVAILABLE" }?.let { sessionId ->
                    ErrorRequestModel.ErrorSession(
                        id = sessionId
                    )
                },
                ad = adId?.let {
                    ErrorRequestModel.ErrorAd(
                        id = it
                    )
                },
                adRequest = adRequestId?.let {
                    ErrorRequestModel.ErrorAdRequest(
                        id = it
                    )
                },
            )

           // The error URL is passed again alongside the body, and a null apiKey is sent as an
           // empty string.
           return@safeApiCall apiService.sendErrorEvent(
                 sessionRepository.errorURL,
                 errorBody = errorRequest,
                 evtavioSettings.apiKey.orEmpty()
            )
        }
    }
}
