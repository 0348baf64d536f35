/*
 * Reports one session event to params.url via SdkApi, passing the SessionEvent and retry count,
 * and returns a Result of ResponseBody or ApiError built in the same order: Success or Failure,
 * then transformNetworkErrors, then mapResult tagged TrackSessionEvent.
 */
package io.oblatec.internal.tracking

import io.oblatec.internal.network.error.ApiError
import io.oblatec.internal.event.SessionEvent
import io.oblatec.internal.network.interceptor.BaseServiceCall
import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result
import io.oblatec.internal.result.Success
import io.oblatec.internal.util.transformNetworkErrors
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody

internal class TrackSessionEventCall(
    private val sdkApi: SdkApi,
) : BaseServiceCall<ResponseBody, TrackSessionEventCall.Params>() {

    override suspend fun execute(params: Params): Result<ResponseBody, ApiError> {
        val response = try {
            // Any exception from the request but cancellation becomes a Failure instead of
            // escaping execute.
            Success(sdkApi.trackSessionEvent(params.url, params.sessionEvent, params.eventRetryCount))
        } catch (e: CancellationException) {
            // Kept ahead of the generic catch so cancellation propagates instead of becoming a
            // Failure.
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
        return mapResult("TrackSessionEvent", response.transformNetworkErrors())
    }

    /**
     * url is nullable and goes to trackSessionEvent as is; execute adds no null check of its own.
     */
    data class Params(
        val url: String?,
        val sessionEvent: SessionEvent,
        val eventRetryCount: Int,
    )
}
