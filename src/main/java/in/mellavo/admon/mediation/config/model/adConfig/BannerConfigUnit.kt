package `in`.mellavo.admon.mediation.config.model.adConfig

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * One banner variant of the MAX config, read the way VideoConfigUnit reads its variant: a list
 * stays null when its key is absent, buildNum is -1 when absent or unreadable, and a JSON null
 * element is rejected with IllegalArgumentException, leaving that list and every later key unset.
 */
class BannerConfigUnit {
    var order: String? = null
    var buildNum: Int = -1
    var bd: MutableList<String>? = null
    var bdDt: MutableList<String>? = null
    var d: MutableList<String>? = null
    var dDt: MutableList<String>? = null
    var pc: MutableList<String>? = null
    var pcDt: MutableList<String>? = null
    var ec: MutableList<String>? = null
    var ecDt: MutableList<String>? = null
    var tb: MutableList<String>? = null

    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) bd = readList(config, "bd")
        if (config.containsKey("bdDt")) bdDt = readList(config, "bdDt")
        if (config.containsKey("d")) d = readList(config, "d")
        if (config.containsKey("dDt")) dDt = readList(config, "dDt")
        if (config.containsKey("pc")) pc = readList(config, "pc")
        if (config.containsKey("pcDt")) pcDt = readList(config, "pcDt")
        if (config.containsKey("ec")) ec = readList(config, "ec")
        if (config.containsKey("ecDt")) ecDt = readList(config, "ecDt")
        if (config.containsKey("tb")) tb = readList(config, "tb")
    }

    /**
     * Each element becomes its primitive text; a JSON null value gives null.
     */
    private fun readList(config: JsonObject, key: String): MutableList<String>? {
        return config[key]?.jsonArray?.map { element ->
            element.jsonPrimitive.contentOrNull
                ?: throw IllegalArgumentException("Null value found for type: String")
        }?.toMutableList()
    }
}
