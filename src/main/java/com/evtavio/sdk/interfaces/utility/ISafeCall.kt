/*
 * Runs a suspending call on the IO dispatcher and wraps its value or any thrown error in a
 * Resource.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.enums.RequestResult
import com.evtavio.sdk.data.network.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException

internal interface ISafeCall {
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                // Socket timeouts get the Timeout code and any other throwable gets Failed,
                // keeping the original error and message.
                if (throwable is SocketTimeoutException) {
                    // The stored code is the enum ordinal, so reordering RequestResult changes the
                    // numbers callers see.
                    Resource.Failed(RequestResult.Timeout.ordinal, throwable, throwable.message)
                } else {
                    Resource.Failed(RequestResult.Failed.ordinal, throwable, throwable.message)
                }
            }
        }
    }
}
