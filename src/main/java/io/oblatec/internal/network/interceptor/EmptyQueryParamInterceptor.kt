/*
 * Rewrites each outgoing request's URL without the query parameters whose value is empty or
 * absent, then sends the request on down the chain.
 */
package io.oblatec.internal.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor implementation to remove queries in Url if the values are empty
 */
internal class EmptyQueryParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url

        val newUrl = url.newBuilder()
        url.queryParameterNames.forEach {
            // Only the first value for each name is checked, so ?a=&a=1 drops both values and
            // ?a=1&a= keeps both.
            val queryValue = url.queryParameter(it)
            if (queryValue.isNullOrEmpty()) {
                newUrl.removeAllQueryParameters(it)
            }
        }

        return chain.proceed(
            request.newBuilder()
                .url(newUrl.build())
                .build()
        )
    }
}
