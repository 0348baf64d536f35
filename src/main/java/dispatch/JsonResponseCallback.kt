/*
 * Turns JSON string payloads into client model objects and reports them to an optional
 * IResponseCallback. Each handler that parses unwraps the payload with Data.fromJson and turns its
 * jsonData into a JSONObject. It then hands that object and a target class to buildFrom, which
 * fills the primary constructor through valueOf, and through listValueOf for list properties.
 * Error payloads go to dispatchWithFallback, application payloads go to notifySuccess with the
 * dispatcher, and progress payloads go to onProgress on the UI thread. When parsing yields null,
 * Preconditions.fail is called instead.
 */
package dispatch

import androidx.versionedparcelable.a_2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.getNullableBoolean
import ignite.client.getNullableDouble
import ignite.client.getNullableInt
import ignite.client.getNullableString
import ignite.client.getNullableIntList
import ignite.client.getOptionalStringList
import ignite.client.runOnUiThread
import installer.ActionState
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.withNullability
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import logging.Logger2
import org.json.JSONObject
import serialization.FieldName
import util.Preconditions

/**
 * fallbackEnabled is not stored here; it only goes to the TaskResponseHandler constructor.
 */
class JsonResponseCallback(
  val logger: Logger2?,
  val dispatcher: ActionState,
  val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
  fallbackEnabled: Boolean
) : TaskResponseHandler(fallbackEnabled) {

  override fun handleData(data: String?) {
    logger?.error("Installation failed for with error: $data")
    // A null payload is logged and then dropped, so no dispatch or callback happens for it.
    if (data == null) return

    val json = Data.fromJson(data)
    val jsonObj = JSONObject(json.jsonData)

    (buildFrom(AIDLInstallationError::class, jsonObj) as AIDLInstallationError?)?.apply {
      // taskId comes from the outer envelope, not from jsonData, so it is set after construction.
      taskId = json.taskId
    }?.also { error ->
      dispatchWithFallback(
        error = error,
        successBranch = ErrorStateTransition(this, error),
        fallbackBranch = NextStateTransition(this)
      )
    } ?: Preconditions.fail("Unable to parse json")
  }

  override fun onRequestSkipped(data: String?) {
    logger?.info("Installation successful for $data")
    if (data == null) return

    val json = Data.fromJson(data)
    val jsonObj = JSONObject(json.jsonData)
    (buildFrom(Application::class, jsonObj) as Application?)?.also { application ->
      notifySuccess(
        InstallationResponse(
          json.taskId!!,
          application,
          json.partnerMetadata
        ),
        callback,
        dispatcher
      )
    } ?: Preconditions.fail("Unable to parse json")
  }

  override fun onRequestStarted(data: String?) {
    logger?.info("data=$data")
    if (data == null) return

    val json = Data.fromJson(data)
    val jsonObj = JSONObject(json.jsonData)

    (buildFrom(InstallationProgressData::class, jsonObj) as InstallationProgressData?)?.also { progressData ->
      runOnUiThread {
        // callback is nullable, so with no client registered the posted block does nothing.
        callback?.onProgress(
          InstallationProgress(
            json.taskId!!,
            progressData.progress.value,
            progressData.progress.action,
            json.partnerMetadata,
            progressData.application
          )
        )
      }
    } ?: Preconditions.fail("Unable to parse json")
  }

  override fun onRequestFailed(data: String?) {
    logger?.info("Installation started for $data")
    // The raw payload is passed on without parsing here.
    notifyStarted(data, callback)
  }

  override fun onRequestCompleted(data: String?) {
    logger?.info("Installation scheduled")
    notifyScheduled(data, callback)
  }

  /**
   * Constructor parameters are matched to properties by name, and a parameter with no same-named
   * property gets null. Because call passes every argument positionally, constructor default
   * values are never used.
   */
  private fun buildFrom(kClass: KClass<*>, jsonObj: JSONObject): Any? {
    // Retrieve the list of member properties from the class
    val memberProperties = kClass.memberProperties
    // Retrieve the primary constructor of the class
    val primaryConstructor = kClass.primaryConstructor

    // Return null if there is no primary constructor
    if (primaryConstructor == null) {
      // A null result leads each caller to Preconditions.fail.
      return null
    }

    // Map each constructor parameter to a property name and retrieve its value from the JSON object
    val args = primaryConstructor.parameters.map { param ->
      memberProperties
        .find { it.name == param.name }
        ?.let { valueOf(it, jsonObj) }
    }
    // Call the primary constructor with the arguments and return the constructed instance
    return primaryConstructor.call(*args.toTypedArray())
  }

  private fun valueOf(property: KProperty1<*, *>, jsonObj: JSONObject): Any? {
    // The JSON key comes from the field's annotation, falling back to the property name
    val annotation = property.javaField?.annotations?.filterIsInstance<FieldName>()?.firstOrNull()

    // A property carrying a FieldName annotation is read under that annotation's value; without
    // one, the property name is used verbatim as the key.
    val fieldName = annotation?.value ?: property.name

    // The cases compare exact KTypes: createType() gives a non-null type with no arguments. So
    // only plain Boolean, Int, String and Double and their nullable forms match, and every other
    // type, lists included, falls to the else branch.
    return when (property.returnType) {
      // JSONObject getters throw JSONException when the key is missing or the value cannot be
      // coerced, so these non-null properties require their key.
      Boolean::class.createType()
        -> jsonObj.getBoolean(fieldName)

      Int::class.createType()
        -> jsonObj.getInt(fieldName)

      String::class.createType()
        -> jsonObj.getString(fieldName)

      Double::class.createType()
        -> jsonObj.getDouble(fieldName)

      String::class.createType().withNullability(true)
        -> jsonObj.getNullableString(fieldName)

      Int::class.createType().withNullability(true)
        -> jsonObj.getNullableInt(fieldName)

      Double::class.createType().withNullability(true)
        -> jsonObj.getNullableDouble(fieldName)

      Boolean::class.createType().withNullability(true)
        -> jsonObj.getNullableBoolean(fieldName)

      else -> if (a_2.C(property, List::class.java)) {
        listValueOf(property, jsonObj, fieldName)
      } else if (!jsonObj.isNull(fieldName)) {
        a_2.f(property, a_2.n(jsonObj, fieldName))
      } else {
        null
      }
    }
  }

  private fun listValueOf(
    property: KProperty1<*, *>,
    jsonObj: JSONObject,
    fieldName: String
  ): Any? {
    // Only a parameterized getter return type, such as List<T>, is handled; otherwise the property
    // reads as null.
    val type = property.javaGetter?.genericReturnType as? ParameterizedType ?: return null
    val returnPropertyType = a_2.e(type) as Class<*>
    when {
      // isAssignableFrom is true when the resolved class is String or one of its supertypes.
      returnPropertyType.isAssignableFrom(String::class.java) -> {
        return jsonObj.getOptionalStringList(fieldName)
      }

      returnPropertyType.isAssignableFrom(Int::class.java) -> {
        return jsonObj.getNullableIntList(fieldName)
      }

      else -> {
        val list = mutableListOf<Any>()
        // optJSONArray gives null when the key is missing or holds a non-array, which makes the
        // whole list null. An empty array yields an empty list.
        jsonObj.optJSONArray(fieldName)?.also { jsonArray ->
          for (i in 0 until jsonArray.length()) {
            a_2.w(returnPropertyType, a_2.m(jsonArray, i), list)
          }
        } ?: return null
        return list
      }
    }
  }
}
