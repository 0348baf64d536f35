/*
 * Keeps the remote runtime config. initialize first reads the copy cached on disk into
 * runtimeData, then starts a download that is scheduled again every ten minutes. A downloaded body
 * is parsed, checked with MediationUtil's JSON and config validators, and written to the cache
 * file. runtimeData itself is only assigned in loadRuntime, so getRuntimeArray serves the disk
 * copy read at start-up. Each step reports its outcome to ConfigHealth, and failures are logged
 * rather than thrown to callers.
 */
package `in`.mellavo.admon.mediation.config

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.ConfigHealth
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.buildJsonObject

class ConfigDownloadManager {
    /**
     * This starts as an empty object, so getRuntimeArray returns null for every key until a cached
     * file parses.
     */
    private var runtimeData: JsonObject = buildJsonObject {}

    private fun fetchRuntime() {
        Logger.d("Config:", "ConfigDownloadManager: fetchRuntime")
        try {
            ConfigHealth.checkRuntimeDownloadAttempt()
            val runtimeUrlName = getRuntimeUrlName()
            DownloadManager.downloadFile(runtimeUrlName, object : DownloadManagerCallback {
                override fun onFailure(message: String?) {
                    Logger.w(
                        "Config:",
                        "ConfigDownloadManager: Config failed to download. Reason - $message"
                    )
                    ConfigHealth.checkRuntimeDownloadFailed(message)
                }

                override fun onSuccess(data: String) {
                    try {
                        val jsonObject = Json.parseToJsonElement(data).jsonObject
                        // Both validators must pass; otherwise saveRuntime is not called and the
                        // existing cache file is left untouched.
                        if(MediationUtil.isValidJSONObject(jsonObject) && MediationUtil.isValidConfig(jsonObject)){
                            Logger.d("Config:", "ConfigDownloadManager: fetchRuntime: config is successfully downloaded")
                            ConfigHealth.checkRuntimeDownloaded()
                            saveRuntime(jsonObject)
                        }else{
                            Logger.w("Config:", "ConfigDownloadManager: Downloaded config is invalid")
                            ConfigHealth.checkRuntimeDownloadFailed("Admon: Successful but invalid config")
                        }
                    } catch (exception: Exception) {
                        Logger.w("Config:", "failed to download config: $exception")
                        ConfigHealth.checkRuntimeDownloadFailed(exception.message)
                    }
                }
            })
        } catch (e: Exception) {
            // This catches exceptions thrown while building the URL or starting the download;
            // failures delivered to the callback are reported inside the callback instead.
            ConfigHealth.checkRuntimeDownloadFailed(e.message)
        }
        // This runs whatever the outcome and without waiting for the callback, so each fetch
        // schedules the next and fetching repeats every ten minutes for as long as scheduling
        // succeeds.
        retryFetchRuntime()
    }

    /**
     * The name joins a game id from BaseViewHelper.getCachedGameId2, the environment string and a
     * fixed suffix, so each environment keeps its own cache file.
     */
    private fun getRuntimeFileName(): String = "${BaseViewHelper.getCachedGameId2(AdmonMediation.Companion)}-${MediationUtil.getEnvString()}-config.json"

    /**
     * The remote path places the environment string and the game config string between fixed
     * segments, ending in config.json.
     */
    private fun getRuntimeUrlName(): String = listOf(
        "https://cdn.example/misc_web_server/configs/",
        MediationUtil.getEnvString(),
        "/admon/",
        GameSpecificUtil.gameConfigString(),
        "/config.json"
    ).joinToString("")

    private fun loadRuntime() {
        Logger.d("Config:", "ConfigDownloadManager: loadRuntime")
        try {
            val runtimeDataString = FileManager.readFile(getRuntimeFileName())
            Logger.d("Config:", "ConfigDownloadManager: loadRuntime: loaded - $runtimeDataString")
            // Content that fails this check leaves runtimeData unchanged, and a parse failure is
            // caught below with the same result.
            if (MediationUtil.isValidString(runtimeDataString)) {
                ConfigHealth.checkRuntimeLoaded()
                runtimeData = Json.parseToJsonElement(runtimeDataString!!).jsonObject
                // The download time is set when the cache loads, not on fetchRuntime's success
                // path.
                AdmonMediation.getInstance().mediation.mediationData.setRuntimeDownloadTime()
            }
        } catch (e: Exception) {
            Logger.e("Config:", "ConfigDownloadManager: Could not parse runtime of loadRuntime to JSON", e)
        }
    }

    private fun retryFetchRuntime() {
        Logger.d("Config:", "ConfigDownloadManager: retryFetchRuntime")
        // Fetch the config again after ten minutes
        ExecutorUtil.scheduleTask({ fetchRuntime() }, 10 * 60 * 1000L) { e ->
            Logger.e(
                "Config:", "Could not schedule retrying fetch for admon config", e
            )
        }
    }

    /**
     * Only the object already validated in onSuccess reaches here, and its toString gives JSON
     * text that loadRuntime can parse back.
     */
    private fun saveRuntime(runtimeData: JsonObject?) {
        Logger.d("Config:", "ConfigDownloadManager: saveRuntime")
        if (MediationUtil.isValidJSONObject(runtimeData)) {
            ConfigHealth.checkRuntimeSaved()
            val fileName = getRuntimeFileName()
            FileManager.writeFile(fileName, runtimeData.toString())
        }
    }

    fun getRuntimeArray(key: String): JsonArray? {
        BaseViewHelper.logConcatenated("ConfigDownloadManager: getRuntimeArray: key - ", key, Logger, "Config:")
        try {
            // A missing key yields null. A present value that is not an array makes jsonArray
            // throw, which is logged and also yields null.
            if (runtimeData.containsKey(key)) {
                return runtimeData[key]?.let { it.jsonArray }
            }
        } catch (e: Exception) {
            Logger.e("Config:", "ConfigDownloadManager: Could not get runtime JSONArray $key", e)
        }
        return null
    }

    fun initialize() {
        Logger.d("Config:", "ConfigDownloadManager: initialize")
        // The load comes first so the cached config is in memory before the first download is even
        // started.
        loadRuntime()
        fetchRuntime()
    }
}
