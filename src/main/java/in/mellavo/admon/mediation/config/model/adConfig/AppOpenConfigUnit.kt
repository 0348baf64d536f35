/*
 * Reads one App Open entry from a JSON object into four public fields: order, buildNum and the
 * string lists bd and d. Keys are read in a fixed sequence: order, then buildNum, then bd, then d.
 * An absent key leaves its field at its current value. Both lists are converted to strings element
 * by element, and a return taken inside that conversion ends the whole method.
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

class AppOpenConfigUnit {
    var order: String? = null
    var d: List<String>? = null
    var bd: List<String>? = null
    /**
     * -1 means no build number, both before parsing and when the JSON value is not an integer.
     */
    var buildNum = -1

    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            // contentOrNull gives the raw text of a primitive, so 3 becomes "3" and JSON null
            // becomes null. An object or array here makes jsonPrimitive throw.
            order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            // intOrNull also accepts a quoted integer, so "12" and 12 both give 12, while 1.5 or
            // "abc" fall back to -1.
            buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) {
            // Reads every array element as a String; stops parsing on an unsupported type or a null value
            bd =
                config["bd"]?.jsonArray?.map { element ->
                    val type: KClass<*> = String::class
                    // With type fixed to String::class, the String branch is the one taken, so
                    // ["a", 5] becomes ["a", "5"].
                    val value: String? = when (type) {
                        Double::class -> element.jsonPrimitive.doubleOrNull as String?
                        Int::class -> element.jsonPrimitive.intOrNull as String?
                        Long::class -> element.jsonPrimitive.longOrNull as String?
                        Float::class -> element.jsonPrimitive.floatOrNull as String?
                        Boolean::class -> element.jsonPrimitive.booleanOrNull as String?
                        String::class -> element.jsonPrimitive.contentOrNull
                        JsonObject::class, JsonArray::class -> null
                        else -> {
                            ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                            return
                        }
                    }
                    if (value == null) {
                        ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                        // If reached, this return is non-local because map is inline. It leaves
                        // parseJson itself, so bd is not assigned and d is never read.
                        return
                    }
                    value
                }?.toMutableList()
        }
        if (config.containsKey("d")) {
            // Reads every array element as a String; stops parsing on an unsupported type or a null value
            d =
                config["d"]?.jsonArray?.map { element ->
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
                            ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                            return
                        }
                    }
                    if (value == null) {
                        ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                        // The same non-local exit applies here, but order, buildNum and bd are
                        // already set by this point.
                        return
                    }
                    value
                }?.toMutableList()
        }
    }

}
