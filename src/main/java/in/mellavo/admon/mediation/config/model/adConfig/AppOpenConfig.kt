/*
 * Builds an ordered list of AppOpenConfigUnit objects from a JSON array, one per element, and
 * returns each unit's fields by its position in that list. parseJson has to run before the getters
 * return data. Each call appends, so calling it twice doubles the list. Every getter treats an
 * index at or past the end as missing.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class AppOpenConfig {
    /**
     * This variable stores the JSON data related to the App Open ad.
     */
    private val config = ArrayList<AppOpenConfigUnit>()

    fun parseJson(configArray: JsonArray) {
        if (!MediationUtil.isValidJSONArray(configArray)) {
            return
        }
        for (i in configArray.indices) {
            val config = configArray.get(i).jsonObject
            val unit = AppOpenConfigUnit()
            unit.parseJson(config)
            this.config.add(unit)
        }
    }

    fun getBaseDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].bd
    }

    fun getBuildNum(index: Int): Int {
        if (config.size <= index) {
            return -1
        }
        return config[index].buildNum
    }

    fun getDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].d
    }

    fun getOrder(index: Int): String? {
        if (config.size <= index) {
            // An index past the end gives an empty string, not null, although a stored order can
            // itself be null.
            return ""
        }
        return config[index].order
    }
}
