/*
 * Sends one external tracking request to params.url via SdkApi and returns a Result of
 * ResponseBody or ApiError: the call is wrapped in Success or Failure, run through
 * transformNetworkErrors, then passed to the inherited mapResult tagged TrackExternalEvent.
 */
package io.oblatec.internal.tracking

import io.oblatec.internal.network.error.ApiError
import io.oblatec.internal.network.interceptor.BaseServiceCall
import io.oblatec.internal.network.SdkApi
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result
import io.oblatec.internal.result.Success
import io.oblatec.internal.util.transformNetworkErrors
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody

internal class TrackExternalEventCall(
    private val sdkApi: SdkApi,
) : BaseServiceCall<ResponseBody, TrackExternalEventCall.Params>() {

    override suspend fun execute(params: Params): Result<ResponseBody, ApiError> {
        val response = try {
            // Any exception from the request but cancellation becomes a Failure, so callers get a
            // Result instead of a throw.
            Success(sdkApi.trackExternalEvent(params.url))
        } catch (e: CancellationException) {
            // This catch must come before the Exception one because CancellationException is
            // itself an Exception, so it would otherwise become a Failure and cancellation would
            // stop propagating.
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
        return mapResult("TrackExternalEvent", response.transformNetworkErrors())
    }

    data class Params(val url: String)
}
