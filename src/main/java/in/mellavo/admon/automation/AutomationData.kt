/*
 * Keeps a key-value store of automation settings as one JSON object. It is loaded from
 * automation_data.json when the singleton is first created, and the whole file is rewritten after
 * each change. Session, experiment and user-level JSON is split into top-level entries, and each
 * entry is queued through saveToStorage. Under storageLock, saveToStorage builds a replacement
 * object and schedules a background file write. Readers such as getAdUnitConfig, getAdUnitCpm and
 * getDelayTimeForBanner go through getJsonUserData or getPrimitiveUserData, which fall back to an
 * empty object or empty string on any missing or malformed entry. Two in-memory CPM lists are fed
 * by ad-load callbacks and rebuilt from stored text, while handleActions maps text commands to
 * clearing the store or showing ads through AdmonMediation.
 */
package `in`.mellavo.admon.automation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AutomationData {

    @Volatile
    private var cachedAutomationData: JsonObject = loadCachedData()

    // serializes updates of cachedAutomationData
    private val storageLock = Mutex()

    /**
     * These are live lists. onAdLoadedForHistoricalCpm appends to them, while
     * updateHistoricCpmList assigns new list objects, so a list fetched earlier through the
     * getters keeps its old contents after a rebuild.
     */
    private var itAdHistoricCpm : MutableList<Double> = mutableListOf()
    private var rvAdHistoricCpm : MutableList<Double> = mutableListOf()

    fun getItAdTypeHistoricalCpm() = itAdHistoricCpm
    fun getRvAdTypeHistoricalCpm() = rvAdHistoricCpm

    /**
     * Runs on the caller's thread: runBlocking waits for the lock and for the synchronous file
     * write, unlike the queued path in saveToStorage. It returns false if either step throws. The
     * CPM lists are left unchanged.
     */
    private fun clearData(): Boolean {
        return try {
            runBlocking { storageLock.withLock {
                cachedAutomationData = buildJsonObject { }
                FileManager.writeFile("automation_data.json", cachedAutomationData.toString())
            } }
            Logger.d("Automation:","clearing data")
            true
        } catch (exception: Exception) {
            Logger.d("Automation:","error in clearing data $exception")
            false
        }
    }

    /**
     * A blank file, any read or parse failure, or a top-level value that is not an object yields
     * an empty object instead of an exception.
     */
    private fun loadCachedData(): JsonObject {
        return try {
            val fileContent = FileManager.readFile("automation_data.json")
            if (fileContent.isBlank()) buildJsonObject { } else Json.parseToJsonElement(fileContent).jsonObject
        } catch (_: Exception) {
            buildJsonObject { }
        }
    }

    /**
     * The JSON snapshot is taken when the launched block runs, not when this is called, so several
     * quick updates may each write the same latest state over the whole file.
     */
    private fun persistToFile() {
        ExecutorUtil.launchIO {
            try {
                FileManager.writeFile(
                    "automation_data.json",
                    cachedAutomationData.toString()
                )
            } catch (exception: Exception) {
                Logger.e("Automation:","exception while persisting automation data", exception)
            }
        }
    }

    /**
     * The update is queued rather than applied in place, so the caller returns before the cache
     * changes, and a read right after may still see the old value. Because JsonObject is
     * immutable, every existing entry is copied into a new object. The value is always stored as a
     * JSON string, so an object passed as text, e.g. {"id1":"0.5"}, comes back through
     * getJsonUserData's string-parsing path. An empty key leaves the data untouched.
     */
    private fun saveToStorage(key: String, value: String) {
        ExecutorUtil.launchDefault({
        storageLock.withLock {
            try {
                Logger.d("Automation:"," mediation log: automation: change user data for key = $key and value $value")
                if (key.isEmpty()) return@withLock
                Logger.d("Automation:","mediation log: feature: automation: automation data = $cachedAutomationData")
                cachedAutomationData = buildJsonObject {
                    cachedAutomationData.forEach { (k, v) -> put(k, v) }
                    put(key, value)
                }
                Logger.d("Automation:","mediation log: feature: automation: after updating data automation data = $cachedAutomationData")
                persistToFile()
            } catch (exception: Exception) {
                Logger.e("Automation:","exception while update user details status", exception)
            }
        }
    })
    }


    /**
     * Returns ad unit ids for an ad type, read from the stored automationAdUnits object. With
     * caching on, the MULTIPLE_* entry is an object whose values become the list, with JSON null
     * kept as "": {"a":"id1","b":null} gives ["id1",""]. Without caching, one string id is
     * returned when non-empty, except VIDEO_1, which reads the VIDEO array and drops empty ids.
     * RV_BACKFILL is only recognised without caching, and any unmatched type, missing key or
     * non-primitive value ends in an empty list.
     */
    fun getAdUnitConfig(adType: String, isCachingEnabled: Boolean): List<String> {

        val config = getJsonUserData("automationAdUnits")

        if (config.isEmpty()) return emptyList();

        try {
            if (isCachingEnabled) {
                // Several ad units per ad type, stored as JSON object values
                when (adType) {
                    "INTERSTITIAL" -> {
                        val list = config["MULTIPLE_INTERSTITIAL"]?.jsonObject ?: return emptyList()
                        return list.values.map { it.jsonPrimitive.contentOrNull ?: "" }
                    }

                    "VIDEO_1" -> {
                        val list = config["MULTIPLE_REWARDED"]?.jsonObject ?: return emptyList()
                        return list.values.map { it.jsonPrimitive.contentOrNull ?: "" }
                    }

                    "BANNER" -> {
                        val list = config["MULTIPLE_BANNER"]?.jsonObject ?: return emptyList()
                        return list.values.map { it.jsonPrimitive.contentOrNull ?: "" }
                    }

                    "APP_OPEN" -> {
                        val list = config["MULTIPLE_APPOPEN"]?.jsonObject ?: return emptyList()
                        return list.values.map { it.jsonPrimitive.contentOrNull ?: "" }
                    }
                }
            } else {
                // Single JSON values (an array for rewarded video)

                when (adType) {
                    "INTERSTITIAL" -> {
                        val interstitialElement = config["INTERSTITIAL"]
                        val interstitialId = interstitialElement?.jsonPrimitive?.contentOrNull
                        return listOfNotNull(interstitialId?.takeIf { it.isNotEmpty() })
                    }

                    "VIDEO_1" -> {
                        val videoArray = config["VIDEO"]?.jsonArray ?: return emptyList()
                        return videoArray.mapNotNull { it.jsonPrimitive?.contentOrNull?.takeIf { id -> id.isNotEmpty() } }
                    }

                    "BANNER" -> {
                        val bannerElement = config["BANNER"]
                        val bannerId = bannerElement?.jsonPrimitive?.contentOrNull
                        return listOfNotNull(bannerId?.takeIf { it.isNotEmpty() })
                    }

                    "RV_BACKFILL" -> {
                        val bfElement = config["RV_BACKFILL"]
                        val bfId = bfElement?.jsonPrimitive?.contentOrNull
                        return listOfNotNull(bfId?.takeIf { it.isNotEmpty() })
                    }

                    "APP_OPEN" -> {
                        val element = config["APP_OPEN"]
                        val appOpenId = element?.jsonPrimitive?.contentOrNull
                        return listOfNotNull(appOpenId?.takeIf { it.isNotEmpty() })
                    }
                }
            }
        } catch (exception: Exception) {
            Logger.e("Automation:","exception while getting adunit config")
        }

        return emptyList()
    }

    /**
     * Every top-level value must be a JSON primitive, and its content, including the text null for
     * JSON null, is queued under the same key. A non-primitive value throws and the method returns
     * false, but entries queued before it are still saved. A true result means the updates were
     * queued, not written.
     */
    fun saveSessionLevelConfig(data: String): Boolean {
        return try {

            val json = Json.parseToJsonElement(data).jsonObject

            Logger.d("Automation:","loadAfter session_data = $json")

            for(key in json.keys) {
                val value = json[key]?.jsonPrimitive?.content ?: ""
                saveToStorage(key, value)
            }
            true
        } catch (e: Exception) {
            Logger.d("Automation:","loadAfter error = $e")
            false
        }
    }

    /**
     * Stores each key the same way as saveSessionLevelConfig; only the log call on failure
     * differs.
     */
    fun updateRuntimeAndExperimentData(data: String): Boolean {
        return try {
            val json = Json.parseToJsonElement(data).jsonObject

            for(key in json.keys) {
                val value = json[key]?.jsonPrimitive?.content ?: ""
                saveToStorage(key, value)
            }
            true
        } catch (e: Exception) {
            Logger.e("Automation:","exception changeExperimentData", e)
            false
        }
    }

    /**
     * Looks up the unit's adUnitId in the stored adUnitCpm object and returns the CPM as stored
     * text. It returns "" when the id is missing or its value is null or not a primitive.
     */
    fun getAdUnitCpm(adUnit: AdUnit): String {

        try {
            val adUnitCpm = getJsonUserData("adUnitCpm")
            if (adUnitCpm.containsKey(adUnit.adUnitId)) {
                return adUnitCpm[adUnit.adUnitId]?.jsonPrimitive?.contentOrNull ?: ""
            }
        } catch (e: Exception) {
            Logger.e("Automation:","exception getAdUnitCpm",e);
        }

        return ""
    }

    /**
     * Keyed by the unit name rather than its id. The empty-map check sits outside the try because
     * getJsonUserData already catches its own failures.
     */
    fun getPostBidAdUnitCpm(adUnitName: String): String {
        var data = getJsonUserData("postBidAdUnitCpm")

        if (data.isEmpty()) {
            return ""
        }

        try {
            if (data.containsKey(adUnitName)) {
                return data[adUnitName]?.jsonPrimitive?.contentOrNull ?: ""
            }
        } catch (exception: Exception) {
            Logger.e("Automation:","exception while getting post bid data $exception")
        }

        return ""
    }

    /**
     * Reads a per-unit number from LoadAfter by adUnit.name. The stored text must parse as an Int,
     * so "1500" gives 1500, while "1.5", "" or a missing entry give 0.
     */
    fun getDelayTimeForBanner(adUnit: AdUnit): Int {
        try {
            val loadAfter = getJsonUserData("LoadAfter")

            if (loadAfter.isEmpty()) {
                return 0
            }

            if(loadAfter.containsKey(adUnit.name)) {
                return (loadAfter[adUnit.name]?.jsonPrimitive?.contentOrNull?.toIntOrNull()) ?: 0;
            }

        } catch (e: Exception) {
            Logger.e("Automation:","exception getDelayTimeForBanner",e)
        }

        return 0
    }

    /**
     * Does the same id-keyed lookup as getAdUnitCpm but in adUnitNetwork; the log line performs
     * the lookup once more before the containsKey check.
     */
    fun getNetworkName(adUnit: AdUnit): String {
        try {
            val adUnitNetwork = getJsonUserData("adUnitNetwork")

            if (adUnitNetwork.isEmpty()) {
                return ""
            }

            Logger.d(
                "Automation:","setting network name for " +
                        "adUnit id = ${adUnit.adUnitId} " +
                        "network name = ${adUnitNetwork[adUnit.adUnitId]?.jsonPrimitive?.contentOrNull}"
            )

            if (adUnitNetwork.containsKey(adUnit.adUnitId)) {
                return adUnitNetwork[adUnit.adUnitId]?.jsonPrimitive?.contentOrNull ?: ""
            }
        } catch (e: Exception) {
            Logger.e("Automation:","exception getNetworkName", e)
        }

        return ""
    }

    /**
     * Returns true and marks the unit loaded only when isAutomationLoad() is false; an
     * automation-loaded unit is marked not loaded and gets false.
     */
    fun getShouldDelayBanner(adUnit: AdUnit): Boolean {
        if (!adUnit.isAutomationLoad()) {
            adUnit.setLoaded(true)
            return true;
        }

        adUnit.setLoaded(false)

        return false
    }

    /**
     * All double quotes are removed before trimming, so "\"showIT\" " still matches showIT. The
     * result is whatever the chosen branch returns, so each show call must yield a Boolean.
     * Unknown actions give false, and a null decision maker fails at !! and is caught as false.
     */
    fun handleActions(action: String): Boolean {
        return try {


            val trimmedAction = action.replace("\"", "").trim();

            Logger.d("Automation:","httpServer: got a action = $trimmedAction")

            when (trimmedAction) {
                "clearData" -> clearData()
                "showBN" -> {
                    // With multi-mediation, any available ad is shown for the game banner
                    // placement; otherwise the single-mediation decision maker shows the banner
                    // directly.
                    if (AdmonMediation.getInstance().mediation.getIsMultiMediationEnabled()) {
                        AdmonMediation.getInstance().mediation.multiMediationDecisionMaker!!
                            .showAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_BANNER)
                    } else {
                        AdmonMediation.getInstance()
                            .mediation.singleMediationDecisionMaker!!.showBanner()
                    }
                }

                "showIT" -> {
                    Logger.d("Automation:","actually calling to show IT")
                    AdmonMediation.getInstance().mediation.showInterstitial()
                }

                "showRV" -> AdmonMediation.getInstance().mediation.showRewardedVideo()
                else -> false
            }
        } catch (e: Exception) {
            Logger.d("Automation:","error while handling action = $action error = $e")
            false
        }
    }

    /**
     * A mediationAdType of 1 appends to itAdHistoricCpm and 3 appends to rvAdHistoricCpm; other
     * types are ignored.
     */
    fun onAdLoadedForHistoricalCpm(adUnit: AdUnit, cpm: Double) {
        when(adUnit.mediationAdType) {
            1 -> {
                itAdHistoricCpm.add(cpm)
            }

            3 -> {
                rvAdHistoricCpm.add(cpm)
            }
        }
    }

    /**
     * Only a non-empty JSON object is stored, as its serialized text, and a missing key or {}
     * leaves the current entry. A primitive value makes jsonObject throw, which stops the
     * remaining fields in updateUserLevelData.
     */
    private fun updateJsonObjectField(json: JsonObject, key: String) {

        if (!json.containsKey(key)) return

        val value = json[key]?.jsonObject

        if (value != null) {
            if (!value.isEmpty()) {
                saveToStorage(key, value.toString())
                Logger.d("Automation:","Updating $key to $value")
            }
        }
    }

    /**
     * Skips missing keys, JSON null and "", so this path cannot clear a stored value. An object or
     * array value throws out to updateUserLevelData.
     */
    private fun updateStringField(json: JsonObject, key: String) {

        if (!json.containsKey(key)) return

        val value = json[key]?.jsonPrimitive?.contentOrNull ?: ""

        if (value.isNotEmpty()) {
            saveToStorage(key, value)
            Logger.d("Automation:","Updating $key to $value")
        }
    }

    /**
     * Always returns a JsonObject. A stored object is returned as is and a string primitive is
     * parsed as JSON. Numbers, booleans, null, arrays, and unparsable or non-object strings all
     * become {}. With an empty key or empty cache the lookup is skipped.
     */
    fun getJsonUserData(key: String): JsonObject {
        try {
            Logger.d("Automation:","getting user data for key = $key")
            if (cachedAutomationData.isNotEmpty() && key.isNotEmpty()) {
                Logger.d("Automation:","before automation data")
                Logger.d("Automation:","automation data = $cachedAutomationData")

                if (cachedAutomationData.containsKey(key)) {
                    when (val element = cachedAutomationData[key]) {
                        is JsonObject -> return element
                        is JsonPrimitive -> {
                            if (element.isString) {
                                Logger.d("Automation:","returning data = ${Json.parseToJsonElement(element.content).jsonObject}")
                                return Json.parseToJsonElement(element.content).jsonObject
                            }
                            return buildJsonObject { }
                        }
                        else -> return buildJsonObject { }
                    }
                }
            }
            return buildJsonObject { }
        } catch (exception: Exception) {
            Logger.e("Automation:","exception while getting user data", exception)
            return buildJsonObject { }
        }
    }

    /**
     * Returns the text of a stored primitive. Objects and arrays make jsonPrimitive throw and are
     * caught as "", and JSON null also gives "".
     */
    fun getPrimitiveUserData(key: String): String {
        try {
            Logger.d("Automation:","getting primitive user data for key = $key")
            if (cachedAutomationData.isNotEmpty() && key.isNotEmpty()) {

                if (cachedAutomationData.containsKey(key)) {
                    return cachedAutomationData[key]?.jsonPrimitive?.contentOrNull ?: ""
                }
            }
            return ""
        } catch (exception: Exception) {
            Logger.e("Automation:","exception while getting user data", exception)
            return ""
        }
    }

    /**
     * Fields are queued in this order, each as its own saveToStorage call. An exception from one
     * field stops the fields after it, while earlier ones stay queued. historicalData is handed to
     * a background task, so true can return before that task runs.
     */
    fun updateUserLevelData(userData: String): Boolean{
        return try{
            Logger.d("Automation:","userLevelData json = $userData")

            val json = Json.parseToJsonElement(userData).jsonObject

            updateStringField(json,"countryCode");
            updateStringField(json,"calendarDayOfUser");

            updateStringField(json,"isPayer");
            updateStringField(json,"DauInLast14Days");
            updateStringField(json,"AvailableDeviceRAM")
            updateStringField(json,"Avg_w2e_dau_days")
            updateStringField(json,"BuildNum")
            updateStringField(json,"currentCrashPhase")
            updateStringField(json,"userEmail")
            updateStringField(json,"ShowBanner")
            updateJsonObjectField(json, "automationAdUnits")
            updateJsonObjectField(json, "postBidAdUnitCpm")
            updateJsonObjectField(json, "adUnitNetwork")
            updateJsonObjectField(json, "adUnitCpm")
            updateHistoricalDataField(json)
            true

        }catch (e: Exception){
            Logger.e("Automation:","got exception while updating user level data", e)
            false
        }
    }

    /**
     * Runs in the background and needs a non-empty historicalData object before clearing the
     * historical client; the client is then cleared whichever keys are present.
     */
    private fun updateHistoricalDataField(json: JsonObject) {
        ExecutorUtil.launchDefault({
        if(!json.containsKey("historicalData")) {
            return@launchDefault
        }

        val historicalData = json["historicalData"]?.jsonObject

        if(historicalData == null || historicalData.isEmpty()) {
            return@launchDefault
        }

        val historicalClient = PrebidUtils.historicalClient(AdmonMediation.Companion)

        historicalClient.clearHistoricalData()

        if(historicalData.containsKey("Historical_IT")) {
        }

        if(historicalData.containsKey("Historical_RV")) {
        }

        if(historicalData.containsKey("Historical_BN")) {
        }

        // The CPM lists are rebuilt from the Historical_IT and Historical_RV entries already in
        // the stored data, not from the historicalData object passed in.
        updateHistoricCpmList()
            Logger.d("Automation:","Updating historical CPM list historical data = $historicalData")
        })
    }

    /**
     * Strips brackets and whitespace, splits on commas and drops anything that is not a Double:
     * "[1.2, 0.8, x]" becomes [1.2, 0.8]. An empty or missing entry leaves that list as it was,
     * and each rebuild assigns a new list object.
     */
    private fun updateHistoricCpmList() {
        val historicalCpmIt = getPrimitiveUserData("Historical_IT");
        val historicalCpmRv = getPrimitiveUserData("Historical_RV");

        if(historicalCpmIt.isNotEmpty()) {
            itAdHistoricCpm = historicalCpmIt.replace(Regex("[\\[\\]\\s]"), "")
                .split(",")
                .mapNotNull { it.toDoubleOrNull() }
                .toMutableList()
        }

        if(historicalCpmRv.isNotEmpty()) {
            rvAdHistoricCpm = historicalCpmRv.replace(Regex("[\\[\\]\\s]"), "")
                .split(",")
                .mapNotNull { it.toDoubleOrNull() }
                .toMutableList()
        }
    }


    /**
     * lazy builds one instance on first access, which is when the file is read; Java callers reach
     * getInstance under the name instanceOf.
     */
    companion object {
        val instance:AutomationData  by lazy { AutomationData() }
        @JvmName("instanceOf") fun getInstance(): AutomationData = instance
    }
}
