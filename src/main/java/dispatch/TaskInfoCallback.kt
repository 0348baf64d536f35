/*
 * Handles the two outcomes of a task-info request. handleData treats its data as a failure and
 * passes it, with stateMachine and callback, to handleErrorJson. onRequestSkipped treats its data
 * as a success and builds a TaskInfo by reflection. It matches each primary-constructor parameter
 * to a same-named property and reads that property's JSON key according to its declared type. It
 * then sends a TaskInfoResponse through notifySuccess with the same stateMachine and callback.
 */
package dispatch

import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import installer.ActionState
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import logging.Logger2
import org.json.JSONObject
import serialization.FieldName
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableInt
import ignite.client.getNullableString
import ignite.client.getNullableStringList
import ignite.client.getNullableIntList

/**
 * fallbackEnabled is only passed up to TaskResponseHandler. logger may be null, and nothing is
 * logged then.
 */
class TaskInfoCallback(
    private val logger: Logger2?,
    private val stateMachine: ActionState,
    private val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
    fallbackEnabled: Boolean,
) : TaskResponseHandler(fallbackEnabled = fallbackEnabled) {

    override fun handleData(data: String?) {
        logger?.log("Get task info failed with data: $data")
        handleErrorJson(data, stateMachine, callback)
    }

    override fun onRequestSkipped(data: String?) {
        logger?.log("Get task info success $data")

        // Null data ends here: nothing is parsed and notifySuccess is never called.
        data?.let {
            // An invalid JSON string makes the JSONObject constructor throw JSONException.
            val jObject = JSONObject(data)

            val memberProperties = TaskInfo::class.memberProperties
            val primaryConstructor = TaskInfo::class.primaryConstructor

            // Constructor arguments are read from the JSON by the property's @FieldName, or its name if none
            val args = primaryConstructor?.parameters?.map {
                // A constructor parameter with no same-named member property gets null as its
                // argument.
                val property = memberProperties.firstOrNull { field -> field.name == it.name }
                    ?: return@map null

                // The @FieldName value is read from the backing Java field's annotations. With no
                // backing field or no annotation, the Kotlin name is the key. For example, a
                // property n annotated @FieldName("task_id") is read from "task_id".
                val propertyName = property.javaField?.annotations?.filterIsInstance<FieldName>()
                    ?.firstOrNull()?.value ?: property.name
                // Exact type equality picks the reader, so Int matches only non-null Int, while
                // Int? falls to getNullableInt. The non-null org.json getters throw JSONException
                // on a missing or unconvertible key.
                when {
                    property.returnType == Boolean::class.createType() -> jObject.getBoolean(propertyName)
                    property.returnType == Int::class.createType() -> jObject.getInt(propertyName)
                    property.returnType == String::class.createType() -> jObject.getString(propertyName)
                    property.returnType == Double::class.createType() -> jObject.getDouble(propertyName)
                    property.returnType == String::class.createType().withNullability(true) -> jObject.getNullableString(
                        propertyName
                    )

                    property.returnType == Int::class.createType().withNullability(true) -> jObject.getNullableInt(
                        propertyName
                    )

                    property.returnType == Double::class.createType().withNullability(true) -> jObject.getNullableDouble(
                        propertyName
                    )

                    property.returnType == Boolean::class.createType().withNullability(true) -> jObject.getNullableBoolean(
                        propertyName
                    )

                    // Taken when a_2.C(property, List::class.java) is true. The reader is then
                    // chosen from the getter's generic return type.
                    a_2.C(property, List::class.java) -> {
                        val genericType = property.javaGetter?.genericReturnType
                        if (genericType is ParameterizedType) {
                            // The Class returned by a_2.e decides the branch. String and Int use
                            // the nullable list readers, and any other class goes through the loop
                            // below.
                            val parameterizedType = a_2.e(genericType) as Class<*>
                            when {
                                parameterizedType.isAssignableFrom(String::class.java) -> jObject.getNullableStringList(
                                    propertyName
                                )

                                parameterizedType.isAssignableFrom(Int::class.java) -> jObject.getNullableIntList(
                                    propertyName
                                )

                                else -> {
                                    val items = ArrayList<Any>()
                                    // optJSONArray gives null for a missing key or a non-array
                                    // value, and the argument is then null.
                                    val jArray = jObject.optJSONArray(propertyName)
                                    if (jArray != null) {
                                        for (i in 0 until jArray.length()) {
                                            // Each index i is passed through a_2.m and a_2.w
                                            // together with the class and the shared items list,
                                            // which becomes the argument.
                                            a_2.w(parameterizedType, a_2.m(jArray, i), items)
                                        }
                                        items
                                    } else {
                                        null
                                    }
                                }
                            }
                        } else {
                            // A non-parameterized List return type yields a null argument.
                            null
                        }
                    }

                    else -> if (jObject.isNull(propertyName)) {
                        // isNull is true both for a JSON null and for an absent key, so either
                        // gives null.
                        null
                    } else {
                        // Any other type goes through a_2.f with the property and a_2.n's result
                        // for the key.
                        a_2.f(property, a_2.n(jObject, propertyName))
                    }
                }
            }?.toTypedArray()

            // args is null only when there is no primary constructor. The call is then on null
            // too, and error throws IllegalStateException. A mismatched argument, such as null for
            // a non-null parameter, makes call throw instead.
            val taskInfo = TaskInfo::class.primaryConstructor?.call(*(args ?: emptyArray()))
                ?: error("Unable to parse json")
            // taskId and partnerMetadata are copied from the parsed TaskInfo into the response
            // alongside it.
            notifySuccess(
                TaskInfoResponse(taskInfo, taskInfo.taskId, taskInfo.partnerMetadata),
                callback,
                stateMachine
            )
        }
    }
}
