package network

import android.webkit.WebSettings
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Helper function to perform network requests via HttpURLConnection.
 * @param path: String the location to make the request to
 * @param requestConfig: RequestConfig params to configure the connection
 * @param method: String the HTTP method for the request
 * @param contextHolder: ContextHolder holder of the context used for the user agent
 * @param requestBody: String? body of the request
 * @param readBody: suspend InputStream.() -> T function to read
 * the InputStream result of the request
 * @return RequestResult the result of the request
 */
internal suspend fun <T> performRequest(
    path: String,
    requestConfig: RequestConfig,
    method: String,
    contextHolder: ContextHolder,
    requestBody: String?,
    readBody: suspend InputStream.() -> T
): RequestResult<T> {
    // Stays 0 if the failure happens before a response code is read, for example on a
    // malformed URL.
    var responseCode = 0
    try {
        // Open up URL connection with the provided path
        val url = URL(path)
        val urlConnection = url.openConnection() as HttpURLConnection
        try {
            // Configure request connection with the RequestConfig fields
            urlConnection.instanceFollowRedirects = requestConfig.followRedirect
            urlConnection.readTimeout = requestConfig.readTimeout
            urlConnection.connectTimeout = requestConfig.connectionTimeout
            urlConnection.requestMethod = if (method == "PATCH") "POST" else method

            // PATCH is sent as POST with a method override header
            if (method == "PATCH") {
                // The server reads the real method from the override header.
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
            }

            urlConnection.setRequestProperty(
                "User-Agent",
                WebSettings.getDefaultUserAgent(contextHolder.context)
            )
            urlConnection.setRequestProperty("Accept", "*/*")
            urlConnection.setRequestProperty("Accept-Language", "en-us")
            // Config headers are applied last, so they replace the default User-Agent, Accept and
            // Accept-Language values when keys match.
            for (header in requestConfig.headers) {
                urlConnection.setRequestProperty(header.key, header.value)
            }
            // A body is sent only for POST, PUT and PATCH; for other methods requestBody is
            // ignored.
            if ((method == "POST" || method == "PUT" || method == "PATCH") && requestBody != null) {
                // Stream the body with a fixed length
                val bodyData = requestBody.toByteArray(Charsets.UTF_8)
                // The length is the UTF-8 byte count, not the character count: "é" is 1 character
                // but 2 bytes. It has to be set before outputStream is opened.
                urlConnection.setFixedLengthStreamingMode(bodyData.size)
                urlConnection.doOutput = true
                OutputStreamWriter(urlConnection.outputStream, Charsets.UTF_8).use {
                    it.write(requestBody)
                }
            }
            urlConnection.contentLengthLong // force the connection to open
            val code = urlConnection.responseCode
            // Keep the response code for a possible error result
            responseCode = code
            // For 4xx and 5xx responses inputStream throws, so those end in the catch as an
            // ErrorResult carrying the code.
            val body = urlConnection.inputStream.readBody()

            // Return result based on URL connection response
            return NetworkResult(
                code,
                body,
                urlConnection.headerFields
            )
        } finally {
            urlConnection.disconnect()
        }
    } catch (t: Exception) {
        // Any exception becomes an ErrorResult holding the exception text and the last response
        // code, or 0 if none was read.
        return ErrorResult(
            t.toString(),
            responseCode
        )
    }
}
