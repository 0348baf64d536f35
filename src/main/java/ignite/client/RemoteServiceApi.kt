/*
 * Wraps a remote action handler so that every call first checks whether its binder still answers a
 * ping. If it does, the call is forwarded, and most request bundles are first stamped with the
 * host package name. If it does not, runWhenBound turns a fixed Error into JSON by reflection and
 * passes it to the callback, or only logs when there is no callback. version() instead falls back
 * to a fixed text.
 */
package ignite.client

import ignite.service.ActionHandler
import ignite.service.ActionHandlerStub
import ignite.service.AuthCallback
import android.os.Bundle
import android.util.Log
import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import org.json.JSONObject
import serialization.FieldName
import util.Preconditions

class RemoteServiceApi(
    @JvmField val service: ActionHandler
) : ActionHandlerStub() {

    /**
     * Returns whatever block returns when the binder is alive and null otherwise, so a caller
     * cannot tell a null result from a dead binder. Callers that ignore the result rely only on
     * the callback side effect.
     */
    fun <R> runWhenBound(callback: AuthCallback?, block: () -> R?): R? {
        return if (service.asBinder().pingBinder()) {
            block()
        } else {
            callback?.let {
                val error = Error(25, "Ignite Service is not connected", null, null)

                val jsonObject = JSONObject()
                // One JSON key is built per declared property of Error. The value is read by
                // calling the property's getter on this one error instance.
                for (propertyName in Error::class.declaredMemberProperties) {
                    val propertyValue = propertyName.call(error)
                    // The key comes from a FieldName annotation on the backing field when one
                    // exists. A property without a backing field, or without the annotation, keeps
                    // its Kotlin name.
                    val key = propertyName.javaField
                        ?.annotations
                        ?.filterIsInstance<FieldName>()
                        ?.firstOrNull()
                        ?.value
                        ?: propertyName.name
                    val propertyType = propertyName.returnType
                    // Types are compared exactly, so a Long or Float property is not matched here
                    // and goes to the final branch instead.
                    val basicTypes = listOf(
                        Boolean::class.createType(),
                        Int::class.createType(),
                        String::class.createType(),
                        Double::class.createType(),
                        Boolean::class.createType().withNullability(true),
                        String::class.createType().withNullability(true),
                        Int::class.createType().withNullability(true),
                        Double::class.createType().withNullability(true)
                    )
                    if (propertyType in basicTypes) {
                        // For a null value of a nullable basic type, org.json's put removes the
                        // key, so the key is absent rather than null.
                        jsonObject.put(key, propertyValue)
                    } else if (a_2.C(propertyName, List::class.java)) {
                        // the element type of a list is read from the getter's generic return type
                        val genericReturnType = propertyName.javaGetter?.genericReturnType

                        // A list whose getter type carries no type arguments is skipped and gets
                        // no key at all.
                        if (genericReturnType !is ParameterizedType) {
                            continue
                        }

                        // get the class of the list elements
                        val listArgumentType = (a_2.e(genericReturnType) ?: run {
                            Preconditions.reportNullCast("null cannot be cast to non-null type java.lang.Class<*>")
                            // The let block is inline, so this return leaves runWhenBound itself,
                            // and the callback never receives onResult.
                            return null
                        }) as Class<*>

                        // Lists of String or Int elements are stored as they are.
                        if (
                            listArgumentType.isAssignableFrom(String::class.java) ||
                            listArgumentType.isAssignableFrom(Int::class.java)
                        ) {
                            jsonObject.put(key, propertyValue)
                        } else {
                            if (propertyValue == null) {
                                Preconditions.reportNullCast("null cannot be cast to non-null type kotlin.collections.List<*>")
                                // As above, this returns null from runWhenBound without calling
                                // the callback.
                                return null
                            }
                            jsonObject.put(key, propertyValue as List<*>)
                        }
                    } else {
                        jsonObject.put(
                            key,
                            if (propertyValue == null) {
                                // A null non-basic value keeps its key with an explicit JSON null.
                                // This differs from the basic branch, which drops the key.
                                JSONObject.NULL
                            } else {
                                (JsonValueConverter.toJson(
                                    propertyValue,
                                    propertyName.returnType.jvmErasure
                                ))
                            }
                        )
                    }
                }

                // wrap the error in a "data" object
                it.onResult("{\"data\": ${jsonObject.toString()}}")
            } ?: run {
                // Runs only when the callback is null and the binder is down.
                Log.e("[IgniteServiceAPISafe]", "Remote Service not connected")
            }
            // Every disconnected path ends here with null, whether or not a callback was notified.
            null
        }
    }

    override fun requestWithOptions(service: String?, requestParams: Bundle?, options: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            // If requestParams is null, nothing is stamped and the remote service receives null.
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.requestWithOptions(service, requestParams, options, callback)
        }
    }

    /**
     * The fallback text is also returned when a live service itself returns null from version().
     */
    override fun version(): String = runWhenBound<String?>(null) {
        this.service.version()
    } ?: run {
        "Remote Service not connected"
    }

    override fun request(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.request(requestParams, safeVersion, callback)
        }
    }

    override fun requestService(service: String?, requestParams: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.requestService(service, requestParams, callback)
        }
    }

    override fun requestTagged(service: String?, tag: String?, requestParams: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.requestTagged(service, tag, requestParams, callback)
        }
    }

    override fun execute(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.execute(requestParams, safeVersion, callback)
        }
    }

    override fun executeWithOptions(service: String?, requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.executeWithOptions(service, requestParams, safeVersion, callback)
        }
    }

    override fun executeService(service: String?, requestParams: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            requestParams?.putString("hostContextPackageName", IgniteServiceClient.appPackageName)
            this.service.executeService(service, requestParams, callback)
        }
    }

    /**
     * Unlike the other forwarding calls, this one does not add hostContextPackageName to
     * requestParams.
     */
    override fun executeAction(service: String?, action: String, requestParams: Bundle?, callback: AuthCallback?) {
        runWhenBound(callback) {
            this.service.executeAction(service, action, requestParams, callback)
        }
    }

    override fun reportState(
        stateCode: Int,
        message: String?
    ) {
        // With no callback, a dead binder only leads to a log line, and the state report is
        // dropped.
        runWhenBound(null) {
            this.service.reportState(stateCode, message)
        }
    }

    companion object
}
