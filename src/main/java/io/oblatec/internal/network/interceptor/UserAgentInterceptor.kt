package io.oblatec.internal.network.interceptor

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.useragent.UserAgentProvider
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * An interceptor implementation for user agent
 *
 * During [intercept] operation, it will add user agent
 * in request header. If the call fails, a response with
 * an empty JSON body and an error code is returned instead.
 */
internal object UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        try {
            val orig = chain.request()
            val request = orig.newBuilder()
                .header("User-Agent", UserAgentProvider.userAgentString)
                .build()
            chain.proceed(request)
        } catch (e: Exception) {
            Logger.w(e)
            // The first three types all extend IOException, so any IOException gives 901 and other
            // exceptions give 900.
            val isConnectionException = e is SocketException ||
                e is SocketTimeoutException ||
                e is UnknownHostException ||
                e is IOException

            // Failures come back as a built Response rather than a thrown exception, so callers
            // always receive a Response; the body is "{}" with no media type.
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(returnRespCode(isConnectionException))
                .message("")
                .body(ResponseBody.create(null, "{}"))
                .build()
        }

    private fun returnRespCode(isConnectionException: Boolean) = if (isConnectionException) {
        ExceptionCodeOnConnection.ERROR
    } else {
        ExceptionCodeOnConnection.WARNING
    }

    private object ExceptionCodeOnConnection {
        const val ERROR = 901
        const val WARNING = 900
    }
}
