/*
 * Turns a JSON configuration string into a wired set of service components. The JSON is read
 * through Data, and its jsonData is mapped by reflection onto the primary constructor of
 * AIDLVersion, with each parameter matched to a property and read by a JSONObject getter chosen
 * from the property's declared type. Declared features become factory results by FeatureType, then
 * a TaskManager fills a ServiceComponents.Builder whose per-component configs supply the arguments
 * and versions for each connection. One dispatcher and one SessionConnection are built first and
 * shared by every later connection, so the session must exist before the rest. If reflection
 * yields no AIDLVersion, the method throws instead of returning.
 */
package ignite.client

import android.content.Context
import androidx.versionedparcelable.a_2
import app.applications.ApplicationsTask
import app.details.AppDetailsConnection
import app.install2.InstallManager
import app.install2.PartnerInstallHandler
import appstate.AppStateConnection
import auth.ServiceConnectionListener
import auth.SessionConnection
import bridge.BridgeConnection
import carrier.CarrierConfigConnection
import com.welsavel.ignite.cl.aidl.internal.models.AIDLVersion
import com.welsavel.ignite.cl.aidl.internal.models.Data
import components.ServiceComponents
import dispatch.DefaultDispatcher
import factory.AppDetailsConnectionFactory
import factory.AppStateConnectionFactory
import factory.ApplicationsTaskFactory
import factory.BridgeConnectionFactory
import factory.CarrierConfigConnectionFactory
import factory.DispatcherFactory
import factory.InstallManagerFactory
import factory.LaunchConnectionFactory
import factory.SessionConnectionFactory
import features.FeatureType
import features.M1FeatureFactory
import features.M2FeatureFactory
import features.M3FeatureFactory
import features.M4FeatureFactory
import features.V1FeatureFactory
import features.V2FeatureFactory
import features.V3FeatureFactory
import features.V4FeatureFactory
import features.V5FeatureFactory
import ignite.service.ActionHandler
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONException
import org.json.JSONObject
import serialization.FieldName

/**
 * Declares no fields; the instance itself is handed to TaskManager during parsing.
 */
class AidlVersionParser {

    /**
     * org.json throws JSONException when jsonData is malformed, or when a required key read by
     * getBoolean, getInt, getString or getDouble is missing or cannot be coerced.
     */
    @Throws(JSONException::class)
    fun parseConfig(
        actionHandler: ActionHandler,
        json: String,
        context: Context,
        tokenListener: ServiceConnectionListener,
        userToken: String?,
        launchedFrom: String
    ): ServiceComponents {
        // apply exposes Data's members such as jsonData, and the return inside the block exits
        // parseConfig directly, so code after the block runs only on failure.
        Data.fromJson(json).apply {
            val jsonObject = JSONObject(jsonData)
            // memberProperties is searched by name for each constructor parameter, which pairs a
            // parameter with the property of the same name.
            val properties = AIDLVersion::class.memberProperties
            val constructor = AIDLVersion::class.primaryConstructor
            // Read one JSON value per constructor parameter, keyed by the FieldName annotation or the property name
            val args = constructor?.parameters?.map { param ->
                val property = properties.firstOrNull { it.name == param.name }
                // A parameter with no property of the same name maps to null, and that null is
                // what the constructor receives in its position.
                property?.let { prop ->
                    val key = prop.javaField?.annotations
                        ?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                        ?: prop.name
                    // Types are compared by equality, so nullability counts: String? does not
                    // equal String::class.createType(), which is why the nullable cases are
                    // checked separately below.
                    val propertyType = prop.returnType

                    when {
                        // These four getters make the key required, so a missing or mistyped value
                        // throws and aborts the whole parse.
                        propertyType == Boolean::class.createType() -> jsonObject.getBoolean(key)
                        propertyType == Int::class.createType() -> jsonObject.getInt(key)
                        propertyType == String::class.createType() -> jsonObject.getString(key)
                        propertyType == Double::class.createType() -> jsonObject.getDouble(key)

                        // Nullable types are read through helper extensions on JSONObject rather
                        // than the throwing getters.
                        propertyType == String::class.createType().withNullability(true) -> {
                            jsonObject.getNullableString(key)
                        }

                        propertyType == Int::class.createType().withNullability(true) -> {
                            jsonObject.getNullableInt(key)
                        }

                        propertyType == Double::class.createType().withNullability(true) -> {
                            jsonObject.getNullableDouble(key)
                        }

                        propertyType == Boolean::class.createType().withNullability(true) -> {
                            jsonObject.getNullableBoolean(key)
                        }

                        // Types not matched above reach this list check, and anything else falls
                        // through to the general case at the end.
                        a_2.C(prop, List::class.java) -> {
                            // The Java getter's generic return type keeps the type argument, such
                            // as the element type of a List<String>, and it decides how elements
                            // are read.
                            val getGenericType = prop.javaGetter?.genericReturnType
                            // A list property without a parameterized getter type is given null.
                            if (getGenericType is ParameterizedType) {
                                val genericType = a_2.e(getGenericType) as Class<*>
                                // isAssignableFrom is true when the element class is String or one
                                // of its supertypes.
                                val isString = genericType.isAssignableFrom(String::class.java)
                                val isInt = genericType.isAssignableFrom(Int::class.java)

                                // The first true case wins, so the string check is made before the
                                // others.
                                when {
                                    isString -> {
                                        jsonObject.getNullableStringList(key)
                                    }

                                    isInt -> {
                                        jsonObject.getOptionalStringList(key)
                                    }

                                    else -> {
                                        // For other element types, each array element goes through
                                        // a_2 helpers that add to this list; a missing key gives
                                        // null because optJSONArray returns null, while [] gives
                                        // an empty list.
                                        val list = mutableListOf<Any>()
                                        jsonObject.optJSONArray(key)?.let { jsonArray ->
                                            val length = jsonArray.length()
                                            if (length > 0) {
                                                for (i in 0 until length) {
                                                    a_2.w(
                                                        genericType,
                                                        a_2.m(jsonArray, i),
                                                        list
                                                    )
                                                }
                                            }
                                            // The list is the result of let and becomes the
                                            // property's value.
                                            list
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }

                        else -> {
                            // org.json's isNull is true both for an explicit JSON null and for a
                            // missing key, so either gives null here instead of a_2 conversion.
                            if (jsonObject.isNull(key)) null
                            else a_2.f(prop, a_2.n(jsonObject, key))
                        }
                    }
                }
            }?.toTypedArray()

            // args is null only when AIDLVersion has no primary constructor, and then the lookup
            // here is null too, so component is null and parsing ends at the error below.
            val component = AIDLVersion::class.primaryConstructor?.call(*(args ?: emptyArray()))
            // Everything after this check depends on a constructed component; a null one skips
            // straight to the error.
            if (component != null) {

                // Unknown feature types are skipped
                val features = component.features?.mapNotNull {
                    // valueOf matches enum names exactly and case-sensitively, so "V1" resolves
                    // while "v1" throws and becomes null.
                    val type = try {
                        FeatureType.valueOf(it.type)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    // The when is used as an expression with no else, so it must cover every
                    // FeatureType constant; a new constant needs a branch here to compile.
                    type?.let { f ->
                        when (f) {
                            FeatureType.V1 -> V1FeatureFactory
                            FeatureType.V2 -> V2FeatureFactory
                            FeatureType.V3 -> V3FeatureFactory
                            FeatureType.V4 -> V4FeatureFactory
                            FeatureType.V5 -> V5FeatureFactory
                            FeatureType.M1 -> M1FeatureFactory
                            FeatureType.M3 -> M3FeatureFactory
                            FeatureType.M2 -> M2FeatureFactory
                            FeatureType.M4 -> M4FeatureFactory
                        }.invoke(
                            it.versionCode,
                            it.description
                        )
                    }
                }

                // features may be null when the component declares none; TaskManager receives it
                // together with the caller's arguments and this parser.
                val taskManager = TaskManager(
                    this@AidlVersionParser, features,
                    actionHandler, context, tokenListener, userToken, launchedFrom
                )
                val builder = ServiceComponents.Builder()
                // invoke must run before any config is read from builder, because every component
                // below takes its actionHandler, context and versions from the builder's configs.
                taskManager.invoke(builder)

                // Each component picks its implementation from the versions in its config
                val dispatcherConfig = builder.dispatcher
                // f is the single dispatcher passed to every connection built below and returned
                // in ServiceComponents.
                val f = DispatcherFactory(dispatcherConfig.actionHandler).let {
                    if (dispatcherConfig.serviceVersion > 1 && dispatcherConfig.clientVersion > 1) {
                        DefaultDispatcher(dispatcherConfig.actionHandler)
                    } else {
                        DefaultDispatcher(dispatcherConfig.actionHandler)
                    }
                }

                val sessionConfig = builder.session
                // g holds the session's constructor arguments, and its fields are read back when
                // the SessionConnection is built.
                val g = SessionConnectionFactory(
                    f,
                    sessionConfig.actionHandler,
                    sessionConfig.context,
                    sessionConfig.connectionListener,
                    sessionConfig.userToken,
                    sessionConfig.launchedFrom
                )

                // Context and listener are wrapped in WeakReference, so the session does not keep
                // them from being garbage collected.
                val sessionConnection = if (sessionConfig.serviceVersion > 1 && sessionConfig.clientVersion > 1) {
                    SessionConnection(
                        g.dispatcher,
                        g.actionHandler,
                        WeakReference(g.context),
                        WeakReference(g.connectionListener),
                        g.userToken,
                        g.launchedFrom
                    )
                } else {
                    SessionConnection(
                        g.dispatcher,
                        g.actionHandler,
                        WeakReference(g.context),
                        WeakReference(g.connectionListener),
                        g.userToken,
                        g.launchedFrom
                    )
                }

                // Launch, app state, carrier config, applications, app details, install and bridge
                // each receive the same f and sessionConnection, so they share one dispatcher and
                // one session.
                val launchConfig = builder.launch
                val launchConnection =
                    LaunchConnectionFactory(f, launchConfig.actionHandler, sessionConnection).let {
                        if (launchConfig.serviceVersion > 1 && launchConfig.clientVersion > 1){
                            LaunchConnection(launchConfig.actionHandler, f, sessionConnection)
                        } else {
                            LaunchConnection(launchConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val appStateConfig = builder.appState
                val appStateConnection =
                    AppStateConnectionFactory(f, appStateConfig.actionHandler, sessionConnection).let {
                        if (appStateConfig.serviceVersion > 1 && appStateConfig.clientVersion > 1){
                            AppStateConnection(appStateConfig.actionHandler, f, sessionConnection)
                        } else {
                            AppStateConnection(appStateConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val carrierConfig = builder.carrierConfig
                val carrierConfigConnection =
                    CarrierConfigConnectionFactory(f, carrierConfig.actionHandler, sessionConnection).let {
                        if (carrierConfig.serviceVersion > 1 && carrierConfig.clientVersion > 1){
                            CarrierConfigConnection(carrierConfig.actionHandler, f, sessionConnection)
                        } else {
                            CarrierConfigConnection(carrierConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val applicationsConfig = builder.applications
                val applicationsEngine =
                    ApplicationsTaskFactory(f, applicationsConfig.actionHandler, sessionConnection).let {
                        if (applicationsConfig.serviceVersion > 1 && applicationsConfig.clientVersion > 1){
                            ApplicationsTask(applicationsConfig.actionHandler, f, sessionConnection)
                        } else {
                            ApplicationsTask(applicationsConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val appDetailsConfig = builder.appDetails
                val appDetailsConnection =
                    AppDetailsConnectionFactory(f, appDetailsConfig.actionHandler, sessionConnection).let {
                        if (appDetailsConfig.serviceVersion > 1 && appDetailsConfig.clientVersion > 1){
                            AppDetailsConnection(appDetailsConfig.actionHandler, f, sessionConnection)
                        } else {
                            AppDetailsConnection(appDetailsConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val installConfig = builder.install
                val installManager =
                    InstallManagerFactory(f, installConfig.actionHandler, sessionConnection).let {
                        if (installConfig.serviceVersion > 1 && installConfig.clientVersion > 1){
                            // PartnerInstallHandler is chosen only when both versions are at least
                            // 2, for example service 3 and client 2; service 3 with client 1 gets
                            // InstallManager.
                            if (installConfig.serviceVersion >= 2 && installConfig.clientVersion >= 2){
                                PartnerInstallHandler(installConfig.actionHandler, f, sessionConnection)
                            } else {
                                InstallManager(installConfig.actionHandler, f, sessionConnection)
                            }
                        } else {
                            InstallManager(installConfig.actionHandler, f, sessionConnection)
                        }
                    }

                val bridgeConfig = builder.bridge
                val bridgeConnection =
                    BridgeConnectionFactory(f, bridgeConfig.actionHandler, sessionConnection).let {
                        // Only when both versions are below 1, for example 0 and 0, is the bridge
                        // built without action handler or session; service 0 with client 1 gets
                        // the full one.
                        if (bridgeConfig.serviceVersion < 1 && bridgeConfig.clientVersion < 1){
                            BridgeConnection(null, f, null)
                        } else {
                            BridgeConnection(bridgeConfig.actionHandler, f, sessionConnection)
                        }
                    }

                // ServiceComponents takes these positionally, so the order must match its
                // constructor.
                return ServiceComponents(
                    f, sessionConnection, launchConnection, appStateConnection,
                    carrierConfigConnection, applicationsEngine, appDetailsConnection,
                    installManager, bridgeConnection
                )
            }
        }

        // Reached only when no component was built; error throws IllegalStateException with this
        // message.
        error("Unable to parse json")
    }
}
