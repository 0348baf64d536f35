/*
 * Decodes a bitmap from a stream and closes the stream afterwards; undecodable data yields null.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal class BitmapDecoder(private val input: InputStream) {
    suspend fun decode(): Bitmap? = input.use { BitmapFactory.decodeStream(it) }
}
