/*
 * Keeps three lists of ad network names, for interstitial, rewarded and mid-puzzle placements,
 * taken from a JSON runtime that maps each placement to named sets of network flags. initialize
 * reads a cached copy from a file and derives the lists from it, then requests a fresh copy; a
 * successful download is written to the cache, replaces the in-memory JSON and the lists are
 * derived again. Experiment variants from admonConfig decide which set each placement reads. The
 * lists are public and are cleared and refilled in place, never replaced.
 */
package `in`.mellavo.admon.feature.forceClose

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ForceCloseConfig {
    /**
     * Starts as an empty object, so deriving lists before any data is loaded finds no placement
     * keys.
     */
    private var runtimeData: JsonObject = buildJsonObject {}
    /**
     * Holds keys whose flag is 1 in the chosen "videos" set; it is cleared only when the rewarded
     * variant is non-zero, otherwise earlier contents stay.
     */
    val rvEnabledNetworkFromJson: MutableList<String> = mutableListOf()
    val itEnabledNetworkFromJson: MutableList<String> = mutableListOf()
    val midItEnabledNetworkFromJson: MutableList<String> = mutableListOf()

    /**
     * The result arrives through the callback; a failed download leaves the cached or empty data
     * and the current lists in use.
     */
    private fun fetchRuntime() {
        BaseViewHelper.logConcatenated("ForceCloseConfig: fetchRuntime ", getRuntimeUrlName(), Logger, "Feature:")
        try {
            val dm = DownloadManager
            dm.downloadFile(
                getRuntimeUrlName(),
                object :
                    DownloadManagerCallback {
                    override fun onSuccess(data: String) {
                        try {
                            // Input that is not a JSON object throws here and lands in the inner
                            // catch, so the cache and lists stay unchanged.
                            val configData = Json.parseToJsonElement(data).jsonObject
                            if (!MediationUtil.isValidJSONObject(configData)) {
                                Logger.w(
                                    "Feature:",
                                    "ForceCloseConfig: Downloaded config is invalid"
                                )
                                return
                            }
                            Logger.d(
                                "Feature:",
                                "forceCloseConfig: ForceCloseV1: JSON download successful"
                            )
                            Logger.d(
                                "Feature:",
                                "ForceCloseConfig: fetchRuntime: config is successfully downloaded"
                            )
                            // Saving before assigning and recomputing keeps the cache file equal
                            // to the JSON the lists came from, so the next loadRuntime starts from
                            // the same data.
                            saveRuntime(configData)
                            runtimeData = configData
                            updateValues()
                        } catch (e: Exception) {
                            Logger.e(
                                "Feature:",
                                "ForceCloseConfig: Could not parse runtime of fetchRuntime to JSON",
                                e
                            )
                        }
                    }

                    override fun onFailure(error: String?) {
                        Logger.w(
                            "Feature:",
                            "ForceCloseConfig: Config failed to download. Reason - $error"
                        )
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown directly by the downloadFile call reach here, and they are
            // only logged.
            Logger.e(
                "Feature:",
                "ForceCloseConfig: Config failed to download",
                e
            )
        }
    }

    /**
     * Built from the game id and environment string, like the download URL, so each game and
     * environment pair has its own cache file.
     */
    private val runtimeFileName: String
        get() = BaseViewHelper.getCachedGameId2(AdmonMediation.Companion).toString() + "-" + MediationUtil.getEnvString() + "-" + "force_close_network_names.json"

    private fun getRuntimeUrlName(): String {
        return "https://runtime.example/core_web/runtime/" + BaseViewHelper.getCachedGameId2(AdmonMediation.Companion) + "/" + MediationUtil.getEnvString() + "/" + "force_close_network_names.json"
    }

    private fun loadRuntime() {
        Logger.d("Feature:", "ForceCloseConfig: loadRuntime")
        try {
            val fm = FileManager
            // If the file content fails isValidString, runtimeData keeps its previous value.
            val data = fm.readFile(runtimeFileName)
            Logger.d(
                "Config:",
                "ConfigDownloadManager: loadRuntime: loaded - $data"
            )
            if (MediationUtil.isValidString(data)) {
                // Content that parses but is not an object throws at jsonObject and is caught
                // below.
                runtimeData = Json.parseToJsonElement(data).jsonObject
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "ForceCloseConfig: Could not parse runtime of loadRuntime to JSON",
                e
            )
        }
    }

    private fun saveRuntime(data: JsonObject) {
        Logger.d("Feature:", "ForceCloseConfig: saveRuntime")
        if (MediationUtil.isValidJSONObject(data)) {
            val fm = FileManager
            fm.writeFile(runtimeFileName, data.toString())
        }
    }

    private fun updateValues() {
        try {
            // Variant 1 reads "set_1" and any other non-zero variant reads "set_2"; variant 0
            // skips the placement, leaving its list as it was.
            var freName = "set_2"
            //Checking Interstitial network from config
            val interstitialExperiment: Int = AdmonMediation.instance.admonConfig.getExperimentVariant(
                "admon_inter_force_close")
            if (interstitialExperiment != 0) {
                itEnabledNetworkFromJson.clear()
                if (interstitialExperiment == 1) {
                    freName = "set_1"
                }
                if(runtimeData.containsKey("interstitials")){
                    val itObject = runtimeData["interstitials"]?.jsonObject
                    if (itObject != null && itObject.containsKey(freName)) {
                        val set = itObject[freName]?.jsonObject
                        set?.forEach { prop ->
                            if (prop.value.jsonPrimitive.int == 1) {
                                itEnabledNetworkFromJson.add(prop.key)
                            }
                        }
                    }
                }
            }

            //Checking Rewarded network from config
            val w2eExperiment: Int = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_force_close")
            if (w2eExperiment != 0) {
                rvEnabledNetworkFromJson.clear()
                freName = if (w2eExperiment == 1) {
                    "set_1"
                } else {
                    "set_2"
                }
                if(runtimeData.containsKey("videos")){
                    val rvObject = runtimeData["videos"]?.jsonObject
                    if (rvObject != null && rvObject.containsKey(freName)) {
                        val set = rvObject[freName]?.jsonObject
                        set?.forEach { prop ->
                            if (prop.value.jsonPrimitive.int == 1) {
                                rvEnabledNetworkFromJson.add(prop.key)
                            }
                        }
                    }
                }
            }

            //Checking mid-puzzle interstitial network from config
            if (interstitialExperiment != 0) {
                // Mid-puzzle reuses the interstitial variant but reads the "mid_puzzle_ads"
                // placement.
                midItEnabledNetworkFromJson.clear()
                freName = if (interstitialExperiment == 1) {
                    "set_1"
                } else {
                    "set_2"
                }
                if(runtimeData.containsKey("mid_puzzle_ads")){
                    val itObject = runtimeData["mid_puzzle_ads"]?.jsonObject
                    if (itObject != null && itObject.containsKey(freName)) {
                        val set = itObject[freName]?.jsonObject
                        set?.forEach { prop ->
                            if (prop.value.jsonPrimitive.int == 1) {
                                midItEnabledNetworkFromJson.add(prop.key)
                            }
                        }
                    }
                }
            }

            Logger.d(
                "Feature:",
                "ForceClose: Network names for IT $itEnabledNetworkFromJson"
            )
            Logger.d(
                "Feature:",
                "ForceClose: Network names for RV $rvEnabledNetworkFromJson"
            )
            Logger.d("Feature:", "ForceCloseV1: network configuration loaded")
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "ForceClose: Error while getting the values for IT and RV network names",
                e
            )
        }
    }

    fun initialize() {
        Logger.d("Feature:", "ForceCloseConfig: initialize")
        // Deriving lists right after loading gives callers values from the cache, or none on first
        // run, before the network responds.
        loadRuntime()
        updateValues()
        fetchRuntime()
    }
}
