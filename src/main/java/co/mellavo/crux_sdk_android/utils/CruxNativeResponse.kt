package co.mellavo.crux_sdk_android.utils

import org.json.JSONObject

/**
 * One answer of the crux part: whether the call worked and its data.
 */
class CruxNativeResponse(val status: Boolean = true, val responseObject: JSONObject = JSONObject()) {
    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("status", status)
        json.put("data", responseObject)
        return json
    }

    override fun toString(): String = toJSON().toString()
}
