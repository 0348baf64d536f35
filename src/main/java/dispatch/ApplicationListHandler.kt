/*
 * Turns the task status callbacks for an application-list request into calls on an optional
 * AppListResponse callback. Error data goes to the inherited handleErrorJson. On success, the
 * payload is unwrapped from a Data envelope, and its inner jsonData is mapped by reflection onto
 * ApplicationListData's primary constructor. The applications are then delivered through
 * notifySuccess together with the envelope's partner metadata. The two remaining hooks forward
 * their raw data unchanged as started and scheduled notifications.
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
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import installer.ActionState
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONObject
import logging.Logger2
import serialization.FieldName

internal class ApplicationListHandler(
    private val logger: Logger2?,
    private val service: ActionState,
    private val callback: IResponseCallback<AppListResponse, Error, Progress>?,
    isFallbackTaskIdEnabled: Boolean
) : TaskResponseHandler(isFallbackTaskIdEnabled) {
    /**
     * Logs at error level and leaves all parsing and callback delivery to the base error handler.
     */
    override fun handleData(data: String?) {
        logger?.error("Get Applications failed for with error: $data")
        handleErrorJson(data, service, callback)
    }

    override fun onRequestSkipped(data: String?) {
        logger?.info("Get applications success $data")
        // A null payload ends here, so neither success nor failure is reported.
        data ?: return
        val appListData = Data.fromJson(data)
        // parse json
        val json = JSONObject(appListData.jsonData)
        // The property, not the constructor parameter, supplies both the JSON key and the type, so
        // parameters are matched to properties by name.
        val properties = ApplicationListData::class.memberProperties
        // Fill each constructor parameter from the JSON field of the matching property
        val args = ApplicationListData::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.find { it.name == parameter.name }
            // A parameter with no same-named property gets a null argument.
            if (property == null) {
                null
            } else {
                // If the backing field carries FieldName, its value is the JSON key; otherwise the
                // property name is used.
                val name = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()?.value
                    ?: property.name
                // Types are compared exactly. Non-null scalars use the org.json getters, which
                // throw when the key is absent. Nullable scalars use the getNullable helpers, and
                // every other type falls through to the else branch.
                when (property.returnType) {
                    Boolean::class.createType() -> json.getBoolean(name)
                    Int::class.createType() -> json.getInt(name)
                    String::class.createType() -> json.getString(name)
                    Double::class.createType() -> json.getDouble(name)
                    String::class.createType().withNullability(true) -> json.getNullableString(name)
                    Int::class.createType().withNullability(true) -> json.getNullableInt(name)
                    Double::class.createType().withNullability(true) -> json.getNullableDouble(name)
                    Boolean::class.createType().withNullability(true) -> json.getNullableBoolean(name)
                    else -> when {
                        a_2.C(property, List::class.java) -> {
                            val type = property.javaGetter?.genericReturnType
                            if (type is ParameterizedType) {
                                val itemClass = a_2.e(type) as Class<*>
                                when {
                                    itemClass.isAssignableFrom(String::class.java) -> json.getNullableStringList(name)
                                    itemClass.isAssignableFrom(Int::class.java) -> json.getNullableIntList(name)
                                    else -> {
                                        val items = ArrayList<Any>()
                                        // optJSONArray yields null when the key is missing or is
                                        // not an array, and that null becomes the argument.
                                        val array = json.optJSONArray(name)
                                        if (array != null) {
                                            for (i in 0 until array.length()) {
                                                a_2.w(itemClass, a_2.m(array, i), items)
                                            }
                                            // An existing but empty array still produces an empty
                                            // list, not null.
                                            items
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        // Any other property type is built only when the key is present and not
                        // JSON null; otherwise it gets null.
                        !json.isNull(name) -> a_2.f(property, a_2.n(json, name))
                        else -> null
                    }
                }
            }
        }?.toTypedArray()
        // parsed is null only when there is no primary constructor, because args then also falls
        // back to an empty array.
        val parsed = ApplicationListData::class.primaryConstructor?.call(*(args ?: emptyArray()))
        if (parsed != null) {
            val appListResponse = AppListResponse(parsed.applications)
            // The partner metadata comes from the outer Data envelope, not from the inner
            // jsonData.
            appListResponse.partnerMetaData = appListData.partnerMetadata
            notifySuccess(appListResponse, callback, service)
            return
        }
        // Reached only when the class has no primary constructor to build from.
        Preconditions.fail("Unable to parse json")
    }

    override fun onRequestFailed(data: String?) {
        logger?.info("Get applications start $data")
        // The raw data is forwarded as a started notification, without any parsing.
        notifyStarted(data, callback)
    }

    override fun onRequestCompleted(data: String?) {
        logger?.info("Get applications scheduled")
        // The raw data is forwarded as a scheduled notification, but this log line leaves it out.
        notifyScheduled(data, callback)
    }
}
