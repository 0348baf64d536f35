package `in`.mellavo.admon.util

import android.content.pm.PackageManager
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Utility functions for mediation operations
 */
object MediationUtil {

    fun formatStringDouble(value: Double, format: String): String {
        return AdmonMediation.getInstance().utilPlatform.formatStringDouble(value, format)
    }

    /**
     * Check if string is valid (not null, not empty, not "null")
     */
    fun isValidString(value: String?): Boolean {
        // The literal text "null" is rejected along with null and "".
        return !value.isNullOrEmpty() && value != "null"
    }

    fun parseBucketThresholdsAsInt(thresholdString: String): List<Int> {
        val cleanString = thresholdString.trim()
        if (!isValidString(cleanString)) {
            return emptyList()
        }

        return try {
            // "10_20_30" gives [10, 20, 30]. One unparseable piece, including the empty piece in
            // "10__20", makes the whole result empty rather than partial.
            cleanString.split("_")
                .map { bucketValue -> bucketValue.trim().toInt() }
        } catch (e: Exception) {
            Logger.e("Feature:", "MediationUtil: Error parsing int bucket thresholds: $thresholdString", e)
            emptyList()
        }
    }

    /**
     * Parse bucket thresholds as Double values from underscore-separated string
     */
    fun parseBucketThresholdsAsDouble(thresholdString: String): List<Double> {
        val cleanString = thresholdString.trim()
        // "-1" means no thresholds here. The Int variant has no such case and parses "-1" to [-1].
        if (!isValidString(cleanString) || cleanString == "-1") {
            return emptyList()
        }

        return try {
            cleanString.split("_")
                .map { bucketValue -> bucketValue.trim().toDouble() }
        } catch (e: Exception) {
            Logger.e("Feature:", "MediationUtil: Error parsing double bucket thresholds: $thresholdString", e)
            emptyList()
        }
    }

    /**
     * Check if JSON object is valid (not null, not empty)
     */
    fun isValidJSONObject(json: JsonObject?): Boolean = !json.isNullOrEmpty()

    /**
     * Check if JSON array is valid (not null, not empty)
     */
    fun isValidJSONArray(array: JsonArray?): Boolean = !array.isNullOrEmpty()

    /**
     * Check if list is valid (not null, not empty)
     */
    fun <B> isValidList(list: List<B>?): Boolean = !list.isNullOrEmpty()

    /**
     * Check if map is valid (not null, not empty)
     */
    fun <A, B> isValidMap(map: Map<A, B>?): Boolean = !map.isNullOrEmpty()

    /**
     * Check if configuration is valid
     */
    fun isValidConfig(json: JsonObject?): Boolean {
        // Only the presence of both keys is checked, not their values.
        return json != null && json.containsKey("version") && json.containsKey("publicationDate")
    }

    /**
     * Get current timestamp in seconds
     */
    fun getCurrentTimestamp(): Long {
        return AdmonMediation.getInstance().utilPlatform.timestampNativeMs / 1000
    }

    /**
     * Get current timestamp in milliseconds
     */
    fun getCurrentTimestampMs(): Long {
        return AdmonMediation.getInstance().utilPlatform.timestampNativeMs
    }

    /**
     * Get current timestamp in seconds with device local timezone offset
     */
    fun getCurrentLocalTimestamp(): Long {
        // Adding the offset gives local wall-clock time counted as seconds, not a UTC instant. The
        // clock is read separately for the log and for the return value.
        Logger.d("Util:", "getCurrentLocalTimestamp: ${(AdmonMediation.getInstance().utilPlatform.timestampNativeMs/1000) + getTimezoneOffset()}")
        return (AdmonMediation.getInstance().utilPlatform.timestampNativeMs/1000) + getTimezoneOffset()
    }

    /**
     * Get current hour (0-23)
     */
    fun getCurrentHour(): Int {
        val timeZone = TimeZone.currentSystemDefault()
        // Uses the system default time zone through kotlinx-datetime, not the platform offset used
        // by the other local-time helpers.
        return Clock.System.now().toLocalDateTime(timeZone).hour

    }

    /**
     * Get local timezone offset in seconds
     */
    fun getTimezoneOffset(): Int {
        // The offset is in milliseconds, and dividing gives seconds: 19,800,000 becomes 19800.
        return AdmonMediation.getInstance().utilPlatform.localTimeOffset.toInt() / 1000
    }

    /**
     * Get midnight timestamp (start of day) in UTC
     * @return timestamp in seconds since epoch representing midnight UTC of current day
     */
    fun getMidnightTimestamp(): Long {
        // Integer division drops the seconds into the day, so 867600 / 86400 * 86400 = 864000.
        return getCurrentTimestamp() / 86400 * 86400
    }

    /**
     * Get midnight timestamp for a specific timestamp in UTC
     * @param timestamp The timestamp in seconds
     * @return timestamp in seconds since epoch representing midnight UTC of the given day
     */
    fun getMidnightTimestamp(timestamp: Long): Long {
        return timestamp / 86400 * 86400
    }

    /**
     * Get midnight timestamp at local timezone
     * @return timestamp in seconds since epoch representing midnight local time of current day
     */
    fun getLocalMidnightTimestamp(): Long {
        val currentTimestamp = getCurrentTimestamp()
        // getLocalTimeOffset is divided by 1000, so it is read as milliseconds to match the
        // seconds from getCurrentTimestamp.
        val localTimezoneOffsetInSeconds = AdmonMediation.getInstance().utilPlatform.localTimeOffset / 1000
        // Shifts into local wall-clock seconds, truncates to the day, then shifts back, so the
        // result is a real UTC instant. With an offset of 19800: 867600 + 19800 = 887400,
        // truncated to 864000, minus 19800 gives 844200.
        return (currentTimestamp + localTimezoneOffsetInSeconds) / 86400 * 86400 - localTimezoneOffsetInSeconds
    }

    /**
     * Get midnight timestamp at local timezone for a specific timestamp
     * @param timestamp The timestamp in seconds
     * @return timestamp in seconds since epoch representing midnight local time of the given day
     */
    fun getLocalMidnightTimestamp(timestamp: Long): Long {
        val localTimezoneOffsetInSeconds = AdmonMediation.getInstance().utilPlatform.localTimeOffset / 1000
        return (timestamp + localTimezoneOffsetInSeconds) / 86400 * 86400 - localTimezoneOffsetInSeconds
    }

    /**
     * Shifts a UTC timestamp by the local timezone offset and truncates it to the start of that day
     * @param timestamp UTC timestamp in seconds
     * @return Start of the shifted day in seconds, or -1 for a non-positive timestamp
     */
    fun getLocalMidnightTimestampUsingUtc(timestamp: Long): Long {
        // Zero and negative inputs return -1 before any arithmetic.
        if (timestamp <= 0) return -1L
        val localMillis = timestamp + (AdmonMediation.getInstance().utilPlatform.localTimeOffset / 1000)
        // Unlike getLocalMidnightTimestamp, the offset is not subtracted back, so the result stays
        // on the shifted scale. localMillis holds seconds here, because both terms are seconds.
        // For example, 867600 with an offset of 19800 gives 864000.
        return (localMillis / 86400L) * 86400L
    }

    /**
     * Converts a value to its JsonElement form
     */
    private fun toJsonElement(value: Any?): JsonElement {
        // Lists and maps are converted recursively, and map keys go through toString, so a null
        // key becomes "null". Any other type throws IllegalStateException.
        return when (value) {
            null -> JsonNull
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is JsonObject -> value
            is JsonArray -> value
            is List<*> -> JsonArray(value.map { toJsonElement(it) })
            is Map<*, *> -> buildJsonObject {
                value.forEach { (k, v) ->
                    put(k.toString(), toJsonElement(v))
                }
            }
            else -> error("Unsupported type: ${value::class.simpleName}")
        }
    }

    /**
     * Generic List to JsonArray converter
     */
    @JvmName("toJsonArrayOf") fun <T> toJsonArray(list: List<T>): JsonArray = list.toJsonArray()

    fun <T> List<T>.toJsonArray(): JsonArray = buildJsonArray {
        // Unlike toJsonElement, unknown element types do not throw. They are stored as their
        // toString text, and so are nested lists and maps.
        this@toJsonArray.forEach { element ->
            when (element) {
                is Number -> add(JsonPrimitive(element))
                is String -> add(JsonPrimitive(element))
                is Boolean -> add(JsonPrimitive(element))
                is JsonElement -> add(element)
                null -> add(JsonNull)
                else -> add(JsonPrimitive(element.toString()))
            }
        }
    }

    /**
     * Generic List<Pair> to JsonArray converter
     */
    fun <A, B> List<Pair<A, B>>.toJsonArrayPair(): JsonArray = buildJsonArray {
        // Each pair becomes a two-element array [a, b], the shape toListPair expects.
        this@toJsonArrayPair.forEach { (a, b) ->
            add(buildJsonArray {
                add(toJsonElement(a))
                add(toJsonElement(b))
            })
        }
    }

    /**
     * Generic Map<_, Pair<_, _>> to JsonObject converter
     */
    fun <A, B, C> Map<A, Pair<B, C>>.toJsonObject(): JsonObject = buildJsonObject {
        // Each value is written as {"first": ..., "second": ...}, the shape toMapPair reads back.
        // Keys go through toString, so keys with equal strings collapse to the last one written.
        this@toJsonObject.forEach { (key, value) ->
            val stringKey = key.toString() // convert key to string

            // Build JSON object with keys "first" and "second" for each pair
            val pairJson = buildJsonObject {
                put("first", toJsonElement(value.first))
                put("second", toJsonElement(value.second))
            }

            put(stringKey, pairJson)
        }
    }

    /**
     * Generic JSONArray to List converter
     */
    @Throws(IllegalArgumentException::class)
    inline fun <reified T : Any> JsonArray.toList(): List<T> {
        // Primitive content is parsed, so the string "1.5" yields 1.5 for Double. A JSON null, a
        // failed parse or a wrong container type throws IllegalStateException from error().
        // Reading a non-primitive as a scalar throws IllegalArgumentException from jsonPrimitive.
        // intOrNull gives null for 1.5 or for a value beyond Int range, so those throw too.
        return this.map { jsonElement ->
            val value: T? = when (T::class) {
                Double::class -> jsonElement.jsonPrimitive.doubleOrNull as T?
                Int::class -> jsonElement.jsonPrimitive.intOrNull as T?
                Long::class -> jsonElement.jsonPrimitive.longOrNull as T?
                Float::class -> jsonElement.jsonPrimitive.floatOrNull as T?
                Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as T?
                String::class -> jsonElement.jsonPrimitive.contentOrNull as T?
                JsonObject::class -> jsonElement as? T
                JsonArray::class -> jsonElement as? T
                else -> error("Unsupported type: ${T::class.simpleName}")
            }
            value ?: error("Null value found for type: ${T::class.simpleName}")
        }.toMutableList()
    }

    /**
     * Generic JSONArray to List<Pair<A,B>> converter
     *
     * Generic function to convert a `JsonArray` into a `List<Pair<A, B>>`.
     *
     * @param firstMap A function to convert the first element of each pair.
     * @param secondMap A function to convert the second element of each pair.
     *
     * JsonArray: [[null, 0], [30f, 1],...]
     */
    @Throws(IllegalArgumentException::class)
    inline fun <A, reified B> JsonArray.toListPair(
        firstMap: (JsonElement) -> A,
        secondMap: (JsonElement) -> B,
    ): List<Pair<A, B>> {
        return this.map { item ->
            val pair = item as? JsonArray ?: error("Expected JsonArray for pair element")
            // Every item must be an array of exactly two elements. The mappers receive JsonNull as
            // it is, as in the [null, 0] example, so they must handle it.
            if (pair.size != 2) error("Expected pair array to have exactly 2 elements")

            val first = firstMap(pair[0])
            val second = secondMap(pair[1])
            first to second
        }.toMutableList()
    }

    /**
     * Generic JsonObject to Map converter
     */
    @Throws(IllegalArgumentException::class)
    inline fun <A, reified B> JsonObject.toMap(keyMap: (String) -> A): MutableMap<A, B> {
        // Values are converted before keys are mapped. If keyMap sends two keys to the same
        // result, the later entry overwrites the earlier one.
        return this.mapValues { (_, jsonElement) ->
            val value: B? = when (B::class) {
                Double::class -> jsonElement.jsonPrimitive.doubleOrNull as B?
                Int::class -> jsonElement.jsonPrimitive.intOrNull as B?
                Long::class -> jsonElement.jsonPrimitive.longOrNull as B?
                Float::class -> jsonElement.jsonPrimitive.floatOrNull as B?
                Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as B?
                String::class -> jsonElement.jsonPrimitive.contentOrNull as B?
                JsonObject::class -> jsonElement as? B
                JsonArray::class -> jsonElement as? B
                else -> error("Unsupported type: ${B::class.simpleName}")
            }
            value ?: error("Null value found for type: ${B::class.simpleName}")
        }.mapKeys { keyMap(it.key) }.toMutableMap()
    }

    /**
     * Generic JsonObject to Map<A, List<B>> converter
     */
    @Throws(IllegalArgumentException::class)
    inline fun <A, reified B> JsonObject.toMapList(keyMap: (String) -> A): MutableMap<A, List<B>> {
        // Each value must be an array, and its elements follow the same rules as toList. Any
        // failing element aborts the whole conversion.
        return this.mapValues<String, JsonElement, List<B>> { (key, jsonElement) ->
            if (jsonElement !is JsonArray) error("Expected JsonArray for key: $key")
            jsonElement.map { element ->
                val value: B? = when (B::class) {
                    Double::class -> element.jsonPrimitive.doubleOrNull as B?
                    Int::class -> element.jsonPrimitive.intOrNull as B?
                    Long::class -> element.jsonPrimitive.longOrNull as B?
                    Float::class -> element.jsonPrimitive.floatOrNull as B?
                    Boolean::class -> element.jsonPrimitive.booleanOrNull as B?
                    String::class -> element.jsonPrimitive.contentOrNull as B?
                    JsonObject::class -> element as? B
                    JsonArray::class -> element as? B
                    else -> error("Unsupported type: ${B::class.simpleName}")
                }
                value ?: error("Null value found for type: ${B::class.simpleName}")
            }.toMutableList()
        }.mapKeys { keyMap(it.key) }.toMutableMap()
    }

    /**
     * Generic JsonObject to Map<A, Pair<B, C>> converter
     */
    @Throws(IllegalArgumentException::class)
    inline fun <A, B, C> JsonObject.toMapPair(
        keyMap: (String) -> A,
        firstMap: (JsonElement) -> B,
        secondMap: (JsonElement) -> C,
    ): MutableMap<A, Pair<B, C>> {
        return this.mapValues { (key, jsonElement) ->
            val obj = jsonElement as? JsonObject ?: error("Expected JsonObject for key: $key")
            // A mapper that returns null is treated like a missing field and throws.
            val first = obj["first"]?.let(firstMap) ?: error("Missing 'first' field in object for key: $key")
            val second = obj["second"]?.let(secondMap) ?: error("Missing 'second' field in object for key: $key")
            Pair(first, second)
        }.mapKeys { keyMap(it.key) }.toMutableMap()
    }

    /**
     * Generic JSONObject to Nested Map<A, Map<B, List<C>>> converter
     */
    @Throws(IllegalArgumentException::class)
    inline fun <A, B, reified C> JsonObject.toNestedMap(
        outerKeyMap: (String) -> A,
        innerKeyMap: (String) -> B
    ): MutableMap<A, MutableMap<B, List<C>>> {
        // Both levels must be objects and each inner value must be an array. One bad element
        // anywhere aborts the whole map.
        return this.mapValues { (outerKey, outerValue) ->
            val outerObj = outerValue as? JsonObject ?: error("Expected JsonObject for key: $outerKey")

            // Inner map: B -> List<C>
            outerObj.mapValues<String, JsonElement, List<C>> { (innerKey, innerValue) ->
                val listArray = innerValue as? JsonArray ?: error("Expected JsonArray for key: $innerKey")

                listArray.map { element ->
                    val value: C? = when (C::class) {
                        Double::class -> element.jsonPrimitive.doubleOrNull as C?
                        Int::class -> element.jsonPrimitive.intOrNull as C?
                        Long::class -> element.jsonPrimitive.longOrNull as C?
                        Float::class -> element.jsonPrimitive.floatOrNull as C?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as C?
                        String::class -> element.jsonPrimitive.contentOrNull as C?
                        JsonObject::class -> element as? C
                        JsonArray::class -> element as? C
                        else -> error("Unsupported type: ${C::class.simpleName}")
                    }
                    value ?: error("Null value found for type: ${C::class.simpleName}")
                }.toMutableList()
            }.mapKeys { innerKeyMap(it.key) }.toMutableMap()
        }.mapKeys { outerKeyMap(it.key) }.toMutableMap()
    }

    /**
     * Sanitize data string
     */
    fun sanitizeData(data: String): String = data.trim { it <= ' ' }.replace("[^a-zA-Z]".toRegex(), "")

    /**
     * Lowercasing before filtering keeps uppercase ASCII letters. Digits, spaces, symbols and
     * non-ASCII letters are dropped.
     */
    fun sanitizeToLowercaseAlphabets(screen: String): String {
        return screen
            .trim()
            .lowercase()
            .filter { it in 'a'..'z' }
    }

    /**
     * Check if current platform is Android
     */
    fun isAndroid(): Boolean = AdmonMediation.getInstance().utilPlatform.isAndroid

    fun calendarDay(): Int = AdmonMediation.getInstance().applicationData.calendarDay

    fun isIOS(): Boolean = AdmonMediation.getInstance().utilPlatform.isIOS

    fun getTrackingClient(): Int{
        // The Amazon check runs first, so an Amazon build reports 2 whatever the platform checks
        // would say.
        return if (AdmonMediation.getInstance().applicationData.cachedAmazonBuild) {   //Amazon build
            2
        } else if(isIOS()) {    //iOS build
            1
        } else {  //Android build
            0
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getBuildNumber(): Int = AdmonMediation.getInstance().utilPlatform.buildNumber

    /**
     * Mediation source specific functions
     */
    fun getMediationSourceForMediationCode(mediationCode: String): Int {
        // The code is uppercased first, so "mx" and "MX" both give 1. Unknown codes give -1.
        return when (mediationCode.uppercase()) {
            "MX" -> MediationConstants.AD_MEDIATION_SOURCE_MAX
            "OD" -> MediationConstants.AD_MEDIATION_SOURCE_OBLATEC
            "PB" -> MediationConstants.AD_MEDIATION_SOURCE_PB
            "LP" -> MediationConstants.AD_MEDIATION_SOURCE_LP
            "AM" -> MediationConstants.AD_MEDIATION_SOURCE_ADMOB
            "PR" -> MediationConstants.AD_MEDIATION_SOURCE_PREBID
            "AU" -> MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO
            else -> -1
        }
    }

    fun getMediationCodeForAdUnitName(adUnitName: String): String {
        // Fewer than two characters yields "", which getMediationSourceForMediationCode maps to
        // -1.
        if(adUnitName.isEmpty() || adUnitName.length<2) return ""
        return adUnitName.substring(0, 2)
    }

    fun getMediationSourceForAdUnitName(adUnitName: String): Int {
        return try {
            val mediationCode = getMediationCodeForAdUnitName(adUnitName)
            getMediationSourceForMediationCode(mediationCode)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "exception in mediation util", e)
            -1
        }
    }

    fun getMediationSourceName(mediationSource: Int): String {
        return when (mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> "MAX"
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> "OBLATEC"
            MediationConstants.AD_MEDIATION_SOURCE_PB -> "POSTBID"
            MediationConstants.AD_MEDIATION_SOURCE_LP -> "IS"
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> "ADMOB"
            MediationConstants.AD_MEDIATION_SOURCE_PREBID -> "PREBID"
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> "EVTAVIO"
            else -> ""
        }
    }

    /**
     * Source 4 has a name in getMediationSourceName but no key here, so it gets "".
     */
    fun getILRDTrackK(mediationSource: Int): String {
        return when (mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> "max_ilrd"
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> "oblatec_ilrd"
            MediationConstants.AD_MEDIATION_SOURCE_PB -> "postbid_ilrd"
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> "admob_ilrd"
            MediationConstants.AD_MEDIATION_SOURCE_PREBID -> "prebid_ilrd"
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> "evtavio_ilrd"
            else -> ""
        }
    }

    /**
     * Only types 1 to 4 have names here, so types 7 and 8 from getAdTypeForAdUnitName map to
     * "UNKNOWN".
     */
    fun getAdTypeStringForAdType(adType: Int): String {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> "INTERSTITIAL"
            MediationConstants.AD_TYPE_APP_OPEN -> "APP_OPEN"
            MediationConstants.AD_TYPE_REWARDED -> "REWARDED"
            MediationConstants.AD_TYPE_BANNER -> "BANNER"
            else -> "UNKNOWN"
        }
    }

    fun getAdTypeForAdUnitName(adUnitName: String): Int {
        // The first match wins, so a name containing both "IT" and "RV" counts as an interstitial.
        // The two-letter mediation prefix is searched as well.
        return when {
            adUnitName.contains("IT") -> MediationConstants.AD_TYPE_INTERSTITIAL
            adUnitName.contains("RV") -> MediationConstants.AD_TYPE_REWARDED
            adUnitName.contains("BN") -> MediationConstants.AD_TYPE_BANNER
            adUnitName.contains("AO") -> MediationConstants.AD_TYPE_APP_OPEN
            adUnitName.contains("RA") -> MediationConstants.AD_TYPE_AUDIO_REWARDED
            adUnitName.contains("SK") -> MediationConstants.AD_TYPE_AUDIO_SKIPPABLE
            else -> -1
        }
    }

    /**
     * Get the bucket index (0-based) for a given value based on provided thresholds
     */
    fun getBucketIndex(value: Double, thresholds: List<Double>): Int {
        // With no thresholds, every value falls in bucket 0.
        if (thresholds.isEmpty()) return 0

        // Walking down from the last threshold returns the highest index whose threshold the value
        // reaches, which assumes ascending thresholds. With [0.5, 1.0, 2.0], 1.5 gives 1 and 2.0
        // gives 2. A value of 0.1 is below all of them and shares index 0 with the first bucket.
        for (i in thresholds.indices.reversed()) {
            if (value >= thresholds[i]) {
                return i
            }
        }
        return 0
    }

    /**
     * This is the inverse of getAdTypeForAdUnitName for the same six codes.
     */
    fun getIdentifierForAdType(adType: Int): String {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> "IT"
            MediationConstants.AD_TYPE_REWARDED -> "RV"
            MediationConstants.AD_TYPE_BANNER -> "BN"
            MediationConstants.AD_TYPE_APP_OPEN -> "AO"
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> "RA"
            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> "SK"
            else -> ""
        }
    }

    fun getTrackAdType(adType: Int): String {
        return when(adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> "interstitial"
            MediationConstants.AD_TYPE_REWARDED -> "w2e"
            MediationConstants.AD_TYPE_BANNER -> "banner"
            MediationConstants.AD_TYPE_APP_OPEN -> "app_open"
            MediationConstants.AD_TYPE_AUDIO_REWARDED -> "audio_rewarded"
            MediationConstants.AD_TYPE_AUDIO_SKIPPABLE -> "audio_skippable"
            else -> ""
        }
    }

    fun getEnvString(): String {
        return if (AdmonMediation.getInstance().applicationData.cachedTestMode) "staging" else "prod"
    }

    /**
     * Returns the seconds elapsed since timeVal, which is positive when timeVal is in the past.
     */
    fun getTimeDifference(timeVal: Long): Long = getCurrentTimestamp() - timeVal

    /**
     * Gets the network name based on the network key
     * @param networkKey The network key (ap, bd, im); other keys are returned unchanged
     * @return The full network name
     */
    fun getNetworkNameForKey(networkKey: String): String {
        return when (networkKey) {
            "ap" -> "applovin"
            "bd" -> "bidmachine"
            "im" -> "inmobi"
            else -> networkKey
        }
    }

    /**
     * Gets the abbreviation of the network name
     * @param networkName The network name to extract abbreviation from
     * @return The abbreviation of the network name, or an empty string if none matches
     */
    fun getNetworkAbbreviation(networkName: String): String {
        // Matching uses letters only with case kept, accepts containment in either direction, and
        // the first key that matches decides.
        val cleanNetworkName = sanitizeData(networkName)
        if (cleanNetworkName.isEmpty()) return ""
        for (item in MediationConstants.NETWORK_NAMES_ABBREVIATIONS.keys) {
            if (item.contains(cleanNetworkName) || cleanNetworkName.contains(item)) {
                return MediationConstants.NETWORK_NAMES_ABBREVIATIONS[item] ?: ""
            }
        }
        return ""
    }


    suspend fun getUserIpAddress(): String? {
        return try {
            // A new client is created on every call. The outer catch covers failure to create it,
            // and the inner finally closes it whatever the request does.
            val client = HttpClient()

            try {
                val response: HttpResponse = client.request("https://api.ipify.org") {
                    method = HttpMethod.Get
                }
                val ipAddress = response.bodyAsText().trim()
                // An empty body counts as no address.
                ipAddress.ifEmpty { null }

            } catch (e: Exception) {
                Logger.e("Util:", "Failed to fetch user IP address", e)
                null

            } finally {
                client.close()
            }

        } catch (e: Exception) {
            Logger.e("Util:", "HTTP Client fetch error", e)
            null
        }
    }

    /**
     * Subtracts n days from the given timestamp
     * @param n The number of days to subtract
     * @return Subtracted timestamp in seconds
     */
    fun getSubtractedNthDayTimestamp(timestamp: Long, n: Int): Long {
        // n * 86400 is computed in Int before it is widened, so it is exact only for n up to 24855
        // in magnitude.
        return timestamp - (n * 86400)
    }

    /**
     * Suspends until minimum required memory is available on the device.
     * Memory is checked in a loop every [timeToInitialize] seconds.
     *
     * @param timeToInitialize Time in seconds to wait between memory checks.
     */
    suspend fun waitForMinMemoryAvailable(timeToInitialize: Int) {
        while (true) {
            val currentAvailableMemory = DeviceUtil.getAvailableMemory()
            Logger.d("Util:", "interstitialModel: current available memory is $currentAvailableMemory")

            // The loop ends only when DeviceUtil reports at least 500. Because delay is
            // cancellable, cancelling the calling coroutine also ends the wait. A non-positive
            // timeToInitialize makes delay return at once, so the checks repeat without pause.
            if (currentAvailableMemory < 500) {
                delay(timeToInitialize * 1000L)
            } else {
                break
            }
        }
    }

    fun convertToMilliSeconds(timeStamp : Long) : Long{
        // Values above 10,000,000,000 are taken to be milliseconds already. Anything else is
        // treated as seconds, so 1,700,000,000 becomes 1,700,000,000,000, and zero and negative
        // values are multiplied too.
        if(timeStamp > 10000000000L) {
            return timeStamp
        }

        return (timeStamp * 1000)
    }

    /**
     * Gets the local midnight timestamp of the day n days before today
     *
     * @param n The number of days to go back
     * @return The timestamp in seconds
     */
    fun getDMinusNthDayMidnightTimestamp(n: Long): Long {
        // Whole days of 86400 seconds are subtracted from today's local midnight.
        return getLocalMidnightTimestamp() - (n * 86400L)
    }

    fun trimError(error: String):String{
        return if (error.length > 100) {
            error.substring(0, 100) // Return the first 100 characters
        } else {
            error // Return the original string if at most 100 characters
        }
    }

    fun getNameForGamePlacement(gamePlacement: Int): String {
        return when(gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> "interstitial"
            MediationConstants.AD_GAME_PLACEMENT_BANNER -> "banner"
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> "w2e"
            MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> "app_open"
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> "mid_interstitial"
            MediationConstants.AD_GAME_PLACEMENT_AUDIO -> "audio"
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> "screen_transition"
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT -> "back_to_back_it"
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV -> "back_to_back_rv"
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> "ad_on_inactivity"
            else -> ""
        }
    }

    /*
    * Converts a Double to a non-scientific (plain) string format.
    * Example: 2e-5 -> "0.000020"
    * */
    @JvmName("toNonScientificStringOf") fun toNonScientificString(value: Double): String = value.toNonScientificString()

    fun Double.toNonScientificString(): String {
        // Kotlin prints very large and very small doubles in forms like "2.0E-5" or "1.5E10", and
        // these are rebuilt digit by digit. For 1.5E10 the digits are "15" and the integer length
        // becomes 1 + 10 = 11, so "15" is padded with nine zeros to "15000000000".
        val raw = this.toString()

        // The check ignores case. A value such as 0.001 prints without an exponent and comes back
        // unchanged.
        if ("e" !in raw.lowercase()) return raw // Already not in scientific notation

        val rawClean = raw.lowercase()
        val sign = if (rawClean.startsWith("-")) "-" else ""
        val parts = rawClean.removePrefix("-").split("e")
        val coefficient = parts[0]
        val exponent = parts[1].toInt()

        val (intPart, fracPart) = if ("." in coefficient) {
            val coeffSplit = coefficient.split(".")
            coeffSplit[0] to coeffSplit[1]
        } else {
            coefficient to ""
        }

        val rawDigits = intPart + fracPart
        val intLen = intPart.length

        return sign + if (exponent >= 0) {
            val newIntLen = intLen + exponent
            if (newIntLen >= rawDigits.length) {
                rawDigits + "0".repeat(newIntLen - rawDigits.length)
            } else if (newIntLen == rawDigits.length) {
                rawDigits
            } else {
                rawDigits.substring(0, newIntLen) + "." + rawDigits.substring(newIntLen)
            }
        } else {
            // For 2.0E-5 the digits are "20", the integer length is 1 and the shift is 5, so four
            // zeros follow "0." and the result is "0.000020". Fraction digits from the coefficient
            // are kept, including a trailing zero.
            val negExp = -exponent
            if (intLen > negExp) {
                val splitIdx = intLen - negExp
                intPart.substring(0, splitIdx) + "." + intPart.substring(splitIdx) + fracPart
            } else {
                "0.${"0".repeat(negExp - intLen)}$rawDigits"
            }
        }
    }
}

/**
 * A decimal number written in base 36, e.g. "1295" gives "zz".
 */
fun String.getBase36EncodedString(): String = toLong().toString(36)
