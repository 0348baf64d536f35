/*
 * Turns a Retrofit API interface into a working implementation. buildApi first makes an
 * OkHttpClient with the given connect and read timeout and a header interceptor. It then makes a
 * Gson converter and picks the base URL, and wires all three into a Retrofit instance. Each call
 * builds its own client and Retrofit, so only baseUrl is shared between the returned APIs.
 */
package com.evtavio.sdk.data.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

class RemoteDataSource(private val baseUrl: String?) {


    /**
     * Initialize okhttp3 client
     */
    private fun getRetrofitClient(timeout: Long, userAgent: String): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Requests are immutable, so the headers go onto a copy; addHeader appends, so
                    // any Accept header already on the request stays alongside this one.
                    val request = chain.request().newBuilder()
                    request.addHeader("Accept", "application/json")
                    // An empty agent adds no header, which leaves OkHttp's default User-Agent in
                    // place.
                    if (userAgent.isNotEmpty()) {
                        request.addHeader("User-Agent", userAgent)
                    }
                    return chain.proceed(request.build())
                }
            })

            .build()
    }

    /**
     * Implement the api interface using retrofit
     */
    fun <Api> buildApi(
        api: Class<Api>,
        timeout: Long, userAgent: String
    ): Api {
        val okHttpClient = getRetrofitClient(timeout, userAgent)

        // Maps Kotlin property names to snake_case JSON keys, e.g. errorType becomes error_type.
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()


        val retrofit = if (baseUrl!=null) {
            val url = if (!this.baseUrl.endsWith("/")) {
                this.baseUrl + "/"
            }else{
                this.baseUrl
            }

            Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        } else {
            // Retrofit requires a base URL even for calls whose absolute @Url replaces it, so with
            // none given a placeholder stands in.
            Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }

        return retrofit.create(api)
    }


}
