/*
 * Requests a session in the background and applies the result to the session repository.
 * requestSession launches a coroutine that builds an API client, creates the request from the
 * context and passes the wrapped result to handleSessionResponse. A successful response with a
 * body stores the session ID and configuration, then runs the registered callbacks. Failure paths,
 * including thrown exceptions, end in handleSessionError, which restores default critical values
 * and logs the message, and records only codes in 400..599 with the error handler.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.data.responses.EvtaVioSession
import com.evtavio.sdk.interfaces.managers.ISessionManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.BaseEvtavioError
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

import retrofit2.Response

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionManager(
    private val amDebug: IAMDebug,
    private val networkModule: NetworkModule,
    private val sessionRequestBuilder: ISessionRequestBuilder,
    private val apiKey: String?,
    private val sessionRepository: SessionRepository,
    private val errorHandler: ErrorHandler,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionManager, ISafeCall {

    /**
     * Defaults are restored before the code is checked, so every failure reverts them. For
     * example, a 302 or 0 code is only logged, while 503 is also recorded.
     */
    private fun handleSessionError(e: BaseEvtavioError) {
        sessionRepository.revertToDefaultConfigurationForCriticalValues()
        val message = e.message ?: "Unknown error."
        amDebug.log("Session request failed: $message")
        when (e.code) {
            in 400..599 -> errorHandler.recordError(e)
            else -> {}
        }
    }

    private fun handleSessionResponse(
        sessionResponse: Resource<Response<EvtaVioSession>>
    ) {
        // Any Resource subtype other than Success or Failed is treated as a failure with a generic
        // message.
        when (sessionResponse) {
            is Resource.Success -> processSuccessfulResponse(sessionResponse.value)
            is Resource.Failed -> processFailedResponse(sessionResponse)
            else -> {
                handleSessionError(
                    UnknownError(message = "Session request failed")
                )
            }
        }
    }

    /**
     * The failure's errorType becomes the error code, so it decides whether handleSessionError
     * records the error.
     */
    private fun processFailedResponse(sessionResponse: Resource.Failed) {
        val error = UnknownError(
            code = sessionResponse.errorType,
            message = "Session request failed: ${sessionResponse.message}"
        )
        handleSessionError(error)
    }

    private fun processSuccessfulResponse(sessionResponse: Response<EvtaVioSession>) {
        // A 2xx response whose body is null falls to the else branch and is handled as an error
        // carrying the HTTP code.
        if (sessionResponse.isSuccessful && sessionResponse.body() != null) {
            sessionResponse.body()?.let {
                amDebug.log("Initialisation succeeded.")
                saveSessionID(it.id)
                sessionRepository.updateConfiguration(it.configuration)
                // Callbacks run in insertion order after the ID and configuration are saved, on
                // the coroutine's dispatcher, which is not the main thread when the default IO
                // scope is used.
                onSessionUpdateSuccess.forEach { callback ->
                    callback()
                }
            }
        } else {
            val error = UnknownError(
                code = sessionResponse.code(),
                message = "Session request failed: ${sessionResponse.message()}"
            )
            handleSessionError(error)
        }
    }

    var onSessionUpdateSuccess: MutableList<() -> Unit> = ArrayList()

    private fun saveSessionID(sessionID: String) {
        sessionRepository.sessionId = sessionID
    }

    override fun requestSession(context: Context) {

        // The method returns at once. The network call and all result handling happen inside this
        // coroutine.
        coroutineScope.launch {
            try {

                // A new client is built on every request, so the current requestTimeout is read
                // each time.
                val adsApi = networkModule.provideAdsApi(
                    remoteDataSource = RemoteDataSource(networkModule.sessionBaseUrl),
                    timeoutDuration = sessionRepository.requestTimeout
                )

                val sessionRequest = sessionRequestBuilder.createSessionRequest(context)

                val sessionResponse = safeApiCall {
                    // A null apiKey sends the literal placeholder to the server instead of failing
                    // locally.
                    adsApi.getSession(sessionRequest, apiKey ?: "invalid_api_key")
                }

                handleSessionResponse(sessionResponse)

            } catch (e: Exception) {
                // Exceptions thrown while building the client or request, or while handling the
                // response, are reported here through the same error path.
                handleSessionError(
                    UnknownError(
                        message = "Session request failed: ${e.message}"
                    )
                )
            }
        }
    }
}
