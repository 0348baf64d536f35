/*
 * Sealed error hierarchy that wraps either the cause of a failed call, or an HTTP status code with
 * an optional error body.
 */
package io.oblatec.internal.network.error

import okhttp3.ResponseBody

sealed class ApiError(cause: Throwable? = null) : Throwable(cause) {
    data class NetworkError(val errorCause: Throwable) : ApiError(errorCause)
    data class ServerError(val code: Int, val errorBody: ResponseBody?) : ApiError()
    data class UnknownError(val errorCause: Throwable? = null) : ApiError(errorCause)
}
