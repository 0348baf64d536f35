/*
 * Holds one video ad-config unit and fills it from a kotlinx JsonObject through parseJson.
 * parseJson checks keys in a fixed order: order, buildNum, bd, bd_dt, d, d_dt, ec, ec_dt. It
 * overwrites a property only when its key is present, so absent keys keep the value the object
 * already had. List keys are read element by element as string content. A JSON null element calls
 * ThrowHelpers.illegalArgument and then returns out of parseJson, so any keys later in that order
 * are left unread.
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

/**
 * Fields start as null or -1 and change only through parseJson; a second call with another object
 * replaces just the keys that object contains.
 */
class VideoConfigUnit{
    var order: String? = null
    /**
     * -1 is the default, and parseJson writes it back whenever the value cannot be read as an Int.
     */
    var buildNum: Int = -1
    /**
     * Each list stays null until its key appears; a present but empty JSON array gives an empty
     * list, not null.
     */
    var bd: MutableList<String>? = null
    var bdDt: MutableList<String>? = null
    var d: MutableList<String>? = null
    var dDt: MutableList<String>? = null
    var ec: MutableList<String>? = null
    var ecDt: MutableList<String>? = null

    /**
     * If a list key's value is not a JSON array, jsonArray throws IllegalArgumentException. If a
     * primitive is expected but a nested object or array is found, jsonPrimitive throws. In both
     * cases this happens before the field is assigned.
     */
    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            // A JSON null gives contentOrNull null, so "order": null clears an earlier order; a
            // number such as 5 is stored as the text "5".
            order = config["order"]?.jsonPrimitive?.contentOrNull
        }

        if (config.containsKey("buildNum")) {
            // intOrNull parses the primitive's content, so both 7 and "7" give 7, while 3.5, "abc"
            // or 3000000000 (beyond Int range) fall back to -1.
            buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (config.containsKey("bd")) {
            // map is inline, so the bare return statements inside this lambda leave parseJson
            // itself, not just the lambda; bd is then not assigned and no later key is processed.
            bd = config["bd"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                // elementClass is fixed to String::class, so only the String branch below is ever
                // taken; the other branches and their casts do not run.
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    // Reached when contentOrNull yields null, which for a primitive element means
                    // a JSON null, as in ["a", null].
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    // If illegalArgument returns normally, this ends parseJson with bd and every
                    // later list unchanged.
                    return
                }
            }?.toMutableList()
        }

        // Keys with a suffix are snake case ("bd_dt") while the properties are camel case.
        // Otherwise this block matches the bd block, including the early exit from parseJson.
        if (config.containsKey("bd_dt")) {
            bdDt = config["bd_dt"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return
                }
            }?.toMutableList()
        }

        // Reaching this point means bd and bd_dt, if present, held no null element.
        if (config.containsKey("d")) {
            d = config["d"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return
                }
            }?.toMutableList()
        }

        if (config.containsKey("d_dt")) {
            dDt = config["d_dt"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return
                }
            }?.toMutableList()
        }

        // ec and ec_dt come last, so a null element here still leaves every earlier field already
        // assigned from this config.
        if (config.containsKey("ec")) {
            ec = config["ec"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return
                }
            }?.toMutableList()
        }

        if (config.containsKey("ec_dt")) {
            ecDt = config["ec_dt"]?.jsonArray?.map { jsonElement ->
                val elementClass: KClass<*> = String::class
                when (elementClass) {
                    Double::class -> jsonElement.jsonPrimitive.doubleOrNull as String?
                    Int::class -> jsonElement.jsonPrimitive.intOrNull as String?
                    Long::class -> jsonElement.jsonPrimitive.longOrNull as String?
                    Float::class -> jsonElement.jsonPrimitive.floatOrNull as String?
                    Boolean::class -> jsonElement.jsonPrimitive.booleanOrNull as String?
                    String::class -> jsonElement.jsonPrimitive.contentOrNull
                    JsonObject::class, JsonArray::class -> null // Nested structures not supported here
                    else -> {
                        ThrowHelpers.illegalArgument("Unsupported type: ${String::class.simpleName}")
                        return
                    }
                } ?: run {
                    // A null in ec_dt exits after all other present keys were written; only ecDt
                    // keeps its previous value.
                    ThrowHelpers.illegalArgument("Null value found for type: ${String::class.simpleName}")
                    return
                }
            }?.toMutableList()
        }
    }
}
