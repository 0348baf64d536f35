/*
 * Sends HTTP requests in two ways. downloadFile and sendRequest hand the work to AdmonMediation's
 * utilPlatform inside ExecutorUtil.launchDefault, and their second lambda logs any exception it
 * receives. The two suspend functions call Ktor directly: sendGetRequest reports only a status
 * code, while sendInsecureRequest posts a form and answers through DownloadManagerCallback. Each
 * suspend call makes its own HttpClient and closes it through use.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object DownloadManager {
    fun downloadFile(source: String, callback: DownloadManagerCallback) {
        ExecutorUtil.launchDefault({
            AdmonMediation.instance.utilPlatform.downloadFile(source, callback)
        }) { e: Exception ->
            Logger.e(
                "Mediation: Max:", "Could not send request to download file", e
            )
        }
    }

    suspend fun sendGetRequest(
        urlString: String,
        onResponse: (Long) -> Unit,
        onError: (String) -> Unit
    ) {
        // The try sits inside use, so the client is closed after either callback has run.
        val client = HttpClient()
        client.use {
            try {
                val response = client.get(urlString)
                // A completed response reaches onResponse even with a 4xx or 5xx status; only
                // thrown exceptions reach onError.
                onResponse(response.status.value.toLong())
            } catch (e: Exception) {
                onError(e.toString())
            }
        }
    }

    suspend fun sendInsecureRequest(
        url: String,
        controller: String,
        action: String,
        data: MutableMap<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        val client = HttpClient()
        client.use {
            try {
                // Merge userHashParams entries into the payload without overriding existing keys
                var finalData = data
                if (userHashParams.isNotEmpty()) {
                    try {
                        val paramsObj: kotlinx.serialization.json.JsonObject =
                            Json.decodeFromString(
                                kotlinx.serialization.json.JsonObject.serializer(),
                                userHashParams
                            )
                        for ((key, value) in paramsObj) {
                            if (!finalData.containsKey(key)) {
                                // toString gives JSON text, so the string "42" arrives quoted and
                                // trim removes the quotes; numbers and booleans keep their literal
                                // text.
                                finalData[key] = value.toString().trim('"')
                            }
                        }
                    } catch (e: Exception) {
                        // Bad JSON is only logged, and the request still goes out with data
                        // unchanged.
                        Logger.w(
                            "Util:", "DownloadManager: Failed to parse userHashParams: " + e.message
                        )
                    }
                }

                // With controller "user", action "get" and data {id=1}, the result is
                // {"c":"user","a":"get","d":{"id":"1"}}.
                val payload = buildJsonObject {
                    put("c", controller)
                    put("a", action)
                    put("d", buildJsonObject {
                        for ((key, value) in finalData) {
                            put(key, value)
                        }
                    })
                }

                // The whole JSON text travels in one form field named data, in the request body
                // rather than the URL.
                val response = client.submitForm(url, Parameters.build {
                    append("data", payload.toString())
                }, encodeInQuery = false)

                // Only 2xx bodies go to onSuccess; any other status sends text such as "HTTP 404"
                // to onFailure.
                if (response.status.value in 200..299) {
                    val responseText = response.bodyAsText()
                    Logger.d("Util:", "DownloadManager: Insecure request successful for $url")
                    callback.onSuccess(responseText)
                } else {
                    Logger.w(
                        "Util:",
                        "DownloadManager: Insecure request failed with status ${response.status.value}"
                    )
                    callback.onFailure("HTTP ${response.status.value}")
                }
            } catch (e: Exception) {
                Logger.e("Util:", "DownloadManager: Insecure request failed", e)
                // e.message may be null, which onFailure's nullable parameter accepts.
                callback.onFailure(e.message)
            }
        }
    }

    fun sendRequest(
        url: String,
        controller: String,
        action: String,
        data: Map<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        ExecutorUtil.launchDefault({
            AdmonMediation.instance.utilPlatform.sendRequest(
                url,
                controller,
                action,
                data,
                userHashParams,
                callback
            )
        }) { e: Exception ->
            Logger.e(
                "Mediation: Max:", "Could not send request to fetch from server", e
            )
        }
    }
}
