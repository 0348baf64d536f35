/*
 * Implements raw HTTP access over HttpURLConnection for JSON requests, using one millisecond value
 * for both connect and read timeouts. Every request goes through a shared setup that applies the
 * caller's headers and then the Accept header. Every response goes through one reader that
 * connects, collects lowercased headers, decodes the body as UTF-8 and then tries to close the
 * stream and disconnect. The callback GET runs that reader on the dispatcher and returns a
 * subscription that disconnects, while the blocking GET and POST read on the calling thread.
 */
package http

import app.consent.api.RawHttpClient
import app.consent.api.SettingsResponse
import app.consent.api.Subscription
import dispatch.Dispatcher
import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class HttpClient(private val timeoutMillis: Long = 10_000,
                 private val scope: Dispatcher
) : RawHttpClient {
    private val charset: Charset = Charsets.UTF_8
    private val contentType = "application/json; charset=${charset.name()}"

    private fun openConnection(
        url: String,
        headers: Map<String, String>
    ): HttpURLConnection {
        return (URL(url).openConnection() as HttpURLConnection).apply {
            // Both timeouts use the same millisecond value, 10_000 by default, narrowed to Int.
            connectTimeout = timeoutMillis.toInt()
            readTimeout = timeoutMillis.toInt()
            for ((key, value) in headers) {
                setRequestProperty(key, value)
            }
            // Set after the caller's headers, so it replaces any Accept header they passed.
            setRequestProperty("Accept", contentType)
        }
    }

    // Error responses (400 and above) carry their body in the error stream
    private fun HttpURLConnection.responseStream(): InputStream {
        return if (responseCode < 400) inputStream else errorStream
    }

    private fun Map<String, List<String>>.normalizeHeaders(): Map<String, String> {
        // Null keys, which hold the status line, become empty. Only the first value of each header
        // is kept, and a later key that lowercases to the same name overwrites an earlier one.
        return map { (key, value) -> Pair(key?.lowercase().orEmpty(), value.firstOrNull().orEmpty()) }.toMap()
    }

    private fun HttpURLConnection.readResponse(): SettingsResponse {
        return try {
            connect()
            SettingsResponse(
                headers = headerFields.normalizeHeaders(),
                body = responseStream().readBytes().toString(charset),
                statusCode = this.responseCode
            )
        } catch (e: FileNotFoundException) {
            // A FileNotFoundException during the read is returned as status 403 with the
            // response's default headers and body.
            SettingsResponse(statusCode = 403)
        } finally {
            // Each cleanup step is wrapped because the error stream may be null or the connection
            // may already be broken.
            runCatching { responseStream().close() }
            runCatching { disconnect() }
        }
    }

    override fun get(
        url: String,
        headers: Map<String, String>,
        onSuccess: (SettingsResponse) -> Unit,
        onFailure: (Throwable) -> Unit
    ): Subscription {
        val connection = openConnection(url, headers)
        connection.requestMethod = "GET"

        // Only the read runs on the dispatcher, and the connection setup above runs synchronously
        // on the caller's thread.
        scope
            .dispatch { onSuccess(connection.readResponse()) }
            .onFailure(onFailure)

        // Cancelling disconnects the same connection that the pending read is using.
        return Subscription { connection.disconnect() }
    }

    override fun post(
        url: String,
        headers: Map<String, String>,
        body: String
    ): String {
        val connection = openConnection(url, headers)

        connection.doOutput = true
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", contentType)
        // Getting the output stream opens the connection, so the method and headers must be set
        // before this line.
        val outputStream = connection.outputStream
        BufferedOutputStream(outputStream).apply {
            write(body.toByteArray(charset))
            flush()
            close()
        }
        outputStream?.close()

        // The status and headers are dropped, and only the body text is returned, even for error
        // responses.
        return connection.readResponse().body
    }

    override fun get(
        url: String,
        headers: Map<String, String>
    ): SettingsResponse {
        val connection = openConnection(url, headers)
        connection.requestMethod = "GET"
        return connection.readResponse()
    }
}
