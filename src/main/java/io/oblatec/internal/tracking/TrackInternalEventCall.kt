/*
 * Posts one internal event, with its EventParameters and retry count, to params.url through SdkApi
 * and returns a Result of ResponseBody or ApiError. execute runs the request, wraps it in Success
 * or Failure, applies transformNetworkErrors and gives the outcome to the inherited mapResult
 * under the TrackInternalEvent label.
 */
package io.oblatec.internal.tracking

import io.oblatec.internal.network.error.ApiError
import io.oblatec.internal.event.EventParameters
import io.oblatec.internal.network.interceptor.BaseServiceCall
import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result
import io.oblatec.internal.result.Success
import io.oblatec.internal.util.transformNetworkErrors
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody

internal class TrackInternalEventCall(
    private val sdkApi: SdkApi,
) : BaseServiceCall<ResponseBody, TrackInternalEventCall.Params>() {

    override suspend fun execute(params: Params): Result<ResponseBody, ApiError> {
        val response = try {
            // Any exception from the request but cancellation is wrapped as a Failure before
            // transformNetworkErrors and mapResult see it.
            Success(
                sdkApi.trackInternalEvent(
                    url = params.url,
                    parameters = params.parameters,
                    eventRetryCount = params.eventRetryCount,
                )
            )
        } catch (e: CancellationException) {
            // Rethrown so the caller's coroutine still sees the cancellation; the Exception catch
            // below would otherwise absorb it.
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
        return mapResult("TrackInternalEvent", response.transformNetworkErrors())
    }

    /**
     * Each field is forwarded to trackInternalEvent by name, unchanged.
     */
    data class Params(
        val url: String,
        val parameters: EventParameters,
        val eventRetryCount: Int,
    )
}
