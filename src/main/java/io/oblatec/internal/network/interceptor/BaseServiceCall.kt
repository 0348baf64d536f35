/*
 * Converts the result of one network call into the presenter's result type, with ApiError as the
 * error type, and logs each outcome. Subclasses choose the value type V and pass g1_2.IO to
 * BasePresenter.
 */
package io.oblatec.internal.network.interceptor

import io.oblatec.internal.a.a_2
import io.oblatec.internal.a.b_2
import io.oblatec.internal.a.c_2
import io.oblatec.internal.base.BasePresenter
import io.oblatec.internal.network.error.ApiError
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.x1.r_2
import zm.g1_2

abstract class BaseServiceCall<V : Any, P> :
    BasePresenter<V, ApiError, P>(g1_2.IO) {

    /**
     * Maps a network call result to a result with [ApiError] as error type
     *
     * @param serviceName name of service
     * @param result Current status of network call
     * @return mapped result
     */
    fun mapResult(
        serviceName: String,
        result: c_2<r_2<V>, Throwable>,
    ): c_2<V, ApiError> {
        return when (result) {
            is b_2 -> {
                // Only exactly 200 counts as success. Any other code, even 204, becomes a
                // ServerError carrying that code and errorBody().
                if (result.value.code() == 200) {
                    result.value.body()?.let {
                        Logger.d("Successfully fetched $serviceName: $it")
                        b_2(it)
                    } ?: run {
                        // A null body with code 200 is reported as a ServerError with a made-up
                        // 500 and no body.
                        Logger.w("$serviceName is null")
                        a_2(ApiError.ServerError(500, null))
                    }
                } else {
                    Logger.w("Code ${result.value.code()} while fetching $serviceName")
                    a_2(ApiError.ServerError(result.value.code(), result.value.errorBody()))
                }
            }

            is a_2 -> {
                Logger.d("Error while fetching $serviceName")
                // Every Throwable here becomes a NetworkError, whatever its kind.
                a_2(ApiError.NetworkError(result.error))
            }
        }
    }
}
