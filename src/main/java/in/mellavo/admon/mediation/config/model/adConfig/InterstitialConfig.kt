/*
 * Keeps the interstitial entries parsed from a JSON array as InterstitialConfigUnit objects and
 * returns their grouped lists by index. Each unit is read through eight groups: bd, bdDt, d, dDt,
 * ec, ecDt, pc and pcDt. From every group the getters take either the it list or the rvb list, so
 * they come in matching pairs, one with an It prefix and one with an Rvb prefix. parseJson must
 * run before any getter and appends one unit per array element.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class InterstitialConfig {
    /**
     * This variable stores the JSON data related to the interstitial ad.
     */
    private val config = ArrayList<InterstitialConfigUnit>()

    fun parseJson(configArray: JsonArray) {
        if (!MediationUtil.isValidJSONArray(configArray)) {
            return
        }
        for (i in configArray.indices) {
            // jsonObject throws IllegalArgumentException when an element is not a JSON object,
            // which stops the loop with the earlier units already added.
            val config = configArray.get(i).jsonObject
            val unit = InterstitialConfigUnit()
            unit.parseJson(config)
            this.config.add(unit)
        }
    }

    fun getItBaseDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        // Null comes back in two cases: the index is at or past the end, or the unit has no bd
        // group. An empty it list is returned unchanged.
        return config[index].bd?.it
    }

    fun getItBaseDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].bdDt?.it
    }

    /**
     * Unlike BannerConfig.getBuildNum, this has no automation override, so only the parsed value
     * or -1 comes back.
     */
    fun getBuildNum(index: Int): Int {
        if (config.size <= index) {
            return -1
        }
        return config[index].buildNum
    }

    fun getItDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].d?.it
    }

    fun getItDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].dDt?.it
    }

    fun getItEarlyCohortConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ec?.it
    }

    fun getItEarlyCohortDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ecDt?.it
    }

    fun getItPriceCeilingConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].pc?.it
    }

    fun getItPriceCeilingDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].pcDt?.it
    }

    fun getOrder(index: Int): String? {
        if (config.size <= index) {
            // An index past the end gives an empty string here, while the list getters give null.
            return ""
        }
        return config[index].order
    }

    fun getRvbBaseDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        // Reads the rvb list from the same bd group that getItBaseDefaultConfig reads it from,
        // with the same null rules.
        return config[index].bd?.rvb
    }

    fun getRvbBaseDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].bdDt?.rvb
    }

    fun getRvbDefaultConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].d?.rvb
    }

    fun getRvbDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].dDt?.rvb
    }

    fun getRvbEarlyCohortConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ec?.rvb
    }

    fun getRvbEarlyCohortDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ecDt?.rvb
    }

    fun getRvbPriceCeilingConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].pc?.rvb
    }

    fun getRvbPriceCeilingDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        // The last pair reads the rvb list of pcDt, which is null when the index is past the end
        // or when pcDt is absent.
        return config[index].pcDt?.rvb
    }

}
