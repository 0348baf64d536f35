/*
 * Keeps a custom adapter JSON configuration current. On startup it reads the last saved copy from
 * local storage and passes it to CustomAdapterController. It then starts a background loop that
 * fetches a fresh copy over HTTP every fifteen minutes and saves it locally. A downloaded copy is
 * only saved, not applied to the controller, so it takes effect the next time
 * loadCustomAdapterConfigFromFile runs. The one shared piece of state is downloadJob: each
 * scheduling call cancels the previous loop, and cancelDownloads stops it.
 */
package `in`.mellavo.admon.feature.customAdapter.config.downloadManager

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.tracking.TrackingManager
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.time.Duration.Companion.seconds

object CustomAdapterConfigDownloader {
    /**
     * Remote file name; the local copy is stored under a different name without the _0 suffix.
     */
    private const val FILE_NAME_TO_DOWNLOAD = "custom_adapter_wc_v2_0.json"
    /**
     * 900 seconds, counted from the end of one attempt to the start of the next, so the real
     * period is 900 s plus download time.
     */
    private const val JSON_REFRESH_INTERVAL_SECONDS = 15 * 60 // 15 minutes
    /**
     * Holds the running refresh loop so a new schedule call or cancelDownloads can cancel it.
     */
    private var downloadJob: Job? = null
    
    // AC config URL function
    private fun getCustomAdapterConfigURL(gameId: Int, env: String): String {
        return "https://config.example/ps_core_web/runtime/$gameId/$env/$FILE_NAME_TO_DOWNLOAD"
    }
    
    // Load config from local file
    fun loadCustomAdapterConfigFromFile(gameId: Int, env: String) {
        try {
            // Null means the file is absent or reading it threw an exception, which was already
            // logged.
            val jsonString = loadConfigFromLocalStorage()
            if (jsonString != null) {
                try {
                    // jsonObject throws if the top level is not an object, for example an array,
                    // and that is logged as a parse error below.
                    val jsonObject = Json.parseToJsonElement(jsonString).jsonObject
                    CustomAdapterController.getInstance().setCustomAdapterConfig(jsonObject)
                } catch (e: Exception) {
                    Logger.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in parsing JSON file with error: ${e.message}")
                }
            } else {
                Logger.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: file not found")
            }
        } catch (e: Exception) {
            Logger.d("Debug:", "mediation log: max: customAdapter: loadCustomAdapterConfigFromFile: error in reading file from local: ${e.message}")
        }finally {
            // In finally, so the download loop starts whether the cached copy loaded, failed to
            // parse or was missing.
            scheduleDownloadCustomAdapterConfig(gameId, env)
        }
    }

    // Schedule download job
    private fun scheduleDownloadCustomAdapterConfig(gameId: Int, env: String) {
        // Cancelling before reassigning means repeated calls leave only one loop tracked.
        try {
            // Cancel any existing job
            downloadJob?.cancel()
            
            // Start new job
            downloadJob = ExecutorUtil.launchIO {
                // 10 second initial delay
                delay(10.seconds)
                
                // Runs until the job is cancelled. If scheduled at t=0, attempts happen at about
                // t=10 s, then about t=910 s, and so on.
                while (isActive) {
                    try {
                        Logger.d("Debug:", "mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: download call made now")
                        val url = getCustomAdapterConfigURL(gameId, env)
                        downloadCustomAdapterConfig(url)
                    } catch (e: Exception) {
                        Logger.d("Debug:", "mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in download: ${e.message}")
                    }

                    // Wait for JSON_REFRESH_INTERVAL_SECONDS before next download
                    delay(JSON_REFRESH_INTERVAL_SECONDS.seconds)
                }
            }
        } catch (e: Exception) {
            // Catches only failures in launching the job, not errors raised inside the coroutine.
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: scheduleDownloadCustomAdapterConfig: error in scheduling the json download call: ${e.message}"))
        }
    }

    // Download config from URL
    private suspend fun downloadCustomAdapterConfig(url: String) {
        try {
            // Moves the network request and the parsing onto the IO dispatcher.
            withContext(Dispatchers.IO) {
                val responseBody = performNetworkRequest(url)
                
                // Null covers both a non-2xx status and a request that threw inside
                // performNetworkRequest.
                if (responseBody != null) {
                    try {
                        // Parsing before saving means a body that is not a JSON object never
                        // overwrites the stored copy.
                        val jsonObject = Json.parseToJsonElement(responseBody).jsonObject
                        Logger.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download success")

                        TrackingManager.getInstance().track(
                            "ad_tracking_dev",
                            "ps_custom_adapter",
                            "json_download_success",
                            "",
                            "",
                            "",
                            ""
                        )
                        
                        // Saves the re-serialized object, not the raw response text.
                        saveCustomAdapterConfigToFile(jsonObject)
                    } catch (e: Exception) {
                        Logger.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON parsing failed: ${e.message}")

                        TrackingManager.getInstance().track(
                            "ad_tracking_dev",
                            "ps_custom_adapter",
                            "json_download_error",
                            "JSON_PARSE_ERROR: ${e.message}",
                            url,
                            "",
                            ""
                        )
                    }
                } else {
                    Logger.d("Debug:", "mediation log: max: customAdapter: downloadCustomAdapterConfig: JSON download failed: null response")

                    TrackingManager.getInstance().track(
                        "ad_tracking_dev",
                        "ps_custom_adapter",
                        "json_download_error",
                        "NULL_RESPONSE",
                        url,
                        "",
                        ""
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a
            // download error.
            throw e
        } catch (e: Exception) {
            // Any other failure is logged and tracked, using "Unknown error" when the exception
            // has no message.
            AdmonMediation.getInstance().admonConfig.logException(e)

            TrackingManager.getInstance().track(
                "ad_tracking_dev",
                "ps_custom_adapter",
                "json_download_error",
                e.message ?: "Unknown error",
                url,
                "",
                ""
            )
        }
    }

    // Save config to file
    /**
     * Saves JSON data to local file
     */
    private fun saveCustomAdapterConfigToFile(jsonObject: JsonObject) {
        try {            
            // Any write failure is caught and logged inside saveConfigToLocalStorage, so it does
            // not reach the catch here.
            saveConfigToLocalStorage(jsonObject.toString())
            Logger.d("Debug:", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: JSON data saved to file: custom_adapter_wc_v2.json")
        } catch (e: Exception) {
            Logger.d("Debug:", "mediation log: max: customAdapter: saveCustomAdapterConfigToFile: error in saving JSON data to file: ${e.message}")
        }
    }

    // Cancel all downloads
    fun cancelDownloads() {
        // Clearing the reference after cancelling means no stale job is kept once the loop is
        // stopped.
        downloadJob?.cancel()
        downloadJob = null
    }

    private suspend fun performNetworkRequest(url: String): String? {
        // A new client is created for every request and closed in finally, after success, error or
        // cancellation.
        val client = HttpClient()

        return try {
            val response = client.request(url) {
                method = HttpMethod.Get
            }

            // Only a 2xx status returns the body; a 304 or 404 is logged and yields null.
            if (response.status.value in 200..299) {
                val body = response.bodyAsText()
                body
            } else {
                Logger.d("Debug:", "HTTP Error: ${response.status.value}")
                null
            }
        } catch (e: CancellationException) {
            // Cancellation propagates to the caller, while other exceptions become a null result.
            throw e
        } catch (e: Exception) {
            Logger.d("Debug:", "Download failed: ${e.message}")
            null
        } finally {
            client.close()
        }
    }

    /**
     * File operations
     */
    private fun loadConfigFromLocalStorage(): String? {
        return try {
            // Uses the same file name as saveConfigToLocalStorage, so this reads whatever the
            // refresh loop last saved.
            DataBaseHelper.getFromFile("custom_adapter_wc_v2.json")
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            null
        }
    }

    private fun saveConfigToLocalStorage(jsonString: String) {
        try {
            // Exceptions are logged rather than rethrown, so callers cannot tell whether the write
            // succeeded.
            DataBaseHelper.saveToFile("custom_adapter_wc_v2.json", jsonString)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
