/*
 * Installs partner-supplied applications: each source is resolved as a data container, validated,
 * serialized to JSON, and the combined JSON array goes to runInstallChain with a
 * JsonErrorListener. Errors reported back are mapped to the file that was first submitted. Both
 * createError and the listener look up metadata stored in the sdkId bundle under the application's
 * uri, and rebuild the Application from its initialFileUri and packageName. A reflection-based
 * parseJson builds the model objects from JSON through their primary constructors. The
 * resource-flag bundle also carries this handler's feature version.
 */
package app.install2

import ignite.service.ActionHandler
import android.content.Context
import android.os.Bundle
import androidx.versionedparcelable.a_2
import app.install.ApplicationResolver
import app.install.Observer
import auth.AuthConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.ApplicationRequestData
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.welsavel.ignite.cl.aidl.internal.models.InstallByFileInfo
import ignite.client.fromJson
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableIntList
import ignite.client.getNullableInt
import ignite.client.getNullableStringList
import ignite.client.getNullableString
import ignite.client.runOnUiThread
import logging.Logger2
import serialization.FieldName
import util.Preconditions
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds an instance of [T] through its primary constructor, reading each argument from the
 * JSON key given by [FieldName] on the matching property, or the property name otherwise.
 */
private inline fun <reified T : Any> parseJson(json: String): T? {
    // The JSONObject constructor throws JSONException on malformed text, and the exception
    // propagates to the caller.
    val jsonObject = JSONObject(json)
    val properties = T::class.memberProperties
    // Arguments are built in constructor parameter order, so each value lands in its position for
    // call. A parameter with no property of the same name gets null.
    val arguments = T::class.primaryConstructor?.parameters?.map { parameter ->
        val property = properties.firstOrNull { it.name == parameter.name }
        if (property != null) {
            // The first FieldName annotation on the backing field wins, and a property with no
            // backing field or annotation uses its Kotlin name. For example, @FieldName("pkg") val
            // packageName reads the key "pkg".
            val name = property.javaField?.annotations
                ?.filterIsInstance<FieldName>()
                ?.firstOrNull()
                ?.value
                ?: property.name
            // KType equality is exact, so a non-null String property matches only the String
            // branch. Generic types such as List<String> match none of these cases and fall to
            // else. The non-null getters throw JSONException when the key is missing or cannot be
            // coerced.
            when (property.returnType) {
                Boolean::class.createType() -> jsonObject.getBoolean(name)
                Int::class.createType() -> jsonObject.getInt(name)
                String::class.createType() -> jsonObject.getString(name) as Any
                Double::class.createType() -> jsonObject.getDouble(name)
                String::class.createType().withNullability(true) -> jsonObject.getNullableString(name)
                Int::class.createType().withNullability(true) -> jsonObject.getNullableInt(name)
                Double::class.createType().withNullability(true) -> jsonObject.getNullableDouble(name)
                Boolean::class.createType().withNullability(true) -> jsonObject.getNullableBoolean(name)
                else -> if (a_2.C(property, List::class.java)) {
                    // The element class comes from the getter's generic return type. If that type
                    // is not parameterized, the whole argument is null.
                    val type = property.javaGetter?.genericReturnType
                    if (type is ParameterizedType) {
                        val elementClass = a_2.e(type) as Class<*>
                        // The check runs from the element class, so an element type of Object
                        // (List<Any>) also takes this branch.
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            jsonObject.getNullableStringList(name)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            jsonObject.getNullableIntList(name)
                        } else {
                            val items = ArrayList<Any?>()
                            // optJSONArray returns null for a missing key or a non-array value,
                            // which makes the argument null rather than an empty list.
                            val array = jsonObject.optJSONArray(name)
                            if (array != null) {
                                for (index in 0 until array.length()) {
                                    a_2.w(elementClass, a_2.m(array, index), items)
                                }
                                items
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                } else if (!jsonObject.isNull(name)) {
                    // This runs only when the key is present and not JSON null, because isNull is
                    // true for both missing keys and null values.
                    a_2.f(property, a_2.n(jsonObject, name))
                } else {
                    null
                }
            }
        } else {
            null
        }
    }?.toTypedArray()

    // Without a primary constructor, both the arguments and the instance are null. call fails if a
    // non-null parameter received null.
    val instance = T::class.primaryConstructor?.call(*(arguments ?: arrayOf()))
    if (instance == null) {
        Preconditions.fail("Unable to parse json")
        return null
    }
    return instance
}

open class PartnerInstallHandler(
    actionHandler: ActionHandler?,
    logger: Logger2?,
    authConnection: AuthConnection?
) : InstallManager(actionHandler, logger, authConnection) {
    override fun installAll(
        sources: List<String>,
        sdkId: Bundle,
        installRequest: ServiceClient.InstallRequest,
        isSplitSupported: Boolean,
        isSurfaceEnabled: Boolean
    ) {
        // Holds one JSON object string per accepted source. Sources that fail validateInstall, or
        // whose toJson returns null, are dropped.
        val applications = ArrayList<String>()
        for (source in sources) {
            val application = appResolver.resolve(
                source = source,
                sdkId = sdkId,
                context = installRequest.context,
                kind = ApplicationResolver.ContentKind.DATA_CONTAINER
            )
            if (validateInstall(
                    isSplitSupported, isSurfaceEnabled, application,
                    sdkId, source, installRequest.callback
                )
            ) {
                appResolver.toJson(application)?.let { applications.add(it) }
            }
        }

        // With no accepted source the install chain is not started and no listener is created.
        if (applications.isEmpty()) {
            return
        }

        // ArrayList.toString joins elements as "[a, b]". So {"x":1} and {"y":2} become the JSON
        // array text [{"x":1}, {"y":2}], which JsonErrorListener later reads back with JSONArray.
        val applicationsJson = applications.toString()
        val callback = installRequest.callback
        runInstallChain(
            applicationsJson,
            callback,
            sdkId,
            installRequest.metadata,
            listener = JsonErrorListener(
                callback,
                applicationsJson,
                sdkId
            )
        )
    }

    override fun createError(
        errorCode: Int,
        message: String,
        sdkId: Bundle,
        application: Application?,
        data: InstallationError.ErrorData?
    ): InstallationError {
        var _metadata: InstallByFileInfo? = null
        // The sdkId bundle acts as a map from application uri to an InstallByFileInfo JSON string.
        // A missing entry leads to the superclass error.
        val metadata = sdkId.getString(application?.uri)
        if (metadata != null) {
            _metadata = parseJson<InstallByFileInfo>(metadata)
        }

        // The error reports the file uri and package name from the stored metadata, not from the
        // resolved application, and adds the bundle's partnerMetadata string.
        val error = if (_metadata != null) {
            InstallationError(
                errorCode,
                message,
                partnerMetadata = sdkId.getString("partnerMetadata"),
                application = Application(uri = _metadata.initialFileUri, packageName = _metadata.packageName)
            )
        } else {
            null
        }

        return error ?: super.createError(errorCode, message, sdkId, application, data)
    }

    /**
     * Receives install-chain error JSON and reports it once per submitted application through
     * callback.
     */
    class JsonErrorListener(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val applicationsJson: String,
        val sdkId: Bundle
    ) : Observer {
        @Throws(JSONException::class)
        override fun onResponse(json: String) {
            // Any failure while parsing the stored array makes applications null, so nothing is
            // reported. Single entries for which parseJson returns null are skipped.
            val applications = try {
                val array = JSONArray(applicationsJson)
                sequence {
                    for (index in 0 until array.length()) {
                        val request = parseJson<ApplicationRequestData>(array.get(index).toString())
                        if (request != null) {
                            yield(request)
                        }
                    }
                }.toList().map { it.data }
            } catch (ignored: Exception) {
                null
            }

            applications?.forEach { application ->
                val message: InstallationError
                var metadata: InstallByFileInfo? = null

                val fileUri = application.uri
                // An application with a uri is reported with the uri and package name from its
                // stored InstallByFileInfo. If the lookup or parse fails, both fields become null.
                if (fileUri != null) {
                    val data = sdkId.getString(application.uri)
                    if (data != null) {
                        metadata = try {
                            fromJson(data, InstallByFileInfo::class)
                        } catch (ignored: Exception) {
                            null
                        }
                    }

                    // The response is decoded again for each application, so every callback gets
                    // its own InstallationError. Setting taskId and application on it does not
                    // affect the others.
                    val error = Data.fromJson(json)
                    message = parseJson<InstallationError>(error.jsonData) ?: return
                    message.taskId = error.taskId
                    message.application = Application(
                        uri = metadata?.initialFileUri,
                        packageName = metadata?.packageName
                    )
                } else {
                    // With no uri there is no metadata key, so the application is reported as it
                    // was parsed.
                    val error = Data.fromJson(json)
                    message = parseJson<InstallationError>(error.jsonData) ?: return
                    message.taskId = error.taskId
                    message.application = application
                }
                // onError is posted to the UI thread, and a null callback makes this a no-op.
                runOnUiThread {
                    callback?.onError(message)
                }
            }
        }
    }

    @JvmField
    val sdkFeatureVersion: Int = 2

    /**
     * Writes sdkFeatureVersion under "sdkFeatureVersionCode" after the superclass fills the
     * bundle, replacing any value the superclass stored under that key.
     */
    override fun addResourceFlags(context: Context?, sdkId: Bundle): Bundle {
        val bundle = super.addResourceFlags(context, sdkId)
        bundle.putInt("sdkFeatureVersionCode", sdkFeatureVersion)
        return bundle
    }
}
