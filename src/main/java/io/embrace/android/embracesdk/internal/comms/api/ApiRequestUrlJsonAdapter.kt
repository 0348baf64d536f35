/*
 * Reads and writes ApiRequestUrl as a JSON object whose one "url" field goes through Moshi's
 * String adapter. fromJson matches each field name against a one-entry options table, skips
 * unknown fields, and throws if url is null or absent; toJson rejects a null value and writes the
 * single field.
 */
package io.embrace.android.embracesdk.internal.comms.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.internal.Util

class ApiRequestUrlJsonAdapter(moshi: Moshi) : JsonAdapter<ApiRequestUrl>() {
    /**
     * selectName returns 0 for "url", matching this table's order.
     */
    private val options: Options = Options.of("url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): ApiRequestUrl {
        reader.beginObject()
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once; a repeated "url" key keeps the last value.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "url",
                    "url",
                    reader
                )

                -1 -> {
                    // -1 means an unlisted name, so skipping both name and value keeps the reader
                    // aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // url still null here means the key never appeared.
        return ApiRequestUrl(
            url ?: throw Util.missingProperty(
                "url",
                "url",
                reader
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: ApiRequestUrl?
    ) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(
            writer,
            value_.url
        )
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(")
        append("ApiRequestUrl")
        append(')')
    }
}
