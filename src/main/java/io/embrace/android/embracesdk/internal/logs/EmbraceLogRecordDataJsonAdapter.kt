/*
 * Converts EmbraceLogRecordData to and from a JSON object with seven snake_case keys, using Moshi.
 * Each field is read and written through a delegate adapter obtained from the Moshi instance at
 * construction, so the same delegates serve both directions. Reading gathers fields into locals
 * and records in a bit mask whether "attributes" appeared. The record is then built either
 * directly through its constructor or, when "attributes" is absent, through a reflectively
 * looked-up constructor that lets the class fill that default in.
 */
package io.embrace.android.embracesdk.internal.logs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import s9.Util

class EmbraceLogRecordDataJsonAdapter(moshi: Moshi) : JsonAdapter<EmbraceLogRecordData>() {

    /**
     * Filled on the first read that lacks "attributes" and reused after that; volatile so that a
     * constructor stored by one thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<EmbraceLogRecordData>? = null

    /**
     * Order matters: selectName returns the position of the matched key in this list, and
     * fromJson's branches 0 to 6 rely on it; a key not in the list yields -1.
     */
    private val options = JsonReader.Options.of(
        "trace_id",
        "span_id",
        "time_unix_nano",
        "severity_number",
        "severity_text",
        "body",
        "attributes"
    )

    /**
     * Shared by both trace_id and span_id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "traceId")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timeUnixNanos")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "severityNumber")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "severityText")

    private val embraceLogBodyAdapter: JsonAdapter<EmbraceLogBody> =
        moshi.adapter(EmbraceLogBody::class.java, emptySet(), "body")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter<Map<String, Any>>(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet(),
        "attributes"
    )

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("EmbraceLogRecordData").append(')')
    }

    override fun fromJson(reader: JsonReader): EmbraceLogRecordData {
        var traceId: String? = null
        var spanId: String? = null
        var timeUnixNanos: Long? = null
        var severityNumber: Int? = null
        var severityText: String? = null
        var body: EmbraceLogBody? = null
        var attributes: Map<String, Any>? = null
        // Bit 6 is cleared when "attributes" (which has a default value) is present
        var mask0 = -1
        reader.beginObject()
        // Keys may arrive in any order; a repeated key overwrites the value read earlier.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required field fails at once here, whereas an absent key
                    // is only reported after the whole object has been read.
                    traceId = stringAdapter.fromJson(reader)
                    if (traceId == null) {
                        throw Util.unexpectedNull("traceId", "trace_id", reader)
                    }
                }

                1 -> {
                    spanId = stringAdapter.fromJson(reader)
                    if (spanId == null) {
                        throw Util.unexpectedNull("spanId", "span_id", reader)
                    }
                }

                2 -> {
                    timeUnixNanos = longAdapter.fromJson(reader)
                    if (timeUnixNanos == null) {
                        throw Util.unexpectedNull("timeUnixNanos", "time_unix_nano", reader)
                    }
                }

                3 -> {
                    severityNumber = intAdapter.fromJson(reader)
                    if (severityNumber == null) {
                        throw Util.unexpectedNull("severityNumber", "severity_number", reader)
                    }
                }

                // severity_text is the only field that accepts a JSON null.
                4 -> severityText = nullableStringAdapter.fromJson(reader)
                5 -> {
                    body = embraceLogBodyAdapter.fromJson(reader)
                    if (body == null) {
                        throw Util.unexpectedNull("body", "body", reader)
                    }
                }

                6 -> {
                    attributes = mapOfStringAnyAdapter.fromJson(reader)
                    if (attributes == null) {
                        throw Util.unexpectedNull("attributes", "attributes", reader)
                    }
                    // Example: mask0 goes from -1 (all bits set) to -65, which is exactly
                    // 0x40.inv(), so the check after the loop selects the direct path.
                    mask0 = mask0 and 0x40.inv()
                }

                -1 -> {
                    // The unknown key and its whole value are consumed so the reader stays lined
                    // up with the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Holds only when attributes was read, so no default is needed. Required fields are
        // checked one after another, so only the first missing one is reported.
        if (mask0 == 0x40.inv()) {
            if (traceId == null) {
                throw Util.missingProperty("traceId", "trace_id", reader)
            }
            if (spanId == null) {
                throw Util.missingProperty("spanId", "span_id", reader)
            }
            if (timeUnixNanos == null) {
                throw Util.missingProperty("timeUnixNanos", "time_unix_nano", reader)
            }
            if (severityNumber == null) {
                throw Util.missingProperty("severityNumber", "severity_number", reader)
            }
            if (body == null) {
                throw Util.missingProperty("body", "body", reader)
            }
            // The cast cannot fail: mask0 only reaches the checked value after attributes was
            // assigned a non-null map.
            return EmbraceLogRecordData(
                traceId = traceId,
                spanId = spanId,
                timeUnixNanos = timeUnixNanos,
                severityNumber = severityNumber,
                severityText = severityText,
                body = body,
                attributes = attributes as Map<String, Any>
            )
        } else {
            // The parameter list mirrors the record's fields followed by an Int mask and a marker
            // type; it must match the record's constructor exactly, or getDeclaredConstructor
            // throws NoSuchMethodException.
            val localConstructorRef = this.constructorRef ?: EmbraceLogRecordData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                EmbraceLogBody::class.java,
                MutableMap::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // On this path attributes is null and mask0 is still -1, which marks that parameter so
            // the record's default is used; the trailing null fills the marker parameter.
            return localConstructorRef.newInstance(
                traceId ?: throw Util.missingProperty("traceId", "trace_id", reader),
                spanId ?: throw Util.missingProperty("spanId", "span_id", reader),
                timeUnixNanos ?: throw Util.missingProperty("timeUnixNanos", "time_unix_nano", reader),
                severityNumber ?: throw Util.missingProperty("severityNumber", "severity_number", reader),
                severityText,
                body ?: throw Util.missingProperty("body", "body", reader),
                attributes,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all seven keys in a fixed order, attributes included; whether a null severity_text
     * comes out as null or is dropped depends on the writer's null-serialization setting.
     */
    override fun toJson(writer: JsonWriter, value_: EmbraceLogRecordData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("trace_id")
        stringAdapter.toJson(writer, value_.traceId)
        writer.name("span_id")
        stringAdapter.toJson(writer, value_.spanId)
        writer.name("time_unix_nano")
        longAdapter.toJson(writer, value_.timeUnixNanos)
        writer.name("severity_number")
        intAdapter.toJson(writer, value_.severityNumber)
        writer.name("severity_text")
        nullableStringAdapter.toJson(writer, value_.severityText)
        writer.name("body")
        embraceLogBodyAdapter.toJson(writer, value_.body)
        writer.name("attributes")
        mapOfStringAnyAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
