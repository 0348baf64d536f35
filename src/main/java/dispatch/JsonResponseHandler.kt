/*
 * Turns JSON messages into typed objects and passes them on. onError and onSession unwrap a Data
 * envelope, build an Error or Session from its inner JSON through reflection, then notify the
 * session listener, the raw observer and the status callback. parseObject matches each
 * primary-constructor parameter to the member property with the same name. valueFor then reads
 * that property's value from the JSON, using the key named by a FieldName annotation or else the
 * property name. setListener can replace the listener at any time.
 */
package dispatch

import ignite.client.getNullableIntList

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import androidx.versionedparcelable.a_2
import auth.SessionConnection
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import app.install.Observer
import installer.ActionState
import installer.RequestHandler.ActionKind
import org.json.JSONObject
import serialization.FieldName
import util.Preconditions
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

class JsonResponseHandler(
    listener: SessionConnection.SessionCallback?,
    val rawCallback: Observer?,
    val statusCallback: ActionState?,
) : ConnectionListener() {

    /**
     * Mutable so that setListener can swap it; onError copies it to a local so the null check and
     * the call see the same reference.
     */
    private var listener: SessionConnection.SessionCallback? = listener

    override fun onError(error: String?) {
        // A null error returns before any callback runs, so the raw and status callbacks never
        // hear of it.
        if (error == null) return
        val currentListener: SessionConnection.SessionCallback? = listener
        if (currentListener != null) {
            val incomingMessage = Data.fromJson(error)
            val json = JSONObject(incomingMessage.jsonData)
            val reason = json.parseObject(Error::class)
            // parseObject returns null only when the class has no primary constructor; this early
            // return also skips the raw and status callbacks.
            if (reason == null) {
                Preconditions.report("Unable to parse json")
                return
            } else {
                // The task id lives on the envelope, not in the inner JSON, so it is copied onto
                // the parsed error.
                reason.taskId = incomingMessage.taskId
                currentListener.onError(reason)
            }
        }

        // If we have any custom callbacks set, report the raw data
        rawCallback?.onResponse(error)
        statusCallback?.handle(ActionKind.ERROR)
    }

    override fun onSession(session: String?) {
        // Unlike onError, a null session throws here instead of being ignored.
        val incomingMessage = Data.fromJson(session!!)
        val json = JSONObject(incomingMessage.jsonData)
        val sess = json.parseObject(Session::class)
        if (sess == null) {
            Preconditions.report("Unable to parse json")
            return
        }

        listener?.onSuccess(sess)
        // The status callback advances after every successful parse, whether or not a listener is
        // attached.
        statusCallback?.handle(ActionKind.PERFORM_NEXT)
    }

    override fun setListener(listener: SessionConnection.SessionCallback?) {
        this.listener = listener
    }

    private fun <T : Any> JSONObject.parseObject(clazz: KClass<T>): T? {
        val props = clazz.memberProperties
        val constructor: KFunction<T> = clazz.primaryConstructor ?: return null
        val properties: List<KProperty1<T, Any?>?> =
            constructor.parameters.map { param -> props.find { prop -> prop.name == param.name } as KProperty1<T, Any?>? }
        val propertyValues: MutableList<Any?> = arrayListOf()

        for (property in properties) {
            val value = property?.valueFor(this@parseObject)
            propertyValues.add(value)
        }
        return constructor.call(*propertyValues.toTypedArray())
    }

    private fun <T : Any> KProperty1<T, Any?>.valueFor(json: JSONObject): Any? {
        // resolve aliasing
        val fieldName =
            this.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
        // For example, a property named count with no FieldName annotation is read from the key
        // "count".
        val jsonFieldName: String = fieldName ?: name

        // Types are matched exactly. Non-null types use org.json getters, which throw on a missing
        // key. Nullable types use the getNullable helpers.
        return when (returnType) {
            Boolean::class.createType() -> json.getBoolean(jsonFieldName)
            Int::class.createType() -> json.getInt(jsonFieldName)
            String::class.createType() -> json.getString(jsonFieldName)
            Double::class.createType() -> json.getDouble(jsonFieldName)

            String::class.createType().withNullability(true) ->
                json.getNullableString(jsonFieldName)

            Int::class.createType().withNullability(true) ->
                json.getNullableInt(jsonFieldName)

            Double::class.createType().withNullability(true) ->
                json.getNullableDouble(jsonFieldName)

            Boolean::class.createType().withNullability(true) ->
                json.getNullableBoolean(jsonFieldName)

            else -> {
                if (a_2.C(this, List::class.java)) {
                    val method = javaGetter ?: return null
                    val returnType = method.genericReturnType
                    // A list type without generic arguments yields null.
                    if (returnType !is ParameterizedType) {
                        return null
                    }

                    val elementClass = a_2.e(returnType) as Class<*>
                    // isAssignableFrom is also true for a supertype of String, so a List<Any>
                    // element type takes the string-list path.
                    if (elementClass.isAssignableFrom(String::class.java)) {
                        return json.getNullableStringList(jsonFieldName)
                    }
                    if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                        return json.getNullableIntList(jsonFieldName)
                    }

                    val value = arrayListOf<Any>()
                    // optJSONArray yields null for a missing key or a non-array value, and the
                    // property then becomes null.
                    val array = json.optJSONArray(jsonFieldName) ?: return null
                    for (i in 0 until array.length()) {
                        a_2.w(elementClass, a_2.m(array, i), value)
                    }

                    return value
                }

                // org.json's isNull is true for both an explicit JSON null and a missing key.
                if (json.isNull(jsonFieldName)) {
                    return null
                }

                a_2.f(this, a_2.n(json, jsonFieldName))
            }
        }
    }
}
