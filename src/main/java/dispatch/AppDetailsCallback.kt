/*
 * Turns the results of an application-details task into calls on an optional IResponseCallback.
 * Each TaskResponseHandler hook logs through the optional Logger2 and passes the raw data to a
 * notifier. Only onRequestSkipped parses the data: it unwraps a Data envelope, fills an
 * ApplicationSummaryData by reflection over its primary constructor, and wraps the summary in an
 * AppDetailsResponse that carries the envelope's partner metadata. The shared ActionState goes
 * along with both errors and successes.
 */
package dispatch

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableIntList

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import installer.ActionState
import logging.Logger2
import serialization.FieldName
import util.Preconditions
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

/**
 * fallbackEnabled is not stored here; it only reaches the TaskResponseHandler constructor.
 */
internal class AppDetailsCallback(
    private val logger: Logger2?,
    private val actionHandler: ActionState,
    private val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
    fallbackEnabled: Boolean
) : TaskResponseHandler(fallbackEnabled) {

    override fun handleData(data: String?) {
        logger?.log("Get application details failed with data: $data")
        // The data string, which may be null, is passed on unparsed.
        handleErrorJson(data, actionHandler, callback)
    }

    override fun onRequestCompleted(data: String?) {
        logger?.log("Get applications details scheduled")
        notifyScheduled(data, callback)
    }

    override fun onRequestSkipped(data: String?) {
        logger?.log("Get application details success $data")
        // A null data string ends here without any callback notification.
        if (data != null) {
            val responseData = Data.fromJson(data)
            val json = responseData.jsonData
            val jsonObject = JSONObject(json)
            // Build the constructor arguments by matching each parameter to the property of the same name
            val properties = ApplicationSummaryData::class.memberProperties
            // Arguments follow the constructor's parameter order, which the positional call below
            // relies on; a parameter with no same-named property gets null.
            val arguments = ApplicationSummaryData::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    // A FieldName annotation overrides the JSON key
                    val key = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                        ?: property.name
                    val returnType = property.returnType
                    // Branch order matters: KType equality keeps String and String? apart, so a
                    // non-null property takes a strict getter that throws JSONException when the
                    // key is missing, while an Int? property, for example, fails the Int test and
                    // lands on getNullableInt.
                    when {
                        returnType == Boolean::class.createType() -> jsonObject.getBoolean(key)
                        returnType == Int::class.createType() -> jsonObject.getInt(key)
                        returnType == String::class.createType() -> jsonObject.getString(key) as Any
                        returnType == Double::class.createType() -> jsonObject.getDouble(key)
                        returnType == String::class.createType().withNullability(true) ->
                            jsonObject.getNullableString(key)
                        returnType == Int::class.createType().withNullability(true) ->
                            jsonObject.getNullableInt(key)
                        returnType == Double::class.createType().withNullability(true) ->
                            jsonObject.getNullableDouble(key)
                        returnType == Boolean::class.createType().withNullability(true) ->
                            jsonObject.getNullableBoolean(key)
                        a_2.C(property, List::class.java) -> {
                            val type = property.javaGetter?.genericReturnType
                            // A raw, non-parameterized getter type gives a null argument.
                            if (type is ParameterizedType) {
                                val elementClass = a_2.e(type) as Class<*>
                                // The test runs from the element side, so String or a supertype of
                                // it such as Object selects the string-list helper before Integer
                                // is tried.
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    jsonObject.getNullableStringList(key)
                                } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    jsonObject.getNullableIntList(key)
                                } else {
                                    val items = ArrayList<Any?>()
                                    // An absent or non-array key gives null rather than an empty
                                    // list; otherwise each slot is handed to a_2.w together with
                                    // items.
                                    val array = jsonObject.optJSONArray(key)
                                    if (array != null) {
                                        for (i in 0 until array.length()) {
                                            a_2.w(elementClass, a_2.m(array, i), items)
                                        }
                                        items
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        // Any other type is read only when the key exists and is not JSON null.
                        !jsonObject.isNull(key) -> a_2.f(property, a_2.n(jsonObject, key))
                        else -> null
                    }
                } else {
                    null
                }
            }?.toTypedArray()
            // Without a primary constructor the chain yields null and the failure branch below
            // runs.
            val appDetailsResponse: AppDetailsResponse? = ApplicationSummaryData::class.primaryConstructor
                ?.call(*(arguments ?: arrayOf()))
                ?.let {
                    // Only applicationSummary of the built object is kept, with null as the first
                    // argument.
                    AppDetailsResponse(null, it.applicationSummary)
                }
            if (appDetailsResponse != null) {
                // Metadata comes from the envelope, not from jsonData, so it is set after
                // construction.
                appDetailsResponse.partnerMetaData = responseData.partnerMetadata
                notifySuccess(appDetailsResponse, callback, actionHandler)
            } else {
                Preconditions.fail("Unable to parse json")
            }
        }
    }

    override fun onRequestFailed(data: String?) {
        logger?.log("Get application details start $data")
        notifyStarted(data, callback)
    }

}
