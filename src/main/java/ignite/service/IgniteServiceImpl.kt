/*
 * Implements IIgniteService by handing each call to the ApplicationsApi held in connection, mostly
 * passing arguments through unchanged. version is the one method that does real work: it reads a
 * JSON payload from the connection and builds a Version through reflection, pairing
 * primary-constructor parameters with properties and reading each JSON key named by a FieldName
 * annotation or by the property name. If that decode fails, it decodes the same text as an Error
 * and throws it. Every install overload serializes RequestConfig the opposite way, stores the text
 * in a Bundle under "requestConfig", and passes the package list to connection.install. Only
 * version checks the connection itself, through ensureConnected.
 */
package ignite.service

import android.os.Bundle
import android.util.Log
import androidx.versionedparcelable.a_2
import ignite.client.ApplicationsApi
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableIntList
import ignite.client.getNullableInt
import ignite.client.getNullableStringList
import ignite.client.getNullableString
import ignite.client.JsonValueConverter
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import org.json.JSONException
import org.json.JSONObject
import serialization.FieldName
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure

/**
 * # Ignite Client Service
 * Use this class to interact with Ignite. Start by initiating a connection see [connect] and call
 * on other methods.
 *
 * @property connection Connection that all requests are delegated to.
 */
internal class IgniteServiceImpl(@JvmField val connection: ApplicationsApi) : IIgniteService {

    /**
     * Internal check to continue with internal calls
     *
     * @return true if the connection is available to the service, false if not
     */
    fun ensureConnected(): Boolean {
        // The connection is queried once, and that one result is both logged and returned, so the
        // log and the return value always agree.
        val connected = connection.isConnected()
        if (!connected) {
            // Not being connected only adds a log line here; version reacts to the false result by
            // returning null.
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
        }
        return connected
    }

    /**
     * Connect with Ignite Service, same as bind.
     *
     * @param callback [IConnectionCallback]
     */
    override fun connect(callback: IConnectionCallback) {
        // The callback goes straight to the connection, which reports the outcome of the bind to
        // it.
        connection.connect(callback)
    }

    /**
     * Querying whether the connection with the service is intact.
     *
     * @return true if still connected, false if not
     */
    override fun isConnected(): Boolean = connection.isConnected()

    /**
     * Disconnect from the Ignite client service, this can be thought of as unbinding.
     */
    override fun disconnect(callback: IConnectionCallback?) {
        // A null callback is passed through as is.
        connection.disconnect(callback)
    }

    /**
     * Checks the version of your installed Ignite Client Service and decodes and returns it.
     * If the response can't be decoded as a [Version], it is decoded as an [Error] and thrown.
     *
     * @return [Version], or null if not connected or no response is available
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version? {

        // When the check fails, version never calls connection.version and falls through to the
        // final return null.
        if (ensureConnected()) {
            // The raw result is only checked for null here; Data.fromJson is what turns it into
            // usable JSON text.
            val result = connection.version()
            // A null response is not an error here: it skips decoding, and version returns null.
            if (result != null) {

                // The text in data.jsonData is parsed twice: once for the Version attempt and once
                // more in the catch block for the Error attempt.
                val data = Data.fromJson(result)

                // The try covers every step up to the constructor call. Any exception there sends
                // control to the Error decode below: malformed JSON, a missing key, a wrong value
                // type, a null passed to a non-null constructor parameter, or the JSONException
                // from a missing constructor.
                try {
                    // org.json throws JSONException for malformed text, so a payload that is not
                    // JSON goes straight to the catch block.
                    val jsonObject = JSONObject(data.jsonData)

                    // memberProperties includes inherited members, so a constructor parameter can
                    // match a property declared in a supertype.
                    val properties = Version::class.memberProperties

                    // Values are mapped in primary-constructor parameter order, so the array
                    // spread into call lines up by position. If Version has no primary
                    // constructor, the whole chain yields null.
                    val constructorParametersValues = Version::class.primaryConstructor?.parameters?.map { param ->

                        val property = properties.firstOrNull { it.name == param.name }

                        // A parameter with no property of the same name gets null. If that
                        // parameter is non-null, the constructor call fails and control moves to
                        // the Error decode.
                        if (property == null) {
                            null
                        } else {
                            // The JSON key comes from the FieldName annotation on the property's
                            // backing field. A property without a backing field, or without the
                            // annotation, is read under its own name. For example, a field
                            // annotated FieldName("app_id") is read from key app_id.
                            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()
                                ?.firstOrNull()?.value
                                ?: property.name

                            // KType equality is exact, including nullability, so a non-null Int
                            // only reaches the getInt branch. getBoolean, getInt, getString and
                            // getDouble throw JSONException when the key is missing or cannot be
                            // coerced, and that ends in the catch block.
                            when (property.returnType) {
                                Boolean::class.createType() -> jsonObject.getBoolean(fieldName)
                                Int::class.createType() -> jsonObject.getInt(fieldName)
                                String::class.createType() -> jsonObject.getString(fieldName) as Any
                                Double::class.createType() -> jsonObject.getDouble(fieldName)
                                // Nullable scalar types are matched separately and read through
                                // the ignite.client helpers, not the strict getters above.
                                String::class.createType().withNullability(true) ->
                                    jsonObject.getNullableString(fieldName)
                                Int::class.createType().withNullability(true) ->
                                    jsonObject.getNullableInt(fieldName)
                                Double::class.createType().withNullability(true) ->
                                    jsonObject.getNullableDouble(fieldName)
                                Boolean::class.createType().withNullability(true) ->
                                    jsonObject.getNullableBoolean(fieldName)
                                else -> if (!property.returnType.jvmErasure.java.isAssignableFrom(List::class.java)) {
                                    // Nested object
                                    if (!jsonObject.isNull(fieldName)) {
                                        // The sub-object is turned back into text and decoded by
                                        // JsonValueConverter into the property's erased class.
                                        // getJSONObject throws JSONException when the value at
                                        // that key is not an object.
                                        JsonValueConverter.fromJson(jsonObject.getJSONObject(fieldName).toString(), property.returnType.jvmErasure)
                                    } else {
                                        // org.json's isNull is true both for an explicit JSON null
                                        // and for a missing key, so either case gives null.
                                        null
                                    }
                                } else {
                                    // The element type is taken from the Java getter's generic
                                    // return type, because the erased Kotlin class alone does not
                                    // carry it.
                                    val type = property.javaGetter?.genericReturnType
                                    if (type is ParameterizedType) {
                                        // Only the first type argument is used, and it is cast to
                                        // Class, so the element type must be a plain class.
                                        val paramClass = type.actualTypeArguments.first() as Class<*>
                                        if (paramClass.isAssignableFrom(String::class.java)) {
                                            // String elements and Int elements each have their own
                                            // helper. Every other element type is decoded object
                                            // by object below.
                                            jsonObject.getNullableStringList(fieldName)
                                        } else if (paramClass.isAssignableFrom(Int::class.java)) {
                                            jsonObject.getNullableIntList(fieldName)
                                        } else {
                                            // Each array entry must be a JSON object. For example,
                                            // an array of three objects gives a list of three
                                            // values, each built by JsonValueConverter into
                                            // paramClass.
                                            val list = ArrayList<Any?>()
                                            // optJSONArray returns null when the key is missing or
                                            // does not hold an array, and the property value is
                                            // then null.
                                            val array = jsonObject.optJSONArray(fieldName)
                                            if (array != null) {
                                                for (i in 0 until array.length()) {
                                                    list.add(
                                                        JsonValueConverter.fromJson(array.getJSONObject(i).toString(), paramClass.kotlin)
                                                    )
                                                }
                                                list
                                            } else {
                                                null
                                            }
                                        }
                                    } else {
                                        // A getter with no generic signature gives no element
                                        // type, so the value is null.
                                        null
                                    }
                                }
                            }
                        }
                    }?.toTypedArray()

                    // The spread arguments must match the constructor's count and types, or call
                    // throws. That exception, like the JSONException thrown when there is no
                    // primary constructor, is caught just below.
                    return Version::class.primaryConstructor?.call(*(constructorParametersValues ?: emptyArray()))
                        ?: throw JSONException("Unable to parse json")
                } catch (e: Exception) {

                    // Anything thrown in this block, including a JSONException from parsing the
                    // same malformed text again, leaves version to its caller instead of being
                    // caught.
                    val jsonObject = JSONObject(data.jsonData)

                    // The Error decode follows the same parameter-to-property matching and key
                    // rule as the Version attempt above.
                    val properties = Error::class.memberProperties

                    val constructorParametersValues = Error::class.primaryConstructor?.parameters?.map { param ->

                        val property = properties.firstOrNull { it.name == param.name }

                        if (property == null) {
                            null
                        } else {
                            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()
                                ?.firstOrNull()?.value
                                ?: property.name

                            // The scalar types match the same way as in the Version decode, and
                            // the same strict getters throw on a missing key.
                            when (property.returnType) {
                                Boolean::class.createType() -> jsonObject.getBoolean(fieldName)
                                Int::class.createType() -> jsonObject.getInt(fieldName)
                                String::class.createType() -> jsonObject.getString(fieldName) as Any
                                Double::class.createType() -> jsonObject.getDouble(fieldName)
                                String::class.createType().withNullability(true) ->
                                    jsonObject.getNullableString(fieldName)
                                Int::class.createType().withNullability(true) ->
                                    jsonObject.getNullableInt(fieldName)
                                Double::class.createType().withNullability(true) ->
                                    jsonObject.getNullableDouble(fieldName)
                                Boolean::class.createType().withNullability(true) ->
                                    jsonObject.getNullableBoolean(fieldName)
                                else -> if (a_2.C(property, List::class.java)) {
                                    val type = property.javaGetter?.genericReturnType
                                    if (type is ParameterizedType) {
                                        // The element class comes from the first type argument,
                                        // through a_2.e, and is then compared with String and Int
                                        // as in the Version decode.
                                        val paramClass = a_2.e(type) as Class<*>
                                        if (paramClass.isAssignableFrom(String::class.java)) {
                                            jsonObject.getNullableStringList(fieldName)
                                        } else if (paramClass.isAssignableFrom(Int::class.java)) {
                                            jsonObject.getNullableIntList(fieldName)
                                        } else {
                                            val list = ArrayList<Any?>()
                                            // A missing key or a non-array value gives null.
                                            // Otherwise the loop runs once for each index in the
                                            // array and hands a_2.w the element class, the entry
                                            // from a_2.m, and the list being filled.
                                            val array = jsonObject.optJSONArray(fieldName)
                                            if (array != null) {
                                                for (i in 0 until array.length()) {
                                                    a_2.w(paramClass, a_2.m(array, i), list)
                                                }
                                                // The list is returned only after every index has
                                                // been visited, so an array of n entries produces
                                                // one pass per index before the value is used.
                                                list
                                            } else {
                                                null
                                            }
                                        }
                                    } else {
                                        null
                                    }
                                } else if (!jsonObject.isNull(fieldName)) {
                                    // For a present, non-null value, a_2.f gets the property and
                                    // the result of a_2.n on this object and key.
                                    a_2.f(property, a_2.n(jsonObject, fieldName))
                                } else {
                                    // As in the Version decode, a missing key and an explicit JSON
                                    // null both end here.
                                    null
                                }
                            }
                        }
                    }?.toTypedArray()

                    // If the Error decode fails too, its exception leaves version, because nothing
                    // catches exceptions thrown inside this catch block.
                    val error = Error::class.primaryConstructor?.call(*(constructorParametersValues ?: emptyArray()))
                        ?: throw JSONException("Unable to parse json")

                    // A successfully decoded error is always thrown, never returned. For example,
                    // code 404 with message "Not found" gives the message "404 - Not found".
                    throw IgniteServiceSdkException("${error.code} - ${error.message}")
                }
            }
        }

        // This is reached only when ensureConnected was false or the connection returned no
        // response.
        return null
    }

    /**
     * Uses the inventory service to get a list of installed applications.
     *
     * @param callback [IResponseCallback] Relays callbacks as they become available
     */
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        body: Bundle,
        extras: Bundle
    ) {
        // All three arguments are forwarded unchanged, and results reach the caller only through
        // the callback.
        connection.getInventory(callback, body, extras)
    }

    /**
     * List applications available for the user to install.
     *
     * @param callback [IResponseCallback] Relays callbacks as they become available
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?
    ) {
        // This overload sends neither a body nor extras.
        connection.getApplications(callback)
    }

    /**
     * This overload adds a request body, which goes to the connection as given.
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        body: Bundle
    ) {
        // The body is forwarded without being read or changed.
        connection.getApplications(callback, body)
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        body: Bundle,
        extras: Bundle
    ) {
        // The body and extras are both passed through in the same order they were received.
        connection.getApplications(callback, body, extras)
    }

    /** Get application details.
     *
     * @param applicationId A package name or Ignite application ID(s)
     * @param callback [IResponseCallback] Relays callbacks as they become available
     */
    override fun getApplicationDetails(
        applicationId: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        // applicationId goes through without checks, so an empty or unknown ID is left for the
        // connection to deal with.
        connection.getApplicationDetails(applicationId, callback)
    }

    override fun getApplicationDetails(
        applicationId: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        body: Bundle
    ) {
        // The body is forwarded together with the ID and callback.
        connection.getApplicationDetails(applicationId, callback, body)
    }

    override fun getApplicationDetails(
        applicationId: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        body: Bundle,
        extras: Bundle
    ) {
        // The argument order matches the parameters, with extras last.
        connection.getApplicationDetails(applicationId, callback, body, extras)
    }

    /**
     * Get the status of an InstallationTask in progress.
     *
     * @param taskId The taskId in the context of which the status check has to be run
     */
    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        body: Bundle
    ) {
        // The connection takes the body before the callback, the opposite of this method's own
        // parameter order.
        connection.getTaskInfo(taskId, body, callback)
    }

    /**
     * Start the background installation of applications. The [requestConfig] is serialized to JSON
     * and stored under "requestConfig" in [body].
     *
     * @param callback [IResponseCallback] Relays callbacks as they become available
     * @param applications Package names or Ignite application IDs to install
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        body: Bundle,
        extras: Bundle,
        applications: Array<String>,
        requestConfig: RequestConfig
    ) {

        // A new JSON object is built on every call, so values from earlier installs never carry
        // over.
        val config = JSONObject()

        // declaredMemberProperties only covers properties declared directly in RequestConfig, so
        // inherited properties are not serialized.
        for (property in RequestConfig::class.declaredMemberProperties) {

            // call reads the value through the property's getter on the given requestConfig
            // instance.
            val value = property.call(requestConfig)

            // The key rule matches the one used in version, so a FieldName annotation decides the
            // JSON key in both directions.
            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            // Scalars, nullable or not, are written as they are. org.json's put removes the key
            // when the value is null, so a null nullable scalar is absent from the output. A NaN
            // or infinite Double makes put throw JSONException, which leaves install.
            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    config.put(fieldName, value)
                }

                else -> {

                    // Properties that are neither scalars nor handled by the a_2.C check with
                    // List::class.java are serialized as nested objects.
                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        // When the getter has no parameterized return type, nothing is written and
                        // the key is missing from the config.
                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            // The check compares the element class with String and with the
                            // primitive int class.
                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                // String and Int element lists are stored as the list value
                                // itself.
                                config.put(fieldName, value)
                            } else {
                                // Other element types are also stored as the list object, cast to
                                // List<*>, without converting each element.
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        // A null nested object is written as JSONObject.NULL, so the key is
                        // present with a JSON null, unlike a null scalar, whose key is dropped.
                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            // A non-null nested value is converted by JsonValueConverter using the
                            // property's erased class.
                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        // The config is serialized once, after every property has been visited, so the Bundle
        // receives the complete object.
        val jsonConfig = config.toString()

        // This writes into the caller's Bundle, replacing any existing "requestConfig" entry, so
        // the caller's body is changed after the call.
        body.putString("requestConfig", jsonConfig)

        // The applications array is copied to a list. Both the body, which now holds the config,
        // and the extras go to the connection.
        connection.install(applications.toList(), callback, body, extras)
    }

    /**
     * Start the background installation of applications with a new body holding the serialized
     * [requestConfig].
     *
     * @param callback [IResponseCallback] Relays callbacks as they become available (Optional, if not
     * required, null can be used).
     * @param applications Package names or Ignite application IDs to install
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        applications: Array<String>,
        requestConfig: RequestConfig
    ) {
        // This overload creates its own Bundle, so the only entry sent is "requestConfig".
        val body = Bundle()

        // The config is serialized under exactly the same rules as in the overload that takes a
        // caller body and extras.
        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    config.put(fieldName, value)
                }

                else -> {

                    // Here too, a list property without a parameterized getter type is left out of
                    // the config.
                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            // A null nested object becomes an explicit JSON null here as well.
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        // The text is produced only after the loop has finished.
        val jsonConfig = config.toString()

        body.putString("requestConfig", jsonConfig)

        // No extras are passed; only the package list, the callback and the new body.
        connection.install(applications.toList(), callback, body)
    }

    /**
     * Start the background installation of applications. The [requestConfig] is serialized to JSON
     * and stored under "requestConfig" in [body].
     *
     * @param callback [IResponseCallback] Relays callbacks as they become available
     * @param applications Package names or Ignite application IDs to install
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        body: Bundle,
        applications: Array<String>,
        requestConfig: RequestConfig
    ) {
        // This overload writes into the caller's body but takes no extras.
        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    // A null value removes the key, the same as in the other overloads.
                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                // Non-String, non-Int element lists are stored without per-element
                                // conversion.
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        val jsonConfig = config.toString()

        // The caller's body is changed in place, and any earlier "requestConfig" value is lost.
        body.putString("requestConfig", jsonConfig)

        // The connection receives the callback and body but no extras.
        connection.install(applications.toList(), callback, body)
    }

    /**
     * Start the background installation of a single application. The [requestConfig] is serialized
     * to JSON and stored under "requestConfig" in [body].
     */
    @Throws(JSONException::class)
    override fun install(
        packageName: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        body: Bundle,
        extras: Bundle,
        requestConfig: RequestConfig
    ) {
        // The single-package overloads use the same serialization as the multi-package ones.
        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    // Scalar values go into the config directly, with null entries dropped by put.
                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            // Nested objects go through JsonValueConverter with the erased
                            // property class.
                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        val jsonConfig = config.toString()

        // The caller's body gains or replaces its "requestConfig" entry.
        body.putString("requestConfig", jsonConfig)

        // The single package name is wrapped in a one-element list, so the connection only ever
        // receives a list.
        connection.install(listOf(packageName), callback, body, extras)
    }

    @Throws(JSONException::class)
    override fun install(
        packageName: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        body: Bundle,
        requestConfig: RequestConfig
    ) {
        // This overload takes the caller's body and no extras.
        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            // A null nested object keeps its key, with a JSON null value.
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        val jsonConfig = config.toString()

        body.putString("requestConfig", jsonConfig)

        // The body, with the config added, and the callback are forwarded, still without extras.
        connection.install(listOf(packageName), callback, body)
    }

    @Throws(JSONException::class)
    override fun install(
        packageName: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        requestConfig: RequestConfig
    ) {
        // A fresh Bundle is made here because the caller supplies none.
        val body = Bundle()

        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    // Null scalar values are dropped from the config by put.
                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        val jsonConfig = config.toString()

        body.putString("requestConfig", jsonConfig)

        // Only the new body carries request data; no extras are passed.
        connection.install(listOf(packageName), callback, body)
    }

    @Throws(JSONException::class)
    override fun install(
        packageName: String,
        requestConfig: RequestConfig
    ) {
        // Neither a callback nor a body comes from the caller, so the outcome of this install
        // cannot be observed through this method.
        val body = Bundle()

        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    // Scalars follow the same put rules, including the JSONException for a NaN or
                    // infinite Double.
                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        val jsonConfig = config.toString()

        body.putString("requestConfig", jsonConfig)

        // The callback argument is left out and body is passed by name, so the connection receives
        // only the one-element list and the body.
        connection.install(listOf(packageName), body = body)
    }

    @Throws(JSONException::class)
    override fun install(
        applications: Array<String>,
        requestConfig: RequestConfig
    ) {
        // Like the single-package form above, this overload has no callback and builds its own
        // Bundle.
        val body = Bundle()

        val config = JSONObject()

        for (property in RequestConfig::class.declaredMemberProperties) {

            val value = property.call(requestConfig)

            val fieldName = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                ?: property.name

            when (property.returnType) {
                Boolean::class.createType(),
                Int::class.createType(),
                String::class.createType(),
                Double::class.createType(),
                Boolean::class.createType().withNullability(true),
                String::class.createType().withNullability(true),
                Int::class.createType().withNullability(true),
                Double::class.createType().withNullability(true) -> {

                    // Scalar values are written the same way as in every other install overload.
                    config.put(fieldName, value)
                }

                else -> {

                    if (a_2.C(property, List::class.java)) {

                        val type = property.javaGetter?.genericReturnType

                        if (type is ParameterizedType) {

                            val paramClass = a_2.e(type) as Class<*>

                            if (paramClass.isAssignableFrom(String::class.java) ||
                                paramClass.isAssignableFrom(Int::class.javaPrimitiveType!!)
                            ) {

                                config.put(fieldName, value)
                            } else {
                                // Other element types are stored as the list object itself.
                                config.put(fieldName, value as List<*>)
                            }
                        }
                    } else {

                        if (value == null) {
                            config.put(fieldName, JSONObject.NULL)
                        } else {

                            config.put(
                                fieldName, JsonValueConverter.toJson(value, property.returnType.jvmErasure)
                            )
                        }
                    }
                }
            }
        }

        // The serialized text becomes the only entry in the new Bundle.
        val jsonConfig = config.toString()

        body.putString("requestConfig", jsonConfig)

        // The applications array is copied to a list and sent with the body only, without a
        // callback or extras.
        connection.install(applications.toList(), body = body)
    }

    /**
     * Perform an action on an installation task.
     *
     * @param taskId The ID of the installation task
     * @param action The action to perform
     * @param callback [IResponseCallback] Relays callbacks as they become available
     */
    override fun performAction(
        taskId: String,
        action: String,
        body: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?
    ) {
        // All four arguments are forwarded in the order received, and results arrive through the
        // callback.
        connection.performAction(taskId, action, body, callback)
    }

    /**
     * Cancel an InstallationTask that is in progress.
     *
     * @param taskId The ID of the installation task to be cancelled
     */
    override fun cancelTask(taskId: String, body: Bundle) {
        // No callback is taken or passed, so this method reports nothing about whether the cancel
        // succeeded.
        connection.cancelTask(taskId, body)
    }
}
