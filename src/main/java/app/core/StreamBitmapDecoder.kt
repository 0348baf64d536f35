/*
 * Decodes a bitmap from a stream, closing the stream even on exception; undecodable data returns
 * null.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal class StreamBitmapDecoder(private val input: InputStream) {
    suspend fun decode(): Bitmap? {
        return input.use { BitmapFactory.decodeStream(it) }
    }
}
