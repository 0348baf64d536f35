/*
 * Turns JSON strings into Error and Session objects by reflection and passes them to a
 * SessionConnection.SessionCallback. Each parse method unwraps a Data envelope and reads its
 * jsonData as a JSONObject. It then walks the target class's primary constructor parameters in
 * order, reads the matching property from the JSON with a getter picked by the property's type,
 * and calls the constructor with the results. The listener sits in a mutable field that
 * setListener replaces, and a null listener means parsed results are not delivered.
 */
package dispatch

import ignite.client.getNullableStringList

import ignite.client.getNullableString

import ignite.client.getNullableIntList

import ignite.client.getNullableInt

import ignite.client.getNullableDouble

import ignite.client.getNullableBoolean

import util.Preconditions
import androidx.versionedparcelable.a_2
import auth.SessionConnection
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import serialization.FieldName
import java.lang.reflect.ParameterizedType
import org.json.JSONObject

/**
 * Both parse methods read the listener field only when they finish, so a setListener call made
 * before parsing decides who is notified.
 */
class JsonResponseParser(private var listener : SessionConnection.SessionCallback?) : ConnectionListener() {

    /**
     * A null call does nothing: there is no parse, no callback and no failure. After a successful
     * parse, the envelope's taskId is also copied onto the Error.
     */
    override fun parseError(call: String?) {
        call?.let {
            // Only the envelope's jsonData string holds the Error fields. taskId is read from the
            // envelope itself further down.
            val data = Data.fromJson(call)
            val jsonData = JSONObject(data.jsonData)
            // The map is keyed by name so each constructor parameter can find the property with
            // the same name. A parameter with no such property gets a null argument.
            val props = Error::class.memberProperties.associateBy { it.name }

            val constructor = Error::class.primaryConstructor

            // args keeps the constructor's parameter order, because call() matches arguments to
            // parameters by position.
            @Suppress("UNCHECKED_CAST")
            val args = constructor?.parameters?.map { param ->

                val prop = props[param.name] ?: return@map null
                // JSON key comes from @FieldName on the backing field, else the property name
                val fieldName = prop.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value ?: prop.name
                // Types are compared exactly, and createType() yields a non-null type. A property
                // declared Int? therefore fails the plain Int test and is caught only by the Int?
                // test further down.
                val type = prop.returnType

                when {
                    // The plain JSONObject getters throw JSONException when the key is missing or
                    // cannot be converted, so a required field that is absent aborts the whole
                    // parse.
                    type == Boolean::class.createType() -> jsonData.getBoolean(fieldName)
                    type == Int::class.createType() -> jsonData.getInt(fieldName)
                    type == String::class.createType() -> jsonData.getString(fieldName)
                    type == Double::class.createType() -> jsonData.getDouble(fieldName)
                    // Nullable property types are read through the getNullable* extensions instead
                    // of the plain getters above.
                    type == String::class.createType().withNullability(true) -> jsonData.getNullableString(fieldName)
                    type == Int::class.createType().withNullability(true) -> jsonData.getNullableInt(fieldName)
                    type == Double::class.createType().withNullability(true) -> jsonData.getNullableDouble(fieldName)
                    type == Boolean::class.createType().withNullability(true) -> jsonData.getNullableBoolean(fieldName)
                    // This branch is reached only when none of the eight scalar types matched. The
                    // element type is taken from the Java getter's generic return type.
                    a_2.C(prop, List::class.java) -> {
                        val javaGetter = prop.javaGetter ?: return@map null
                        val genericReturnType = javaGetter.genericReturnType
                        // A raw return type has no type argument to inspect, so this parameter
                        // gets null.
                        if(genericReturnType !is ParameterizedType) return@map null
                        val listItemType = a_2.e(genericReturnType) as Class<*>
                        when {
                            // The test is true when the element class is String or one of its
                            // supertypes.
                            listItemType.isAssignableFrom(String::class.java) -> {
                                jsonData.getNullableStringList(fieldName)
                            }
                            listItemType.isAssignableFrom(Int::class.java) -> {
                                jsonData.getNullableIntList(fieldName)
                            }
                            else -> {
                                // optJSONArray returns null when the key is missing or does not
                                // hold an array, so the parameter becomes null instead of
                                // throwing.
                                val jsonArray = jsonData.optJSONArray(fieldName)
                                jsonArray?.let {
                                    // a_2.w is given this list at every index, and the list itself
                                    // is the branch's result.
                                    val list = arrayListOf<Any?>()
                                    (0 until jsonArray.length()).map { i ->
                                        val element = a_2.m(jsonArray, i)
                                        a_2.w(listItemType, element, list)
                                    }
                                    list
                                }
                            }
                        }
                    }
                    else -> {
                        // For any other type, a JSON null gives null. Otherwise the raw value is
                        // passed with the property to a_2.f.
                        if (jsonData.isNull(fieldName)) null
                        else a_2.f(prop, a_2.n(jsonData, fieldName))
                    }
                }
            }?.toTypedArray()

            // Each array entry goes to the constructor parameter at the same index.
            val newError = constructor?.call(*args!!)
            if(newError == null) {
                Preconditions.fail("Unable to parse json")
            } else {
                // taskId comes from the envelope, not from jsonData. It is set after construction
                // and before onError receives the object.
                newError.taskId = data.taskId
                listener?.onError(newError)
            }
        }
    }

    /**
     * The field mapping is the same as in parseError, but for Session. A null call throws at once
     * from the !!, and on success onSuccess is called with no taskId copied.
     */
    override fun parseSession(call: String?) {
        val data = Data.fromJson(call!!)
        val jsonData = JSONObject(data.jsonData)
        val props = Session::class.memberProperties.associateBy { it.name }

        val constructor = Session::class.primaryConstructor

        @Suppress("UNCHECKED_CAST")
        val args = constructor?.parameters?.map { param ->

            val prop = props[param.name] ?: return@map null
            // JSON key comes from @FieldName on the backing field, else the property name
            val fieldName = prop.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value ?: prop.name
            // Branch order matters as in parseError: exact non-null scalars come first, then
            // nullable scalars, then the list branch, then the fallback.
            val type = prop.returnType

            when {
                type == Boolean::class.createType() -> jsonData.getBoolean(fieldName)
                type == Int::class.createType() -> jsonData.getInt(fieldName)
                type == String::class.createType() -> jsonData.getString(fieldName)
                type == Double::class.createType() -> jsonData.getDouble(fieldName)
                type == String::class.createType().withNullability(true) -> jsonData.getNullableString(fieldName)
                type == Int::class.createType().withNullability(true) -> jsonData.getNullableInt(fieldName)
                type == Double::class.createType().withNullability(true) -> jsonData.getNullableDouble(fieldName)
                type == Boolean::class.createType().withNullability(true) -> jsonData.getNullableBoolean(fieldName)
                a_2.C(prop, List::class.java) -> {
                    val javaGetter = prop.javaGetter ?: return@map null
                    val genericReturnType = javaGetter.genericReturnType
                    if(genericReturnType !is ParameterizedType) return@map null
                    val listItemType = a_2.e(genericReturnType) as Class<*>
                    when {
                        listItemType.isAssignableFrom(String::class.java) -> {
                            jsonData.getNullableStringList(fieldName)
                        }
                        listItemType.isAssignableFrom(Int::class.java) -> {
                            jsonData.getNullableIntList(fieldName)
                        }
                        else -> {
                            // A missing or non-array value gives null, as in parseError.
                            val jsonArray = jsonData.optJSONArray(fieldName)
                            jsonArray?.let {
                                val list = arrayListOf<Any?>()
                                (0 until jsonArray.length()).map { i ->
                                    val element = a_2.m(jsonArray, i)
                                    a_2.w(listItemType, element, list)
                                }
                                list
                            }
                        }
                    }
                }
                else -> {
                    // A JSON null gives null. Any other value goes with the property to a_2.f.
                    if (jsonData.isNull(fieldName)) null
                    else a_2.f(prop, a_2.n(jsonData, fieldName))
                }
            }
        }?.toTypedArray()

        val session = constructor?.call(*args!!)
        if(session == null) {
            Preconditions.fail("Unable to parse json")
        } else {
            listener?.onSuccess(session)
        }
    }

    /**
     * The new listener only affects parses that finish afterwards. Passing null stops
     * notifications but does not stop parsing.
     */
    override fun setListener(listener: SessionConnection.SessionCallback?) {
        this.listener = listener
    }
}
