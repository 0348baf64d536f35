/*
 * Resolves audio ad unit names such as ODSK1 or AURA2 to ad unit ids, using a map filled from a
 * JSON config. loadJsonAdUnits first fills the map from the copy saved in settings under
 * "audio_ads.json", then downloads the config on a background executor with this object as the
 * callback. onSuccess parses the download into the map and saves the raw text for the next start.
 * updateAdUnitMap picks the entry for the platform, then the entry for the experiment variant, and
 * writes keys from its "skip" and "rew" sections. Entries are only added or overwritten, never
 * removed.
 */
package `in`.mellavo.admon.multiMediation.placementController.audioController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.getUtilPlatform
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Manages audio ad units alongwith the ad units that are downloaded
 */
object AudioInfra : DownloadManagerCallback{
    /**
     * Keys are a prefix (ODSK, AUSK, ODRA, AURA) plus a 1-based position in the config array, and
     * values are the ids read from the config.
     */
    private val audioAdUnitMap: MutableMap<String, String> = mutableMapOf()

    /**
     * AUSK1 is returned as is, whatever the map holds. ODSK1 and ODRA1 fall back to
     * GameSpecificUtil ids only while the map is empty. Any other name, or any name the map lacks,
     * yields an empty string.
     */
    fun getAdUnitIdForAdUnitName(adUnitName: String): String {
        if (adUnitName == "AUSK1"){
            return "AUSK1"
        }
        // Once any config has been parsed the fallbacks stop applying, so ODSK1 becomes "" if that
        // config lists no skip "od" entries.
        if (audioAdUnitMap.isEmpty()){
            if (adUnitName == "ODSK1"){
                return GameSpecificUtil.oblatecPlacementIdProd()
            }
            if (adUnitName == "ODRA1"){
                return GameSpecificUtil.oblatecRewardedPlacementId()
            }
            Logger.d("Audio: Caching"," audioInfra: returning empty adUnitId")
            return ""
        }
        return audioAdUnitMap[adUnitName] ?: ""
    }

    fun getAudioJsonUrl(): String {
        return "https://config-host.example/misc_web_server/configs/${MediationUtil.getEnvString()}/admon/" +
                "${GameSpecificUtil.gameConfigString()}/config.json"
    }

    fun loadJsonAdUnits() {
        Logger.d("Audio: Caching"," audioInfra: starter")
        // The saved copy is loaded synchronously first, so lookups work before the download ends;
        // the download later overwrites matching keys.
        loadDownloadedAdUnits()
        ExecutorUtil.launchDefault({
            Logger.d("Audio: Caching"," audioInfra: downloadManager")
            DownloadManager.downloadFile(getAudioJsonUrl(), this@AudioInfra)
        })
    }


    fun loadDownloadedAdUnits(){
        Logger.d("Audio: Caching"," audioInfra: adUnitData")
        val adUnitData = DataBaseHelper.getFromSettings("audio_ads.json")
        if (!adUnitData.isNullOrEmpty()){
            Logger.d("Audio: Caching", "audioInfra: adUnitData =  $adUnitData")
            // Unlike onSuccess, this parse has no catch, so saved text that is not valid JSON
            // throws to the caller; updateAdUnitMap catches only errors raised inside it.
            updateAdUnitMap(Json.parseToJsonElement(adUnitData.toString()))

        }else{
            Logger.d("Audio: Caching", "audioInfra: adUnitData is null")
        }
    }

    /**
     * A failed download is only logged, and the map keeps whatever the saved copy supplied.
     */
    override fun onFailure(error: String?) {
        Logger.d("Audio: Caching", "AudioInfra: failure to download the json error = $error")
    }

    override fun onSuccess(data: String) {
        Logger.d("Audio: Caching", "audioInfra: onSuccess data = $data")
        // An empty body is skipped, so the saved copy is neither overwritten nor replaced with
        // nothing.
        if (data.isEmpty()){
            Logger.d("Audio: Caching", " audioInfra: onSuccess data is empty")
            return
        }
        try {
            updateAdUnitMap(Json.parseToJsonElement(data))
            Logger.d("Audio: Caching", " audioInfra: onSuccess parsed successfully")
            // updateAdUnitMap catches its own errors, so valid JSON with the wrong shape is still
            // saved; only text that parseToJsonElement rejects is not.
            DataBaseHelper.saveToSettings("audio_ads.json", data.toString())
        }catch (e: Exception){
            Logger.d("Audio: Caching", " audioInfra: onSuccess parsing error = ${e.message}")
        }
    }

    /**
     * Expects {"audioAds": [[variants for Android], [variants for other platforms]]}, where each
     * variant object may hold "skip" and "rew" objects with "od" and "au" string arrays.
     */
    fun updateAdUnitMap(data: JsonElement){
        try {
            // Accessing the "audioAds" array
            val audioAds = data.jsonObject["audioAds"]?.jsonArray
            if (audioAds.isNullOrEmpty()){
                Logger.d("Audio: Caching", " audioInfra: updateAdUnitMap audioAds is null or empty")
                return
            }
            var platformIndex = 0
            if (!getUtilPlatform().isAndroid){
                platformIndex = 1
            }
            Logger.d("Audio: Caching", "audioInfra: updateAdUnitMap platformIndex = $platformIndex")
            if (platformIndex < audioAds.size) {
                val platformArray = audioAds[platformIndex].jsonArray
                if (platformArray.isEmpty()) {
                    Logger.d("Audio: Caching", "audioInfra: platform array is empty")
                    return
                }
                Logger.d("Audio: Caching", "audioInfra: updateAdUnitMap platformArray size = ${platformArray.size}")
                // The variant number indexes the platform array, so variant 1 with a one-element
                // array logs an invalid index and leaves the map unchanged.
                val expVariant = AdmonMediation.instance.admonConfig.getExperimentVariant(
                    "admon_audio_psg")
                Logger.d("Audio: Caching", "audioInfra: updateAdUnitMap expVariant = $expVariant")
                if (expVariant < platformArray.size) {
                    val variantObject = platformArray[expVariant].jsonObject
                    if (variantObject.isEmpty()) {
                        Logger.d("Audio: Caching", "audioInfra: no data in current variant")
                        return
                    }
                    Logger.d("Audio: Caching", "audioInfra: updateAdUnitMap variantObject = $variantObject")
                    // Parse the "skip" section
                    variantObject["skip"]?.jsonObject?.let { skip ->
                        skip["od"]?.jsonArray?.forEachIndexed { index, value ->
                            audioAdUnitMap["ODSK${index + 1}"] = value.jsonPrimitive.content
                        }
                        // Positions become key suffixes: "au": ["x","y"] gives AUSK1=x and
                        // AUSK2=y.
                        skip["au"]?.jsonArray?.forEachIndexed { index, value ->
                            audioAdUnitMap["AUSK${index + 1}"] = value.jsonPrimitive.content
                        }
                    }

                    // Parse the "rew" section
                    variantObject["rew"]?.jsonObject?.let { rew ->
                        rew["od"]?.jsonArray?.forEachIndexed { index, value ->
                            audioAdUnitMap["ODRA${index + 1}"] = value.jsonPrimitive.content
                        }
                        // The rewarded section maps "od" to ODRA keys and "au" to AURA keys,
                        // numbered the same way.
                        rew["au"]?.jsonArray?.forEachIndexed { index, value ->
                            audioAdUnitMap["AURA${index + 1}"] = value.jsonPrimitive.content
                        }
                    }

                    // Print the parsed map
                    Logger.d("Audio: Caching", "Audioinfra: Parsed Ad Units: $audioAdUnitMap")
                    Logger.d("Audio: Caching", "Audioinfra: updateAdUnitMap finished")
                } else {
                    Logger.d("Audio: Caching","Invalid variant index: $expVariant, platformArray size: ${platformArray.size}")
                }
            } else {
                Logger.d("Audio: Caching", "audioInfra: platformIndex out of bounds")
            }
        } catch (e: Exception) {
            // Any element of the wrong JSON kind ends up here. Entries written before the throw
            // stay in the map.
            Logger.d("Audio: Caching", "Error parsing JSON: ${e.message}")
        }
    }

}
