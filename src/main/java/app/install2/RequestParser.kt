/*
 * Lazily turns a JSONArray into ApplicationRequestData objects by reflection. For each element,
 * the primary constructor's parameters are matched by name to member properties. Each argument is
 * read from the JSON by `valueOf`, and then the constructor is called. `valueOf` picks the JSON
 * key from a FieldName annotation or the property name, then branches on the property's Kotlin
 * type. Work happens only as the caller iterates, so an exception on one element ends iteration
 * after the earlier elements were already yielded.
 */
package app.install2

import androidx.versionedparcelable.a_2
import serialization.FieldName
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import util.Preconditions
import ignite.client.getNullableIntList
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableInt
import ignite.client.getNullableString
import ignite.client.getNullableStringList
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

/**
 * Parses a JSON Array of [ApplicationRequestData] objects.
 */
class RequestParser(
    private val array: JSONArray
) {

    fun parse(): Sequence<ApplicationRequestData> = sequence {
        val count = array.length()
        // Elements are visited in array order, and each yielded request corresponds to one
        // element.
        for (i in 0 until count) {
            val obj = JSONObject(a_2.m(array, i))
            val memberProperties = ApplicationRequestData::class.memberProperties
            val request: ApplicationRequestData? =
                ApplicationRequestData::class.primaryConstructor?.let { constructor ->
                    val args = constructor.parameters.map { parameter ->
                        memberProperties.find { it.name == parameter.name }
                            ?.let { valueOf(it, obj) }
                    }
                    // Arguments are passed positionally, in the constructor's parameter order.
                    constructor.call(*args.toTypedArray())
                }
            // The request is null only when the class has no primary constructor; `break` then
            // ends the sequence.
            if (request == null) {
                Preconditions.fail("Unable to parse json")
                break
            }
            yield(request)
        }
    }

    private fun valueOf(
        property: KProperty1<ApplicationRequestData, *>,
        json: JSONObject
    ): Any? {
        // The annotation is read from the backing field, so a property without one, or without the
        // annotation, uses its Kotlin name.
        val optFieldName = property.javaField?.getAnnotation(FieldName::class.java)?.value
        val name = optFieldName ?: property.name
        val propertyType = property.returnType
        return when {
            // `createType()` defaults to non-nullable, so an `Int?` property skips these strict
            // getters, which throw JSONException on a missing or unconvertible key, and lands on
            // the nullable branch below.
            propertyType == Boolean::class.createType() -> json.getBoolean(name)
            propertyType == Int::class.createType() -> json.getInt(name)
            propertyType == String::class.createType() -> json.getString(name)
            propertyType == Double::class.createType() -> json.getDouble(name)
            propertyType == String::class.createType(nullable = true) -> json.getNullableString(name)
            propertyType == Int::class.createType(nullable = true) -> json.getNullableInt(name)
            propertyType == Double::class.createType(nullable = true) -> json.getNullableDouble(name)
            propertyType == Boolean::class.createType(nullable = true) -> json.getNullableBoolean(name)

            a_2.C(property, List::class.java) -> {
                val method = property.javaGetter
                val type = method?.genericReturnType
                // If the getter's return type carries no type argument, the property gets null.
                if (type is ParameterizedType) {
                    val itemType = a_2.e(type) as Class<*>
                    // This tests whether the item class is String or a supertype of it, so a
                    // `List<CharSequence>` item type also takes this branch.
                    if (itemType.isAssignableFrom(String::class.java)) {
                        return json.getNullableStringList(name)
                    } else if (itemType.isAssignableFrom(Int::class.javaObjectType)) {
                        return json.getNullableIntList(name)
                    }
                    // A missing key, or a value that is not an array, makes the property null.
                    val array = json.optJSONArray(name) ?: return null
                    val items = mutableListOf<Any?>()
                    for (i in 0 until array.length()) {
                        a_2.w(itemType, a_2.m(array, i), items)
                    }
                    return items
                }
                null
            }

            // For any other type, a key that is present and not JSON null is passed to `a_2`
            // together with the property; otherwise the property is null.
            !json.isNull(name) -> {
                val value = a_2.n(json, name)
                a_2.f(property, value)
            }

            else -> null
        }
    }
}
