/*
 * Builds an analytics event from the caller's priority, the app's package name and an optional
 * fingerprint. It copies the event's declared properties into a JSON object by reflection and
 * broadcasts that JSON as a string extra. Each property's key comes from a FieldName annotation on
 * its backing field, or else from the property name. Its declared type decides how the value is
 * stored.
 */
package analytics

import android.content.Context
import android.content.Intent
import com.welsavel.ignite.cl.aidl.internal.models.AnalyticsEvent
import ignite.client.JsonValueConverter
import androidx.versionedparcelable.a_2
import org.json.JSONObject
import serialization.FieldName
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.full.withNullability

object AnalyticsSender {

    fun sendEvent(context: Context, priority: Int, fingerprint: String?) {
        val intent = Intent().apply {
            action = "com.welsavel.ignite.service.action.CLIENT_DATA"
        }
        val analytics = AnalyticsEvent(priority, context.packageName, errorReason = fingerprint)

        val json = JSONObject()

        AnalyticsEvent::class.declaredMemberProperties.forEach {
            val value = it.call(analytics)

            // Only properties with a backing field can supply a FieldName key.
            val annotation = it.javaField?.annotations?.firstOrNull { a -> a is FieldName }
                ?.let { ann -> (ann as FieldName).value }

            val key = annotation ?: it.name

            // Simple types, nullable or not, are stored as they are, but org.json removes the key
            // when put gets null, so a null here leaves no entry.
            if (it.returnType == Boolean::class.createType()
                || it.returnType == Int::class.createType()
                || it.returnType == String::class.createType()
                || it.returnType == Double::class.createType()
                || it.returnType == Boolean::class.createType().withNullability(true)
                || it.returnType == String::class.createType().withNullability(true)
                || it.returnType == Int::class.createType().withNullability(true)
                || it.returnType == Double::class.createType().withNullability(true)){
                json.put(key, value)
            } else if (a_2.C(it, List::class.java)) {
                val type: Type? = it.javaGetter?.genericReturnType
                // Without generic type information the property is skipped and never reaches the
                // JSON.
                if (type !is ParameterizedType) return@forEach
                val elementClass = a_2.e(type) as Class<*>
                if (elementClass.isAssignableFrom(String::class.java) || elementClass.isAssignableFrom(Int::class.java)) {
                    json.put(key, value)
                } else {
                    json.put(key, value as List<*>)
                }
            } else {
                // Other types are converted using their erased class, and null becomes
                // JSONObject.NULL, so the key stays present.
                json.put(key, if (value == null) JSONObject.NULL else JsonValueConverter.toJson(value, it.returnType.jvmErasure))
            }
        }

        intent.putExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT", json.toString())
        context.sendBroadcast(intent)
    }
}
