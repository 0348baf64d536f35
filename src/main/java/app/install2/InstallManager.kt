/*
 * Turns lists of app identifiers into install requests and reports failures through an
 * IResponseCallback. execute works out whether the service is authenticated and whether the
 * metadata is too large, then hands these to InstallAction. installAll resolves and validates each
 * app. It builds a JSON description for each valid app and runs a three-step request chain for it.
 * Validation failures, and callback responses later parsed in ResponseHandler, are sent to the
 * caller as InstallationError objects built by createError or parsed by reflection.
 */
package app.install2

import ignite.service.ActionHandler
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.versionedparcelable.a_2
import auth.AuthConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.getNullableIntList
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableInt
import ignite.client.getNullableString
import ignite.client.runOnUiThread
import ignite.client.getNullableStringList
import installer.CallbackAction
import installer.RequestBuilder
import serialization.FieldName
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import logging.Logger2
import org.json.JSONObject
import app.install.ApplicationResolver
import app.install.Observer
import `in`.mellavo.wordbingo.R
import util.Preconditions

/**
 * Every constructor argument has a default, so a manager built with none has no service and
 * therefore treats every install as unauthenticated.
 */
open class InstallManager(
    actionHandler: ActionHandler? = null,
    logger: Logger2? = null,
    private val igniteService: AuthConnection? = null,
    val appResolver: ApplicationResolver = ApplicationResolver()
) : InstallCommand(actionHandler, logger) {

    override fun execute(params: InstallParams) {
        // A null service counts as not authenticated, so every app later fails validation with
        // code 25 unless an earlier check fails first.
        val isAuthenticated = this.igniteService?.isAuthenticated() ?: false
        val metadataSize = params.metadata.size()
        // The limit counts top-level keys only: a metadata Bundle with 6 keys is invalid and gives
        // error 23, while one with 5 passes.
        val isInvalidMetadata = metadataSize > 5
        measure(Unit, InstallAction(this, params, isAuthenticated, isInvalidMetadata))
    }

    open fun installAll(
        apps: List<String>,
        metadata: Bundle,
        params: InstallParams,
        isAuthenticated: Boolean,
        isInvalidMetadata: Boolean
    ) {
        // map runs eagerly, so every app is resolved and validated, with its error callbacks
        // fired, before any install chain starts.
        apps.map {
            // Each app gets its own deep copy of the metadata, so anything written into one app's
            // extras does not carry over to the next app.
            val extras = metadata.deepCopy()
            val app = appResolver.resolve(it, extras, params.context)

            val isValid = validateInstall(isAuthenticated, isInvalidMetadata, app, extras, it, params.callback)

            // The app!! is reached only when validation passed, and validation always fails for a
            // null app, so a null never gets to toJson.
            extras to (if (!isValid) null else appResolver.toJson(app!!))
        }.filter { it.second != null }.forEach { (extras, json) ->
            runInstallChain(json!!, params.callback, params.action, extras, ResponseHandler(params.callback, json, extras))
        }
    }

    open fun createError(
        code: Int,
        message: String,
        extras: Bundle,
        app: Application?,
        errorData: InstallationError.ErrorData? = null
    ): InstallationError {
        // The reported Application is built from whichever of the three identifiers exist. The
        // package name falls back to the extras key when there is no resolved app.
        val appId = app?.applicationId
        val initialFileUri = extras.getString("initialFileUri")
        val packageName = app?.packageName ?: extras.getString("application_to_install_package_name")
        // If all three identifiers are null, for example an unresolved app whose extras lack both
        // keys, the error carries no application at all.
        val installingApp = if (appId == null && initialFileUri == null && packageName == null) {
            null
        } else {
            Application(appId, initialFileUri, packageName)
        }
        return InstallationError(
            code = code,
            message = message,
            partnerMetaData = extras.getString("partnerMetadata"),
            application = installingApp,
            errorData = errorData
        )
    }

    fun validateInstall(
        isAuthenticated: Boolean,
        isInvalidMetadata: Boolean,
        app: Application?,
        extras: Bundle,
        input: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?
    ): Boolean {
        // The checks are ordered, and only the first failure is reported. An unresolved app with
        // bad metadata on a disconnected service yields only code 24, whose ErrorData holds the
        // raw input string.
        val (message, error) = when {
            app == null -> {
                val message = "Input Data is not valid: $input"
                message to createError(24, message, extras, app, InstallationError.ErrorData(input))
            }
            isInvalidMetadata -> {
                val message = "Metadata is not valid"
                message to createError(23, message, extras, app)
            }
            !isAuthenticated -> {
                val message = "Ignite Service is not connected"
                message to createError(25, message, extras, app)
            }
            else -> null to null
        }
        // Only the else branch produces nulls, and every failure branch sets both values, so this
        // test is true exactly when a check failed.
        if (message != null && error != null) {
            Log.e("[Ignite Services SDK]", message)
            callback?.onError(error)
            this@InstallManager.logger?.log("install(): $message")
            return false
        }
        return true
    }

    open fun addResourceFlags(context: Context?, extras: Bundle): Bundle {
        return addSdkVersion(extras).apply {
            // With a null context, or when getResources returns null, the Bundle from
            // addSdkVersion is returned without the attribution and flow-type flags.
            context?.let {
                it.getResources()?.let { resources ->
                    putBoolean("attributionRequired", resources.getBoolean(R.bool.attribution_required))
                    putInt("sdkFlowTypeKey", resources.getInteger(R.integer.sdk_flow_type))
                }
            }
        }
    }

    fun runInstallChain(
        json: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        action: Bundle,
        metadata: Bundle,
        responseHandler: Observer
    ) {
        // Three actions are added in this order: an InstallAction whose last flag is true, a
        // CallbackAction carrying the response handler, then an InstallAction with the flag false.
        // Apart from that flag, both InstallActions get the same JSON, callback, metadata and
        // action Bundle.
        RequestBuilder()
            .add(installer.InstallAction(actionHandler, logger, igniteService, installer.InstallAction.Params(json, callback, metadata, action, true)))
            .add(CallbackAction(igniteService, CallbackAction.Params(responseHandler)))
            .add(installer.InstallAction(actionHandler, logger, igniteService, installer.InstallAction.Params(json, callback, metadata, action, false)))
            .execute()
    }

    /**
     * Keeps the request JSON and extras of one app, so a later callback response can be turned
     * into an error tied to that app.
     */
    class ResponseHandler(
        private val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        private val json: String,
        private val extras: Bundle
    ) : Observer {

        override fun onResponse(json: String) {
            // this.json is the request JSON passed at construction. The parameter json is the
            // callback's response, and the two are parsed separately below.
            val installData = Data.fromJson(this.json)
            val response = JSONObject(installData.jsonData).parseFromJson(Application::class)
            if (response == null) {
                Preconditions.fail("Unable to parse json")
                return
            }

            val callbackData = Data.fromJson(json)
            val error = JSONObject(callbackData.jsonData).parseFromJson(InstallationError::class)
            if (error == null) {
                Preconditions.fail("Unable to parse json")
                return
            }

            // The parsed error gets the task id from the response. Its application is replaced
            // with the ids from the request, plus the initial file URI from extras.
            error.apply {
                taskId = callbackData.taskId
                application = Application(
                    applicationId = response.applicationId,
                    uri = extras.getString("initialFileUri"),
                    packageName = response.packageName
                )
            }
            // The error is dispatched through runOnUiThread, and nothing is delivered when the
            // callback is null.
            runOnUiThread {
                callback?.onError(error)
            }
        }

        // Builds an instance through the primary constructor, reading each parameter from the
        // member property of the same name.
        private fun <T : Any> JSONObject.parseFromJson(cls: KClass<T>): T? {
            // Arguments line up with constructor parameters by position. A parameter with no
            // member property of the same name gets null.
            val memberProperties = cls.memberProperties
            // A class without a primary constructor yields null, which onResponse treats as a
            // parse failure.
            val primaryConstructor = cls.primaryConstructor ?: return null
            val args = primaryConstructor.parameters.map { parameter ->
                memberProperties.find { it.name == parameter.name }?.parseProperty(this)
            }.toTypedArray()
            return primaryConstructor.call(*args)
        }

        private fun KProperty1<*, *>.parseProperty(obj: JSONObject): Any? {
            // The JSON key is the field's FieldName annotation value, else the property name.
            val key = javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value ?: name
            return when {
                // The non-null cases use org.json getters, which throw JSONException when the key
                // is missing or the value cannot be converted. A property typed Boolean therefore
                // needs the key to be present.
                returnType == Boolean::class.createType() -> obj.getBoolean(key)
                returnType == Int::class.createType() -> obj.getInt(key)
                returnType == String::class.createType() -> obj.getString(key)
                returnType == Double::class.createType() -> obj.getDouble(key)
                // Types are compared exactly, so a String? property matches here and not in the
                // String case above.
                returnType == String::class.createType().withNullability(true) -> obj.getNullableString(key)
                returnType == Int::class.createType().withNullability(true) -> obj.getNullableInt(key)
                returnType == Double::class.createType().withNullability(true) -> obj.getNullableDouble(key)
                returnType == Boolean::class.createType().withNullability(true) -> obj.getNullableBoolean(key)
                a_2.C(this, List::class.java) -> this.parseList(obj, key)
                !obj.isNull(key) -> a_2.f(this, a_2.n(obj, key))
                else -> null
            }
        }

        private fun KProperty1<*, *>.parseList(obj: JSONObject, key: String): Any? {
            // A property without a Java getter, or one whose return type has no type arguments,
            // parses to null.
            val type: Type = javaGetter?.genericReturnType ?: return null
            if (type !is ParameterizedType) {
                return null
            }
            val typeArgument: Class<*> = a_2.e(type) as Class<*>
            return when {
                typeArgument.isAssignableFrom(String::class.java) -> obj.getNullableStringList(key)
                typeArgument.isAssignableFrom(Integer.TYPE) -> obj.getNullableIntList(key)
                else ->
                    obj.optJSONArray(key)?.let { array ->
                        mutableListOf<Any>().also { list ->
                            for (idx in 0 until array.length()) {
                                a_2.w(typeArgument, a_2.m(array, idx), list)
                            }
                        }
                    }
            }
        }
    }
}
