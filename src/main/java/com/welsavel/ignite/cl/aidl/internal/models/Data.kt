/*
 * Builds Data from a JSON string, keeping the data payload alongside optional partner metadata and
 * task id.
 */
package com.welsavel.ignite.cl.aidl.internal.models

import androidx.versionedparcelable.a_2
import ignite.client.getNullableString
import org.json.JSONException
import org.json.JSONObject

data class Data(
    val jsonData: String,
    val partnerMetadata: String? = null,
    val taskId: String? = null
){
    companion object{
        @Throws(JSONException::class)
        fun fromJson(json: String): Data {
            // Malformed JSON makes the JSONObject constructor throw JSONException, which fromJson
            // passes on to its caller.
            val jsonObject = JSONObject(json)
            val partnerMetadata = jsonObject.getNullableString("partnerMetadata")
            // The payload is read from the "data" key through a_2.n, while the two optional fields
            // go through getNullableString.
            return Data(
                jsonData = a_2.n(jsonObject, "data"),
                partnerMetadata = jsonObject.getNullableString("partnerMetadata"),
                taskId = jsonObject.getNullableString("taskId")
            )
        }
    }
}
