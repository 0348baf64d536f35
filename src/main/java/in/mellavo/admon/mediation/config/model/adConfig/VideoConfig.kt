/*
 * Holds an ordered list of VideoConfigUnit entries built from a JSON array and returns their
 * fields by position. parseJson turns each array element into a unit and appends it, so repeated
 * calls add to the list instead of replacing it. The getters look up the unit at an index and fall
 * back to a default when the index is past the end.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class VideoConfig {
    private val config = arrayListOf<VideoConfigUnit>()

    fun parseJson(configArr: JsonArray) {
        // Nothing is added unless MediationUtil.isValidJSONArray accepts the array. Each element
        // must be a JSON object, or jsonObject fails.
        if (MediationUtil.isValidJSONArray(configArr)) {
            for (i in 0 until configArr.size) {
                val configObj = configArr[i].jsonObject
                val configUnit = VideoConfigUnit()
                configUnit.parseJson(configObj)
                config.add(configUnit)
            }
        }
    }

    /**
     * With two units held, index 2 or higher returns null here, the same result as a unit whose bd
     * is unset.
     */
    fun getBaseDefaultConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].bd
    }

    fun getBaseDefaultDTConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].bdDt
    }

    fun getDefaultConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].d
    }

    fun getDefaultDTConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].dDt
    }

    fun getEarlyCohortConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].ec
    }

    fun getEarlyCohortDTConfig(index: Int): List<String>? {
        return if (config.size <= index) null else config[index].ecDt
    }

    /**
     * Past the end this returns an empty string instead of null, while a held unit may still
     * return null.
     */
    fun getOrder(index: Int): String? {
        return if (config.size <= index) "" else config[index].order
    }

    /**
     * With no units parsed, every index gives -1.
     */
    fun getBuildNum(index: Int): Int {
        return if (config.size <= index) -1 else config[index].buildNum
    }
}
