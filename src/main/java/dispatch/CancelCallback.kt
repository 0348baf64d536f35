/*
 * Handles only the error outcome of a cancellation task. handleData unwraps a Data envelope and
 * builds an Error from its jsonData by reflection over the primary constructor. It stamps the
 * Error with the envelope's taskId, writes its message to the Android error log and hands it to
 * dispatchWithFallback, along with a lambda that asks the shared ActionState to perform the next
 * action. fallbackEnabled only reaches the TaskResponseHandler constructor.
 */
package dispatch

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableIntList

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import android.util.Log
import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import installer.ActionState
import installer.RequestHandler
import logging.Logger2
import org.json.JSONObject
import serialization.FieldName
import util.Preconditions
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

internal class CancelCallback(
    private val logger: Logger2?,
    private val actionHandler: ActionState,
    fallbackEnabled: Boolean
) : TaskResponseHandler(fallbackEnabled) {

    override fun handleData(data: String?) {
        logger?.log("Cancellation failed with error: $data")
        // A null data string is logged and otherwise ignored: no Error is built and nothing is
        // dispatched.
        if (data != null) {
            val responseData = Data.fromJson(data)
            val errorJson = responseData.jsonData
            val jsonObject = JSONObject(errorJson)
            // Build the constructor arguments by matching each parameter to the property of the same name
            val properties = Error::class.memberProperties
            // Arguments line up positionally with the constructor's parameters; a parameter
            // without a same-named property of Error receives null.
            val arguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.firstOrNull { it.name == parameter.name }
                if (property != null) {
                    // A FieldName annotation overrides the JSON key
                    val key = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                        ?: property.name
                    val returnType = property.returnType
                    // KType equality keeps non-null and nullable variants apart, so a non-null
                    // property must be present in the JSON or its strict getter throws
                    // JSONException, while a nullable one goes through a getNullable helper.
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
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    jsonObject.getNullableStringList(key)
                                } else if (elementClass.isAssignableFrom(Int::class.java)) {
                                    jsonObject.getNullableIntList(key)
                                } else {
                                    val items = ArrayList<Any?>()
                                    // A key that is absent or not an array gives null, not an
                                    // empty list; otherwise a_2.w receives each slot along with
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
                        // Other property types are read only when the key exists and is not JSON
                        // null.
                        !jsonObject.isNull(key) -> a_2.f(property, a_2.n(jsonObject, key))
                        else -> null
                    }
                } else {
                    null
                }
            }?.toTypedArray()
            // With no primary constructor, both the arguments and the call chain are null, which
            // leads to Preconditions.fail below.
            val error = Error::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
            if (error != null) {
                // The task id comes from the envelope, not from the jsonData fields, so it is set
                // after construction.
                error.taskId = responseData.taskId
                // Calling toString on a null message logs the text "null" instead of throwing.
                Log.e("[Ignite Svc Cxn API]", error.message.toString())
                // EmptyAction and the lambda requesting RequestHandler.ActionKind.PERFORM_NEXT are
                // both handed to dispatchWithFallback, which decides when the lambda runs.
                dispatchWithFallback(error, EmptyAction) {
                    actionHandler.handle(RequestHandler.ActionKind.PERFORM_NEXT)
                }
            } else {
                Preconditions.fail("Unable to parse json")
            }
        }
    }

}
