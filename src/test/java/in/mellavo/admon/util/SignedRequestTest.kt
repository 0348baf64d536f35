/*
 * Runs a local HTTP server on a free port, sends DownloadManager requests to it and polls until
 * the callback answers. In the first test, the server URL-decodes the form, decrypts msg with the
 * integer ts through AndroidDownloadManager.Security and keeps the JSON. It answers with a message
 * encrypted under the same ts, and the client must hand back the decrypted text. The kept JSON
 * must carry c and a from the second and third arguments. Its d holds the map entry, the uh field
 * and a 64-digit hex hInfo. In the second test, the server answers plain HTML and the client must
 * report failure.
 */
package `in`.mellavo.admon.util

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.admon.AdmonMediationSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * A server request goes out as a POST whose message is encrypted with the key its timestamp picks and carries the
 * hash fields; the answer, encrypted the same way, reaches the caller decrypted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignedRequestTest {
    @Test
    fun signedPostRoundTrip() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        var sent: JSONObject? = null
        // Port 0 lets the system pick a free port, read back later from server.address.port, and a
        // backlog of 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler runs on a server thread, so sent is written there and read here only after
        // the wait loop has seen an answer.
        server.createContext("/") { ex ->
            val form = String(ex.requestBody.readBytes()).split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            // ts must parse as an Int, since the same value selects the key for decrypting the
            // request and for encrypting the answer.
            val ts = form.getValue("ts").toInt()
            sent = JSONObject(AndroidDownloadManager.Security.getDecryptedMessage(form.getValue("msg"), ts))
            val body = AndroidDownloadManager.Security.getEncryptedMessage("""{"s":true}""", ts).toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        var answer: String? = null
        // stop(0) in finally frees the port even when the request or the wait throws, and waits no
        // time for open exchanges.
        try {
            DownloadManager.sendRequest("http://127.0.0.1:${server.address.port}/", "user", "get", mapOf("k" to "v"),
                """{"uh":"1"}""", object : DownloadManagerCallback {
                    override fun onSuccess(data: String) { answer = data }
                    override fun onFailure(error: String?) { answer = "failed: $error" }
                })
            val end = System.currentTimeMillis() + 20_000
            // The loop ends on an answer or after 20 seconds. The main looper is idled each round
            // so a callback posted to the main thread can run.
            while (answer == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            server.stop(0)
        }
        // trim allows for whitespace or a trailing newline around the decrypted text.
        assertEquals("""{"s":true}""", answer?.trim())
        val message = sent!!
        assertEquals("user", message.getString("c"))
        assertEquals("get", message.getString("a"))
        val d = message.getJSONObject("d")
        assertEquals("v", d.getString("k"))
        assertEquals("1", d.getString("uh"))
        // Only the form of hInfo is checked, 64 lower-case hex digits, not its value.
        assertTrue(d.getString("hInfo").matches(Regex("[0-9a-f]{64}")))
    }

    @Test
    fun plainAnswerReachesOnFailure() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = "<html>Service unavailable</html>".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        var failed = false
        try {
            DownloadManager.sendRequest("http://127.0.0.1:${server.address.port}/", "user", "get", mapOf("k" to "v"),
                """{"uh":"1"}""", object : DownloadManagerCallback {
                    override fun onSuccess(data: String) {}
                    override fun onFailure(error: String?) { failed = true }
                })
            val end = System.currentTimeMillis() + 20_000
            // onSuccess does nothing here, so a wrong success shows up as the 20-second timeout
            // with failed still false.
            while (!failed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            server.stop(0)
        }
        assertTrue(failed)
    }
}
