/*
 * Turns incoming task responses into client callbacks. Received payloads go to the subclass's
 * handleData. The helpers parse JSON into Error or TaskInfo models by reflection and post them to
 * an IResponseCallback on the UI thread. ActionState is told FINISH before a success is posted, or
 * PERFORM_NEXT when an error takes the fallback path. Unparseable models end in
 * Preconditions.fail.
 */
package dispatch

import ignite.client.runOnUiThread

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableIntList

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import util.Preconditions
import ignite.service.ResponseListener
import installer.ActionState
import installer.RequestHandler
import org.json.JSONObject
import serialization.FieldName
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

/**
 * fallbackEnabled is fixed per instance and only consulted by dispatchWithFallback, together with
 * the error code.
 */
abstract class TaskResponseHandler(@JvmField val fallbackEnabled: Boolean) : ResponseListener() {

    override fun onRequestStarted(qId: String?) {}
    override fun onRequestSkipped(qId: String?) {}
    override fun onRequestCompleted(qId: String?) {}
    override fun onRequestFailed(qId: String?) {}

    /**
     * The received identifier string is handed to handleData unchanged; the other lifecycle hooks
     * are deliberately no-ops.
     */
    override fun onRequestReceived(qId: String?) = handleData(qId)

    abstract fun handleData(data: String?)

    /**
     * Runs [fallbackBranch] for error code 14 when fallback is enabled, otherwise [successBranch].
     */
    fun dispatchWithFallback(
        error: Error,
        successBranch: () -> Unit,
        fallbackBranch: () -> Unit,
    ) {
        // Example: with fallbackEnabled true, code 14 runs fallbackBranch; code 13, or any code
        // with fallback disabled, runs successBranch.
        if (fallbackEnabled && error.code == 14) {
            fallbackBranch()
        } else {
            successBranch()
        }
    }

    fun <R : Response, E : Error> notifySuccess(
        result: R,
        callBack: IResponseCallback<R, E, *>?,
        callback: ActionState,
    ) {
        // FINISH is handled synchronously on the calling thread before onSuccess is posted, and it
        // happens even when callBack is null.
        callback.handle(RequestHandler.ActionKind.FINISH)
        runOnUiThread {
            callBack?.onSuccess(result)
        }
    }

    fun handleErrorJson(
        json: String?,
        callback: ActionState,
        callBack: IResponseCallback<*, Error, *>?,
    ) {
        // A null payload is ignored silently and never reaches Preconditions.fail.
        if (json == null) return
        val dataModel = Data.fromJson(json)
        // The envelope's jsonData is itself a JSON string and is parsed a second time to get the
        // error body.
        val errorJson = JSONObject(dataModel.jsonData)

        val httpErrorModel = Error::class.fromJsonConfiguredStrict(errorJson)
        if (httpErrorModel != null) {
            // The delivered error always carries the envelope's task id, whatever the body
            // contained.
            httpErrorModel.taskId = dataModel.taskId

            // On the fallback path the client callback is never invoked; only ActionState receives
            // PERFORM_NEXT.
            dispatchWithFallback(
                error = httpErrorModel,
                successBranch = {
                    if (callBack != null) {
                        runOnUiThread(ErrorCallbackNotifier(callBack, httpErrorModel))
                    }
                },
                fallbackBranch = { callback.handle(RequestHandler.ActionKind.PERFORM_NEXT) }
            )
            return
        }
        // The parser returns null only when Error has no primary constructor, so malformed JSON
        // throws earlier rather than reaching this line.
        Preconditions.fail("Unable to parse json")
    }

    fun <E : Error> notifyScheduled(json: String?, callBack: IResponseCallback<*, E, *>?) {
        if (json == null) return
        // Unlike handleErrorJson, the payload here is parsed directly as TaskInfo with no Data
        // envelope; notifyStarted below differs only in calling onStart.
        val taskInfoJson = JSONObject(json)
        val taskInfoModel = TaskInfo::class.fromJsonConfiguredStrict(taskInfoJson)
        if (taskInfoModel != null) {
            runOnUiThread {
                callBack?.onScheduled(taskInfoModel)
            }
            return
        }
        Preconditions.fail("Unable to parse json")
    }

    fun <E : Error> notifyStarted(json: String?, callBack: IResponseCallback<*, E, *>?) {
        if (json == null) return
        val taskInfoJson = JSONObject(json)
        val taskInfoModel = TaskInfo::class.fromJsonConfiguredStrict(taskInfoJson)
        if (taskInfoModel != null) {
            runOnUiThread {
                callBack?.onStart(taskInfoModel)
            }
            return
        }
        Preconditions.fail("Unable to parse json")
    }

    /**
     * Builds an instance through the primary constructor, reading each parameter from [json]
     * under its [FieldName] value or, if absent, the property name.
     */
    private fun <T : Any> KClass<T>.fromJsonConfiguredStrict(json: JSONObject): T? {
        // Each constructor parameter is matched to a member property by name; a parameter with no
        // such property receives null.
        val properties = memberProperties
        val args = primaryConstructor?.parameters?.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property != null) {
                // The JSON key comes from a FieldName annotation on the backing field, so a
                // property taskId annotated with FieldName "task_id" is read from "task_id".
                val name = property.javaField?.annotations
                    ?.filterIsInstance<FieldName>()
                    ?.firstOrNull()
                    ?.value
                    ?: property.name
                val returnType = property.returnType
                when {
                    // Non-null Boolean, Int, String and Double use the throwing getters, so a
                    // missing key aborts the whole parse; the nullable types use the getNullable
                    // helpers instead.
                    returnType == Boolean::class.createType() -> json.getBoolean(name)
                    returnType == Int::class.createType() -> json.getInt(name)
                    returnType == String::class.createType() -> json.getString(name)
                    returnType == Double::class.createType() -> json.getDouble(name)
                    returnType == String::class.createType().withNullability(true) ->
                        json.getNullableString(name)
                    returnType == Int::class.createType().withNullability(true) ->
                        json.getNullableInt(name)
                    returnType == Double::class.createType().withNullability(true) ->
                        json.getNullableDouble(name)
                    returnType == Boolean::class.createType().withNullability(true) ->
                        json.getNullableBoolean(name)
                    // For lists, String and Int elements go through the list helpers, while any
                    // other element type is collected one entry at a time into a new ArrayList.
                    a_2.C(property, List::class.java) -> {
                        val type = property.javaGetter?.genericReturnType
                        if (type is ParameterizedType) {
                            val itemClass = a_2.e(type) as Class<*>
                            if (itemClass.isAssignableFrom(String::class.java)) {
                                json.getNullableStringList(name)
                            } else if (itemClass.isAssignableFrom(Int::class.java)) {
                                json.getNullableIntList(name)
                            } else {
                                val items = ArrayList<Any?>()
                                val array = json.optJSONArray(name)
                                if (array != null) {
                                    for (i in 0 until array.length()) {
                                        a_2.w(itemClass, a_2.m(array, i), items)
                                    }
                                    items
                                } else {
                                    // A missing or non-array key gives null rather than an empty
                                    // list.
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    }
                    // Any remaining type is read only when the key is present and not JSON null;
                    // otherwise the argument is null.
                    !json.isNull(name) -> a_2.f(property, a_2.n(json, name))
                    else -> null
                }
            } else {
                null
            }
        }?.toTypedArray()
        // Arguments stay in constructor parameter order; without a primary constructor the result
        // is null.
        return primaryConstructor?.call(*(args ?: arrayOf()))
    }
}
