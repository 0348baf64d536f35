/*
 * Gives connection implementations shared helpers: a precondition check that reports failures to
 * an optional callback, the Android log and an optional logger, a call that stamps a version name
 * into a Bundle, and a guarded runner. The nested JsonErrorParser builds an Error from a JSON
 * response by reflection. It unwraps the Data envelope and matches each primary-constructor
 * parameter of Error to the member property with the same name. It then reads a value from the
 * payload according to that property's declared type, calls the constructor and passes the result
 * to the callback.
 */
package app.install

import ignite.client.getOptionalStringList

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import ignite.client.JsonValueConverter
import ignite.service.ActionHandler
import android.os.Bundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import androidx.versionedparcelable.a_2
import util.Preconditions
import serialization.FieldName
import logging.Logger2
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

abstract class BaseConnection(val actionHandler: ActionHandler?, val logger: Logger2?) : Connection {

    /**
     * The checks run in order, so a disconnected call whose extras hold more than five entries
     * reports the metadata error, not the connection error. Each error carries taskId and the
     * "partnerMetadata" extra, and the method returns true only when neither check fires.
     */
    fun validate(
        connected: Boolean,
        extras: Bundle,
        callback: IResponseCallback<*, Error, *>? = null,
        taskId: String? = null,
        prefix: String = ""
    ): Boolean {
        val (message, error) = when {
            extras.size() > 5 -> {
                "Metadata is not valid" to Error(
                    23,
                    "Metadata is not valid",
                    taskId,
                    extras.getString("partnerMetadata")
                )
            }
            !connected -> {
                "Ignite Service is not connected" to Error(
                    25,
                    "Ignite Service is not connected",
                    taskId,
                    extras.getString("partnerMetadata")
                )
            }
            else -> null to null
        }

        if (message != null && error != null) {
            Log.e("[Ignite Services SDK]", message)
            callback?.onError(error)
            logger?.log("$prefix $message")
            return false
        } else {
            return true
        }
    }

    /**
     * The given Bundle is changed in place and returned, because apply returns its receiver.
     */
    fun addSdkVersion(extras: Bundle) = extras.apply {
        putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "2.0.2")
    }

    /**
     * Passes this connection, the fallback value and the logger to JsonValueConverter.runSafely
     * together with the action.
     */
    fun <R> measure(default: R, actionCall: () -> R): R =
        JsonValueConverter.runSafely(this, default, logger, actionCall)

    class JsonErrorParser(private val callback: IResponseCallback<*, Error, *>?) : Observer {

        @Suppress("IMPLICIT_CAST_TO_ANY")
        override fun onResponse(json: String) {

            val data = Data.fromJson(json)

            val dataObject = JSONObject(data.jsonData)

            val error = Error::class
            val properties = error.memberProperties
            val constructor = error.primaryConstructor
            // Arguments follow the constructor's parameter order, which the reflective call needs.
            // A parameter with no property of the same name gets null.
            val parameters = constructor?.parameters?.map {
                val property = properties.find { property -> property.name == it.name }

                property?.let { property -> parseProperty(dataObject, property) }
            }?.toTypedArray()

            // With no primary constructor, msg stays null and parsing fails through Preconditions.
            val msg = constructor?.call(*(parameters ?: emptyArray()))

            if (msg != null) {
                // The task id from the Data envelope replaces whatever the constructor set.
                msg.taskId = data.taskId
                callback?.onError(msg)
            } else {
                Preconditions.fail("Unable to parse json")
            }
        }

        private fun parseProperty(
            jsonObject: JSONObject,
            property: KProperty1<Error, *>
        ): Any? {

            // The JSON key is the FieldName annotation on the backing field if there is one,
            // otherwise the property name. For example, an unannotated property "code" reads the
            // key "code".
            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()
                ?.firstOrNull()?.value ?: property.name

            // Types are compared exactly, so String and String? fall to different branches. The
            // non-null JSONObject getters throw JSONException when the key is missing or cannot be
            // converted.
            return when (property.returnType) {
                Boolean::class.createType() -> jsonObject.getBoolean(fieldName)
                Int::class.createType() -> jsonObject.getInt(fieldName)
                String::class.createType() -> jsonObject.getString(fieldName)
                Double::class.createType() -> jsonObject.getDouble(fieldName)
                String::class.createType().withNullability(true) -> jsonObject.getNullableString(fieldName
                )
                Int::class.createType().withNullability(true) -> jsonObject.getNullableInt(fieldName
                )
                Double::class.createType().withNullability(true) -> jsonObject.getNullableDouble(fieldName
                )
                Boolean::class.createType().withNullability(true) -> jsonObject.getNullableBoolean(fieldName
                )
                else -> if (a_2.C(property, List::class.java)) {
                    val type = property.javaGetter?.genericReturnType
                    // A list property without a parameterized generic return type yields null.
                    if (type !is ParameterizedType) return null
                    val typeClass = a_2.e(type) as Class<*>
                    when {
                        typeClass.isAssignableFrom(String::class.java) -> jsonObject.getNullableStringList(fieldName
                        )
                        typeClass.isAssignableFrom(Int::class.java) -> jsonObject.getOptionalStringList(fieldName
                        )
                        else -> {
                            val list = mutableListOf<Any>()

                            // A missing key, or a key that does not hold an array, yields null
                            // instead of an empty list.
                            val jsonArray = jsonObject.optJSONArray(fieldName) ?: return null

                            for (i in 0 until jsonArray.length()) {
                                a_2.w(typeClass, a_2.m(jsonArray, i), list)
                            }
                            return list
                        }
                    }
                } else if (!jsonObject.isNull(fieldName)) {
                    // JSONObject.isNull is true both for an absent key and for an explicit JSON
                    // null, so either case reaches the final null branch.
                    val stringJsonValue = a_2.n(jsonObject, fieldName)
                    a_2.f(property, stringJsonValue)
                } else {
                    null
                }

            }
        }
    }
}
