/*
 * Converts Kotlin objects to and from org.json objects by reflecting over their properties, and
 * adds small JSON readers and main-thread helpers. toJson walks an object's declared properties
 * and recurses into nested objects and object lists. fromJson rebuilds an object through its
 * primary constructor, matching each parameter to the same-named property, and reaches nested
 * lists through getOptionalList, toList and addParsedValue, which call fromJson again. runSafely
 * wraps a call so that listed SDK and IPC failures are logged and give a default value instead of
 * propagating.
 */
package ignite.client

import android.os.BadParcelableException
import android.os.Handler
import android.os.Looper
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import logging.Logger2
import serialization.FieldName
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

internal object JsonValueConverter {

    /**
     * Only declaredMemberProperties are read, so inherited properties are left out.
     * kProperty.call(obj) runs each getter. The when matches exact KTypes, so only these eight
     * types are put directly, and every other type goes to the List or nested-object branch.
     */
    fun <V : Any> toJson(obj: V, kClass: KClass<*>): JSONObject {
        val result = JSONObject()
        for (kProperty in kClass.declaredMemberProperties) {
            val value = kProperty.call(obj)
            // The JSON key comes from the FieldName annotation, falling back to the property name
            val variableName = kProperty.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: kProperty.name
            when (kProperty.returnType) {
                Int::class.createType(),
                Double::class.createType(),
                Boolean::class.createType(),
                String::class.createType(),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true) -> {
                    result.put(variableName, value)
                }
                else -> if (kProperty.isPropertyAssignableFrom(List::class.java)) {
                    (kProperty.javaGetter?.genericReturnType as? ParameterizedType)?.let { parameterizedType ->
                        val tmpTypeArg = parameterizedType.firstTypeArgument() as Class<*>
                        // Lists whose element class is String or Int are put as the List itself.
                        // Any other list becomes a JSONArray of recursively converted elements,
                        // with null elements written as JSONObject.NULL.
                        if (tmpTypeArg.isAssignableFrom(String::class.java) || tmpTypeArg.isAssignableFrom(Int::class.javaObjectType)) {
                            result.put(variableName, value)
                        } else result.put(
                            variableName,
                            JSONArray((value as List<*>).map { element -> element?.let { toJson(it, tmpTypeArg.kotlin) } ?: JSONObject.NULL }),
                        )
                    }
                } else {
                    // jvmErasure drops type arguments, so the nested object is converted using its
                    // raw class. A null value is written as JSONObject.NULL.
                    val castedType = kProperty.returnType.jvmErasure
                    result.put(
                        variableName,
                        value?.let { toJson(value, castedType) } ?: JSONObject.NULL,
                    )
                }
            }
        }
        return result
    }

    /**
     * Returns null when the class has no primary constructor. Each parameter must match exactly
     * one property by name, or single throws. Values are built in parameter order so the spread
     * call lines up positionally.
     */
    @JvmStatic
    fun <V : Any> fromJson(json: String, kClass: KClass<V>): V? {
        val decodedJson = JSONObject(json)
        val members = kClass.memberProperties
        val constructor = kClass.primaryConstructor ?: return null
        val deserializedObjectParamValues: Array<Any?> = constructor.parameters.map { kParameter ->
            val kMemberProperty = members.single { it.name == kParameter.name }
            // The JSON key comes from the FieldName annotation, falling back to the property name
            val variableName = kMemberProperty.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: kMemberProperty.name

            // The plain getters throw JSONException when the key is missing. The nullable readers
            // give null when the key is missing or holds JSON null. A nested object is read with
            // getString, which yields its JSON text, and that text is parsed again by a recursive
            // fromJson.
            when (kMemberProperty.returnType) {
                Boolean::class.createType() -> decodedJson.getBoolean(variableName)
                Int::class.createType() -> decodedJson.getInt(variableName)
                String::class.createType() -> decodedJson.getString(variableName)
                Double::class.createType() -> decodedJson.getDouble(variableName)
                String::class.createType().withNullability(true) -> decodedJson.getNullableString(variableName)
                Int::class.createType().withNullability(true) -> decodedJson.getNullableInt(variableName)
                Double::class.createType().withNullability(true) -> decodedJson.getNullableDouble(variableName)
                Boolean::class.createType().withNullability(true) -> decodedJson.getNullableBoolean(variableName)
                else -> if (kMemberProperty.isPropertyAssignableFrom(List::class.java)) {
                    (kMemberProperty.javaGetter?.genericReturnType as? ParameterizedType)?.let { parameterizedType ->
                        val tmpTypeArg = parameterizedType.firstTypeArgument() as Class<*>
                        // If the getter's generic return type is not parameterized, let is skipped
                        // and the parameter gets null.
                        if (tmpTypeArg.isAssignableFrom(String::class.java)) decodedJson.getNullableStringList(variableName)
                        else if (tmpTypeArg.isAssignableFrom(Int::class.javaObjectType)) decodedJson.getNullableIntList(variableName)
                        else decodedJson.getOptionalList(variableName, tmpTypeArg)
                    }
                } else if (!decodedJson.isNull(variableName)) fromJson(
                    json = decodedJson.getString(variableName),
                    kClass = kMemberProperty.returnType.jvmErasure,
                )
                else null
            }
        }.toTypedArray()

        return constructor.call(*deserializedObjectParamValues)
    }



    private fun JSONObject.getOptionalList(name: String, tmpTypeArg: Class<*>): List<*>? {
        // optJSONArray gives null when the key is absent or is not an array, so the list parameter
        // becomes null.
        return optJSONArray(name)?.toList(tmpTypeArg)
    }





    /**
     * True when the property's erased type is List or one of its supertypes, such as Collection or
     * Iterable.
     */
    private fun KProperty<*>.isPropertyAssignableFrom(clazz: Class<*>) =
        returnType.jvmErasure.java.isAssignableFrom(clazz)

    /**
     * Gives null when there are no type arguments. The callers cast the result to Class, which
     * assumes a plain, non-wildcard argument.
     */
    private fun ParameterizedType.firstTypeArgument() = actualTypeArguments.firstOrNull()

    /**
     * Each element is read as text, so an object element comes back as its JSON string and is
     * parsed by fromJson. Elements that parse to null are dropped, so a 3-element array can yield
     * a 2-item list.
     */
    private fun JSONArray.toList(tmpTypeArg: Class<*>): List<*> {
        val list = mutableListOf<Any?>()
        repeat(length()) { index ->
            val value = getString(index)
            addParsedValue(tmpTypeArg, value, list)
        }
        return list
    }

    /**
     * Adds the parsed object only when fromJson returns non-null.
     */
    fun addParsedValue(tmpTypeArg: Class<*>, value: String, list: MutableList<Any?>) {
        fromJson(
            json = value,
            kClass = tmpTypeArg.kotlin as KClass<Any>,
        )?.let(list::add)
    }



    // Expected SDK and IPC failures are logged and give the default value; anything else is rethrown
    fun <R> runSafely(
        defaultServiceEventListener: Any,
        defaultValue: R,
        logger: Logger2?,
        block: () -> R,
    ): R {
        try {
            // A block that returns null also falls through to defaultValue, the same as a caught
            // failure.
            val result = block.invoke()
            if (result != null) return result
        } catch (e: Throwable) {
            val isExpected = e is SecurityException || e is BadParcelableException ||
                e is IllegalArgumentException || e is NullPointerException ||
                e is IllegalStateException || e is NetworkOnMainThreadException ||
                e is UnsupportedOperationException || e is RemoteException
            // IgniteServiceSdkException is handled like the listed types. Any other Throwable,
            // including Errors, is rethrown unchanged.
            if (!isExpected && e !is IgniteServiceSdkException) {
                throw e
            } else {
                // Falls back to Android Log when no logger is given.
                if (logger == null) Log.e("[Ignite Services SDK]", "logger exception", e)
                else logger.log(e)
            }
        }
        return defaultValue
    }

    fun invokeBlock(block: () -> Unit) {
        block.invoke()
    }

}

fun JSONObject.getOptionalStringList(name: String): List<String>? {
    // isNull is true both for a missing key and for JSON null, so either case gives null instead
    // of an exception.
    if (isNull(name)) return null
    return getJSONArray(name).toStringList()
}

fun JSONObject.getNullableStringList(name: String): List<String>? {
    if (isNull(name)) return null
    return getJSONArray(name).toStringList()
}

fun JSONObject.getNullableString(name: String): String? {
    if (isNull(name)) return null
    return getString(name)
}

fun JSONObject.getNullableInt(name: String): Int? {
    if (isNull(name)) return null
    return getInt(name)
}

fun JSONObject.getNullableDouble(name: String): Double? {
    if (isNull(name)) return null
    return getDouble(name)
}

fun JSONObject.getNullableBoolean(name: String): Boolean? {
    if (isNull(name)) return null
    return getBoolean(name)
}

/**
 * getString turns non-string elements into their string form, e.g. 5 becomes "5". The cast back to
 * List<String> is unchecked.
 */
@Suppress("UNCHECKED_CAST")
fun JSONArray.toStringList(): List<String> {
    val list = mutableListOf<String?>()
    repeat(length()) { index ->
        list.add(getString(index))
    }
    return list as List<String>
}

fun postToMainThread(block: () -> Unit) {
    // Posting queues the block on the main looper, so it runs later even when this is called on
    // the main thread.
    Handler(Looper.getMainLooper()).post(block)
}

fun runOnUiThread(block: () -> Unit) {
    // Already on the main thread, the block runs synchronously before the function returns.
    // Otherwise it is posted and runs asynchronously.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block.invoke()
        return
    }
    postToMainThread(block)
}

fun JSONObject.getNullableIntList(name: String): List<Int>? {
    if (isNull(name)) return null
    val array = getJSONArray(name)
    // getInt throws when an element cannot be converted to an int.
    return List(array.length()) { array.getInt(it) }
}
