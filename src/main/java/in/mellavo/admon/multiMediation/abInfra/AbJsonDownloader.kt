/*
 * Downloads a runtime JSON config, keeps only the current platform's subtree in a local file, and
 * later turns that file into a map of ad unit ids and floor lists per ad unit key. The companion's
 * downloadAndSaveAdUnitJson fetches in a background coroutine and saves under fileReadWriteLock.
 * getAdUnits reads the file under the same lock and walks the "bn", "it", "rv" and "ao" arrays,
 * using each type's A/B variant and the app build number. The results go into the shared
 * finalAdUnits map. getAdUnits returns null until a save has produced a non-empty, parseable file.
 */
package `in`.mellavo.admon.multiMediation.abInfra

import io.ktor.http.HttpMethod
import kotlinx.coroutines.sync.Mutex
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.health.ConfigHealth
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText

class AbJsonDownloader {

    companion object {

        /**
         * Shared by every instance, keyed by the inner ad unit key rather than the placement, so
         * equal keys across ad types or calls overwrite each other; getAdUnits hands back this
         * same mutable map.
         */
        private var finalAdUnits = mutableMapOf<String, AdUnitPlacementData>()

        //file read write lock
        private val fileReadWriteLock = Mutex()

        /**
         * Makes a fresh HttpClient for each call, issues a GET and returns the body text, or null
         * after reporting the failure to ConfigHealth.
         */
        internal suspend fun downloadString(url:String):String? {
            val client = HttpClient()
            return try {
                val requestBuilder = HttpRequestBuilder()
                requestBuilder.url(url)
                requestBuilder.method = HttpMethod.Get // Explicitly setting the method to GET
                val response = HttpStatement(requestBuilder, client).execute()
                // Any status outside 2xx, such as 304 or 404, is treated as a failure and gives
                // null rather than a body.
                if (response.status.value !in 200..299) {
                    ConfigHealth.checkRuntimeDownloadFailed(response.status.toString())
                    println("HTTP Error: ${response.status}")
                    null
                } else {
                    response.bodyAsText()
                }
            } catch (e: Exception) {
                ConfigHealth.checkRuntimeDownloadFailed(e.message)
                println("Download failed: ${e.message}")
                null
            } finally {
                // Runs on success, HTTP error and exception alike, so no client outlives the call.
                client.close()
            }
        }


        /**
         * Returns at once; the download, parse and save happen in the launched coroutine, and
         * failures there are only logged and reported to ConfigHealth.
         */
        fun downloadAndSaveAdUnitJson() {
            try {
                Logger.d("MultiMediation:", "parsing json: Downloading json")
                val gameId = AdmonMediation.instance.admonConfig.gameId()
                val buildType = MediationUtil.getEnvString()
                // Fills the gameId and environment string into the path template, so each game and
                // build type reads its own runtime.json.
                val runtimeUrl = "https://config.example/ps_core_web/runtime/<gid>/<buildType>/runtime.json"
                    .replace("<gid>", "$gameId")
                    .replace("<buildType>", buildType)

                // Get the appropriate key based on platform
                val jsonKey = when {
                    MediationUtil.isAndroid() -> "psg"
                    MediationUtil.isIOS() -> "psg_ios"
                    else -> {
                        // Any platform that is neither Android nor iOS reads the Android "psg"
                        // subtree.
                        Logger.e("MultiMediation:","could not get jsonKey for AB Infra, defaulting to android")
                        "psg"
                    }
                }

                // Recorded before launching, so an attempt is counted even if the coroutine never
                // reports download, save or failure.
                ConfigHealth.checkRuntimeDownloadAttempt()
                ExecutorUtil.launchDefault({
                    try {
                        // A null body was already reported inside downloadString, so this just
                        // ends the coroutine.
                        val data = downloadString(runtimeUrl) ?: return@launchDefault
                        // A top-level value that is not a JSON object makes jsonObject throw,
                        // which lands in the catch below.
                        val mainJson = Json.decodeFromString(JsonElement.serializer(), data).jsonObject
                        // A missing platform key ends the work quietly and leaves any previously
                        // saved file as it was.
                        val adUnitJsonObject = mainJson[jsonKey] ?: return@launchDefault
                        //log what just downloaded
                        Logger.d("MultiMediation:", "parsing json: value downloaded: $adUnitJsonObject.")
                        // Only the platform subtree is stored, so loadAdUnitDataFromFile later
                        // sees the "bn", "it", "rv" and "ao" keys at the top level.
                        val serializedJson = Json.encodeToString(JsonElement.serializer(), adUnitJsonObject)

                        ConfigHealth.checkRuntimeDownloaded()
                        // Held across the write so loadAdUnitDataFromFile cannot read the file
                        // while this save is in progress; the finally releases it even if saving
                        // throws.
                        fileReadWriteLock.lock(null)
                        try {
                            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", serializedJson)
                            ConfigHealth.checkRuntimeSaved()
                        } finally {
                            fileReadWriteLock.unlock(null)
                        }
                    }catch (e: Exception){
                        ConfigHealth.checkRuntimeDownloadFailed(e.message)
                        Logger.w("MultiMediation:", "exception in adJsonDownloader $e")
                    }
                })
            }catch (e: Exception){
                // Catches synchronous failures before the launch, such as reading the config or
                // starting the coroutine.
                ConfigHealth.checkRuntimeDownloadFailed(e.message)
                Logger.w("MultiMediation:", "exception in adJsonDownloader $e")
            }
        }
    }

    // Picks the variant's ad units if its min build applies, else the default "d" block, else the base "bd" block
    private fun getAdUnitDataBasedOnMinBuild(
        adTypeAdUnits: JsonArray,
        buildNo:Int,
        userVariant: Int): MutableMap<String, JsonElement>? {
        //get version ver and value from userVariant

        val userVarianceMinBuildNo = try {
            // Reads the variant element's "ver" as an integer; a missing, non-numeric or
            // non-object entry gives null.
            adTypeAdUnits.getOrNull(userVariant)?.jsonObject?.get("ver")
                ?.jsonPrimitive?.content?.toIntOrNull()
        } catch (e: Exception) {
            null
        }

        // The variant's own block is used only for a non-zero variant whose "ver" is 0 or at most
        // the build; e.g. build 120 with ver "130" falls through to the standard checks.
        val jsonObjectNullable= if (userVariant!=0 && userVarianceMinBuildNo!=null && (userVarianceMinBuildNo==0 || userVarianceMinBuildNo<=buildNo)){
            // Variant-specific version is applicable
            adTypeAdUnits.getOrNull(userVariant)?.jsonObject
        }
        else{
            // No applicable version for this variant, fall back to standard
            val standardBuildNo = try {
                adTypeAdUnits.getOrNull(0)?.jsonObject?.get("d")
                    ?.jsonObject?.get("ver")
                    ?.jsonPrimitive?.content?.toIntOrNull()
            } catch (e: Exception) {
                null
            }

            // Element 0's "d" block wins when its "ver" is 0 or at most the build; e.g. ver "100"
            // with build 120 picks "d", while ver "150" drops to "bd".
            if (standardBuildNo != null && (standardBuildNo == 0 || standardBuildNo <= buildNo)) {
                // Standard version exists and is applicable
                // Try to get from "d"
                adTypeAdUnits.getOrNull(0)?.jsonObject?.get("d")?.jsonObject
            } else {
                // Standard version missing or not applicable, use base ("bd")
                adTypeAdUnits.getOrNull(0)?.jsonObject?.get("bd")?.jsonObject
            }
        }

        // Copies the chosen block and drops "ver" so only placement entries remain for the caller
        // to iterate.
        return jsonObjectNullable?.toMutableMap()?.apply {
            remove("ver")
        }
    }

    /**
     * Returns null for a missing, empty or unparseable file, holding the same lock the saver uses.
     */
    private suspend fun loadAdUnitDataFromFile(): JsonObject? {
        var deserializedJsonObject:JsonObject? = null
        fileReadWriteLock.lock(null)
        try {
            val valueLoadedFromFile =
                DataBaseHelper.getFromFile("AD_UNIT_JSON_STORE.json")
            Logger.d("MultiMediation:", "abInfra: file loaded value is: $valueLoadedFromFile")
            if (!valueLoadedFromFile.isNullOrEmpty()) {
                try {
                    // Reported before decoding, so it is counted even when decoding then fails.
                    ConfigHealth.checkRuntimeLoaded()
                    deserializedJsonObject=Json.decodeFromString(JsonObject.serializer(), valueLoadedFromFile)
                }
                catch (e: Exception){
                    Logger.e("MultiMediation:", "exception in adJsonDownloader", e)
                }
            }
        } finally {
            fileReadWriteLock.unlock(null)
        }
        return deserializedJsonObject
    }

    /**
     * Each ad type adds its entries to finalAdUnits in turn, so a later type overwrites an earlier
     * one on equal keys.
     */
    suspend fun getAdUnits(buildNo:String):Map<String, AdUnitPlacementData>?{
        val adUnitJson = loadAdUnitDataFromFile() ?: return null
        getAdUnitDataForAdType(adUnitJson["bn"]?.jsonArray, buildNo, AbInfra.instance.bannerVariant)
        getAdUnitDataForAdType(adUnitJson["it"]?.jsonArray, buildNo, AbInfra.instance.interstitialVariant)
        getAdUnitDataForAdType(adUnitJson["rv"]?.jsonArray, buildNo, AbInfra.instance.rewardedVariant)
        getAdUnitDataForAdType(adUnitJson["ao"]?.jsonArray, buildNo, AbInfra.instance.appOpenVariant)
        Logger.d("MultiMediation:","abInfra: final parsed adUnits are: $finalAdUnits")
        // Returned even when no entries were added.
        return finalAdUnits
    }

    /**
     * Resolves one ad type's array into finalAdUnits: a variant index past the array end falls
     * back to 0, a non-numeric build string skips the type, and errors are logged rather than
     * thrown.
     */
    @Suppress("NAME_SHADOWING")
    private fun getAdUnitDataForAdType(adTypeAdUnits: JsonArray?, buildNo: String, variant: Int) {
        try {
            if (adTypeAdUnits==null||adTypeAdUnits.isEmpty()){
                return
            }
            var variant=variant
            if (adTypeAdUnits.size<=variant){
                variant=0
            }
            val buildVersion= buildNo.toIntOrNull()?:return
            val adUnitsReq = getAdUnitDataBasedOnMinBuild(adTypeAdUnits, buildVersion, variant)
            // A placement value that is not an object throws here and is caught by the outer
            // catch, ending this ad type.
            adUnitsReq?.forEach { (adUnitPlacement, adUnitData) ->
                val adUnitJsonObject = adUnitData.jsonObject
                if (adUnitJsonObject != null) {
                    try {
                        // Each inner key becomes its own finalAdUnits entry; one bad inner value
                        // throws and skips the rest of this placement only.
                        adUnitJsonObject.forEach { key, _ ->
                            val adDataJsonObject = adUnitJsonObject[key]?.jsonObject
                            if (adDataJsonObject != null) {
                                // A missing "d" gives an empty ad unit id rather than skipping the
                                // entry.
                                val adUnitId= adDataJsonObject["d"]?.jsonPrimitive?.content ?: ""
                                val keyValuePairs = mutableMapOf<Double, String>()
                                val keyValueList = adDataJsonObject["fl"]?.jsonArray
                                // Each "fl" string like "hi:2.5" becomes 2.5 mapped to "hi";
                                // strings without exactly one colon are ignored, and a repeated
                                // number keeps the last name.
                                keyValueList?.forEach { keyValueString ->
                                    val keyValueArray= keyValueString.jsonPrimitive.content.split(":")
                                    if(keyValueArray.size==2){
                                        try {
                                            // A non-numeric right side is logged and skipped
                                            // without dropping the other floors.
                                            keyValuePairs[keyValueArray[1].trim().toDouble()]=(keyValueArray[0].trim())
                                        }catch (e:java.lang.NumberFormatException){
                                            Logger.e("MultiMediation:", "exception in adJsonDownloader", e)
                                        }
                                    }
                                }
                                // Replaces any earlier entry for this key, including ones from
                                // previous getAdUnits calls.
                                finalAdUnits[key] = AdUnitPlacementData(adUnitId,keyValuePairs)
                            }
                        }
                    }catch (e: Exception){
                        Logger.e("MultiMediation:", "exception in adJsonDownloader", e)
                    }
                }
            }
        }catch (e: Exception) {
            Logger.e("MultiMediation:", "exception in adJsonDownloader", e) // Important to catch and log exceptions!
        }
    }
}
