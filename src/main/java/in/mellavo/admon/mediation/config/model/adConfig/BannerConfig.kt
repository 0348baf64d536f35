/*
 * Holds the banner entries parsed from a JSON array as a list of BannerConfigUnit objects and
 * returns each field of an entry by its position. parseJson appends one unit per array element and
 * must run first. When the index is at or past the end, the getters return null for lists, -1 for
 * the build number and an empty string for the order. Only getBuildNum can bypass the parsed data,
 * which it does while automation is running.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class BannerConfig {
    /**
     * This variable stores the JSON data related to the banner ad.
     */
    private val config = ArrayList<BannerConfigUnit>()

    fun parseJson(configArray: JsonArray) {
        if (!MediationUtil.isValidJSONArray(configArray)) {
            return
        }
        for (i in configArray.indices) {
            val config = configArray.get(i).jsonObject
            val unit = BannerConfigUnit()
            unit.parseJson(config)
            this.config.add(unit)
        }
    }

    fun getBaseDefaultConfig(index: Int): List<String>? {
        // A negative index passes this check and makes the list lookup throw
        // IndexOutOfBoundsException, so callers must pass 0 or more.
        if (config.size <= index) {
            return null
        }
        return config[index].bd
    }

    fun getBaseDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].bdDt
    }

    fun getBuildNum(index: Int): Int {
        if (AdmonMediation.getInstance().isAutomationRunning) {
            // While automation runs, a non-empty BuildNum user value wins for every index, even
            // one past the end: "42" returns 42.
            val bNum = AutomationData.getInstance().getPrimitiveUserData("BuildNum")
            if (bNum.isNotEmpty()) {
                // A non-numeric value such as "4a" makes toInt throw NumberFormatException.
                return bNum.toInt()
            }
        }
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

    fun getDefaultDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].dDt
    }

    fun getDoubleBannersConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].tb
    }

    fun getEarlyCohortConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ec
    }

    fun getEarlyCohortDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].ecDt
    }

    fun getOrder(index: Int): String? {
        if (config.size <= index) {
            // This returns an empty string here, while the list getters return null for the same
            // case.
            return ""
        }
        return config[index].order
    }

    fun getPriceCeilingConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].pc
    }

    fun getPriceCeilingDTConfig(index: Int): List<String>? {
        if (config.size <= index) {
            return null
        }
        return config[index].pcDt
    }
}
