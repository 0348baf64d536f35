/*
 * Restores saved ad revenue and puzzle history from a JSON string into the mutable lists and maps
 * held by an instance. readFlutterJson fetches the string for the cached game id, parses it into a
 * JsonObject and passes it to parseJson. parseJson fills every field in a fixed order, using local
 * converters that read one JSON key each. A missing key becomes an empty collection. An element
 * that can't be converted makes its converter return null, and parsing stops at that point.
 * Exceptions from the kotlinx accessors propagate up to readFlutterJson.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.text.ThrowHelpers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class HistoricClientMigration {
    /**
     * Each CPM list is replaced by parseJson with the JSON array of the same name, so a missing
     * key leaves the list empty rather than unchanged.
     */
    var bannerCPMs: MutableList<Double> = mutableListOf()
    var interstitialCPMs: MutableList<Double> = mutableListOf()
    var rewardedVideoCPMs: MutableList<Double> = mutableListOf()
    var appOpenCPMs: MutableList<Double> = mutableListOf()
    var audioCPMs: MutableList<Double> = mutableListOf()
    /**
     * Keys are the JSON object's string keys converted with toLong, and values come from each
     * entry's "first" (Double) and "second" (Int); timeToCPMnImpsAO is read from
     * "timeToCPMnImpsAppOpen", not from a key matching its own name.
     */
    var timeToCPMnImpsBN: MutableMap<Long, Pair<Double, Int>> = hashMapOf()
    var timeToCPMnImpsIT: MutableMap<Long, Pair<Double, Int>> = hashMapOf()
    var timeToCPMnImpsRV: MutableMap<Long, Pair<Double, Int>> = hashMapOf()
    var timeToCPMnImpsAO: MutableMap<Long, Pair<Double, Int>> = hashMapOf()
    /**
     * Same shape as the CPM maps, but both members of the pair are Int.
     */
    var timeToPuzzleClearNCount: MutableMap<Long, Pair<Int, Int>> = hashMapOf()
    var last100PuzzleType:MutableList<String> = mutableListOf()
    var last100PuzzleClearTime : MutableList<Int> = mutableListOf()
    var last100PuzzleClearInterstitialRelation:MutableList<Int> = mutableListOf()
    /**
     * Filled from the "crashesDataPerDauDay" key, one pair per two-element inner array.
     */
    var crashesPerDauData: MutableList<Pair<Int, Int>> = mutableListOf()

    fun parseJson(data: JsonObject) {
        // Reads value as a JSON primitive, so an array or object element makes jsonPrimitive throw
        // before any branch is chosen. The OrNull accessors parse the primitive's text, so a
        // quoted "1.5" converts to 1.5 for Double, while JsonNull gives null.
        fun MediationUtil.convertValue(value: JsonElement, targetClass: kotlin.reflect.KClass<*>): Any? {
            return when (targetClass) {
                Double::class -> value.jsonPrimitive.doubleOrNull
                Int::class -> value.jsonPrimitive.intOrNull
                Long::class -> value.jsonPrimitive.longOrNull
                Float::class -> value.jsonPrimitive.floatOrNull
                Boolean::class -> value.jsonPrimitive.booleanOrNull
                String::class -> value.jsonPrimitive.contentOrNull
                JsonObject::class, JsonArray::class -> null
                else -> {
                    // If ThrowHelpers.illegalArgument returns, an unsupported class yields null
                    // just like a failed conversion.
                    ThrowHelpers.illegalArgument("Unsupported type: ${targetClass.simpleName}")
                    null
                }
            }
        }

        // Returns null when an element can't be converted; a missing key yields an empty list.
        fun MediationUtil.safeDynamicCastArray(data: JsonObject, key: String): MutableList<Double>? {
            // A key that is present but holds JsonNull or a non-array makes jsonArray throw, and
            // parseJson does not catch that.
            val jsonArray = data[key]?.jsonArray ?: return mutableListOf()
            // The return null inside the lambda is non-local because mapNotNull is inline, so it
            // exits safeDynamicCastArray itself; for example [1, "x"] gives null, while [1, 2.5]
            // gives [1.0, 2.5].
            return jsonArray.mapNotNull { value ->
                convertValue(value, Double::class) as Double? ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${Double::class.simpleName}")
                    return null
                }
            }.toMutableList()
        }

        // Each entry must be an object such as {"first": 0.42, "second": 7}. An absent field or a
        // non-object entry returns null, whereas a field that is present but whose text isn't a
        // number throws from double or int.
        fun MediationUtil.safeDynamicCastMap(data: JsonObject, key: String): MutableMap<Long, Pair<Double, Int>>? {
            val jsonObject = data[key]?.jsonObject ?: return hashMapOf()
            val result = mutableMapOf<String, Pair<Double, Int>>()

            for ((mapKey, value) in jsonObject) {
                when (value) {
                    is JsonObject -> {
                        val first = value["first"]?.jsonPrimitive?.double ?: run {
                            ThrowHelpers.illegalArgument("Missing 'first' field in object for key: $mapKey")
                            return null
                        }
                        val second = value["second"]?.jsonPrimitive?.int ?: run {
                            ThrowHelpers.illegalArgument("Missing 'second' field in object for key: $mapKey")
                            return null
                        }
                        result[mapKey] = Pair(first, second)
                    }
                    else -> {
                        ThrowHelpers.illegalArgument("Expected JsonObject for key: $mapKey")
                        return null
                    }
                }
            }
            // Keys are converted only after every value has been read, and toLong throws on a key
            // such as "abc"; "01" and "1" both become 1L, and the later entry overwrites the
            // earlier one.
            return result.mapKeys  { it.key.toLong() }.toMutableMap()
        }

        // Follows the same rules as safeDynamicCastMap, except that "first" is read with int, so
        // {"first": 1.5, "second": 2} throws instead of returning null.
        fun MediationUtil.safeDynamicCastMapItems(data: JsonObject, key: String): MutableMap<Long, Pair<Int, Int>>? {
            val jsonObject = data[key]?.jsonObject ?: return hashMapOf()
            val result = mutableMapOf<String, Pair<Int, Int>>()

            for ((mapKey, value) in jsonObject) {
                when (value) {
                    is JsonObject -> {
                        val first = value["first"]?.jsonPrimitive?.int ?: run {
                            ThrowHelpers.illegalArgument("Missing 'first' field in object for key: $mapKey")
                            return null
                        }
                        val second = value["second"]?.jsonPrimitive?.int ?: run {
                            ThrowHelpers.illegalArgument("Missing 'second' field in object for key: $mapKey")
                            return null
                        }
                        result[mapKey] = Pair(first, second)
                    }
                    else -> {
                        ThrowHelpers.illegalArgument("Expected JsonObject for key: $mapKey")
                        return null
                    }
                }
            }
            return result.mapKeys { it.key.toLong() }.toMutableMap()
        }


        fun MediationUtil.safeDynamicCastArrayString(data: JsonObject, key: String): MutableList<String>? {
            val jsonArray = data[key]?.jsonArray ?: return mutableListOf()
            // contentOrNull accepts any primitive, so a number 5 becomes "5"; only JsonNull
            // triggers the null return.
            return jsonArray.mapNotNull { value ->
                convertValue(value, String::class) as String? ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return null
                }
            }.toMutableList()
        }

        fun MediationUtil.safeDynamicCastArrayInt(data: JsonObject, key: String): MutableList<Int>? {
            val jsonArray = data[key]?.jsonArray ?: return mutableListOf()
            // intOrNull rejects fractions such as 2.5 and values outside Int range, so a single
            // such element makes the whole list null.
            return jsonArray.mapNotNull { value ->
                convertValue(value, Int::class) as Int? ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${Int::class.simpleName}")
                    return null
                }
            }.toMutableList()
        }


        // A malformed entry stops parsing; fields not reached keep their previous values.
        with(MediationUtil) {
            // Fields assigned before a null return or an exception have already been replaced, so
            // a failure leaves a mix of new and previous data.
            bannerCPMs = safeDynamicCastArray(data,"bannerCPMs") ?: return
            interstitialCPMs = safeDynamicCastArray(data,"interstitialCPMs") ?: return
            rewardedVideoCPMs = safeDynamicCastArray(data,"rewardedVideoCPMs") ?: return
            appOpenCPMs = safeDynamicCastArray(data,"appOpenCPMs") ?: return
            audioCPMs = safeDynamicCastArray(data,"audioCPMs") ?: return
            timeToCPMnImpsBN = safeDynamicCastMap(data,"timeToCPMnImpsBN") ?: return
            timeToCPMnImpsIT = safeDynamicCastMap(data,"timeToCPMnImpsIT") ?: return
            timeToCPMnImpsRV = safeDynamicCastMap(data,"timeToCPMnImpsRV") ?: return
            timeToCPMnImpsAO = safeDynamicCastMap(data,"timeToCPMnImpsAppOpen") ?: return
            timeToPuzzleClearNCount = safeDynamicCastMapItems(data,"timeToPuzzleClearNCount") ?: return
            last100PuzzleType = safeDynamicCastArrayString(data,"last100PuzzleType") ?: return
            last100PuzzleClearTime = safeDynamicCastArrayInt(data,"last100PuzzleClearTime") ?: return
            last100PuzzleClearInterstitialRelation = safeDynamicCastArrayInt(data,"last100PuzzleClearInterstitialRelation") ?: return
            crashesPerDauData = safeDynamicCastCrashes(data) ?: return

        }
    }

    /**
     * Every element must be a two-item array of Ints, so [[3, 1200], [0, 950]] gives [(3, 1200),
     * (0, 950)]. A wrong length or a non-array element returns null through map's non-local
     * return, and a non-integer item throws from int.
     */
    private fun MediationUtil.safeDynamicCastCrashes(data: JsonObject): MutableList<Pair<Int, Int>>? {
        val jsonArray = data["crashesDataPerDauDay"]?.jsonArray ?: return mutableListOf()
        return jsonArray.map { item ->
            when (item) {
                is JsonArray -> if (item.size == 2) {
                    Pair(item[0].jsonPrimitive.int, item[1].jsonPrimitive.int)
                } else {
                    ThrowHelpers.illegalArgument("Expected pair array to have exactly 2 elements")
                    return null
                }
                else -> {
                    ThrowHelpers.illegalArgument("Expected JsonArray for pair element")
                    return null
                }
            }
        }.toMutableList()

    }


    fun readFlutterJson() {
        val applicationData = AdmonMediation.getInstance().applicationData

        val historic = getOldHistoricClientJsonString(applicationData.cachedGameId)
        Logger.d("Feature:", "HistoricalClient: historic json string is: $historic")
        // An empty string means there is nothing to migrate, and every field keeps its current
        // value.
        if (historic.isEmpty()) return
        // Parsing sits outside the try, so malformed JSON, or a top-level value that isn't an
        // object, propagates to the caller of readFlutterJson.
        val jsonData: JsonObject = Json.parseToJsonElement(historic).jsonObject

        Logger.d("Feature:", "HistoricalClient: historic json parsed data: $jsonData")
        // Only exceptions from parseJson are caught and logged, and any fields it had already
        // assigned stay assigned.
        try {
            parseJson(jsonData)
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: Could not parse migration json", e)
        }
    }
}
