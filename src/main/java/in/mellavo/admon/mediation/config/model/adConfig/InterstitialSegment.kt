/*
 * Parses two optional string lists, it and rvb, from a JSON object into an InterstitialSegment.
 * The same loop handles both keys: it walks the array one element at a time, turns each primitive
 * into its text and collects the texts into a fresh list that replaces the field. The type
 * dispatch always resolves to String, so only the String branch runs. A null element leads to a
 * return from the whole method, which ends parsing early.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import kotlin.reflect.KClass
import kotlin.text.ThrowHelpers
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class InterstitialSegment {
    var it: MutableList<String>? = null
    var rvb: MutableList<String>? = null

    /**
     * A null config does nothing, and an absent key keeps the field's earlier value.
     */
    fun parseJson(config: JsonObject?) {
        if (config != null && config.containsKey("it")) {
            // jsonArray fails when the value is not an array, JSON null included.
            val jsonArray = config["it"]?.jsonArray
            it = if (jsonArray != null) {
                val values = ArrayList<String>(jsonArray.size)
                // element.jsonPrimitive fails for nested objects or arrays. For primitives,
                // contentOrNull gives the raw text, so [1, true, "x"] becomes ["1", "true", "x"].
                for (element in jsonArray) {
                    // Each element is read as the list's element type
                    val type: KClass<*> = String::class
                    // type is fixed to String::class, so this when always takes the String branch.
                    val value: String? = when (type) {
                        Double::class -> element.jsonPrimitive.doubleOrNull as String?
                        Int::class -> element.jsonPrimitive.intOrNull as String?
                        Long::class -> element.jsonPrimitive.longOrNull as String?
                        Float::class -> element.jsonPrimitive.floatOrNull as String?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                        String::class -> element.jsonPrimitive.contentOrNull
                        JsonObject::class, JsonArray::class -> null
                        else -> {
                            ThrowHelpers.illegalArgument("Unsupported type: " + String::class.simpleName)
                            return
                        }
                    }
                    // A missing value stops parsing
                    if (value == null) {
                        // The return leaves parseJson, not just the loop. With it = ["a", null],
                        // the list built so far is dropped, it keeps its old value and rvb is
                        // never read.
                        ThrowHelpers.illegalArgument("Null value found for type: " + String::class.simpleName)
                        return
                    }
                    values.add(value)
                }
                // toMutableList builds a new list from values, and that list is stored on the
                // field.
                values.toMutableList()
            } else {
                null
            }
        }
        // This block runs only after it has been read without an early return.
        if (config != null && config.containsKey("rvb")) {
            val jsonArray = config["rvb"]?.jsonArray
            rvb = if (jsonArray != null) {
                val values = ArrayList<String>(jsonArray.size)
                for (element in jsonArray) {
                    val type: KClass<*> = String::class
                    val value: String? = when (type) {
                        Double::class -> element.jsonPrimitive.doubleOrNull as String?
                        Int::class -> element.jsonPrimitive.intOrNull as String?
                        Long::class -> element.jsonPrimitive.longOrNull as String?
                        Float::class -> element.jsonPrimitive.floatOrNull as String?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                        String::class -> element.jsonPrimitive.contentOrNull
                        JsonObject::class, JsonArray::class -> null
                        else -> {
                            ThrowHelpers.illegalArgument("Unsupported type: " + String::class.simpleName)
                            return
                        }
                    }
                    if (value == null) {
                        ThrowHelpers.illegalArgument("Null value found for type: " + String::class.simpleName)
                        return
                    }
                    values.add(value)
                }
                values.toMutableList()
            } else {
                null
            }
        }
    }
}
