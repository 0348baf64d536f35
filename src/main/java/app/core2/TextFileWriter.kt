/*
 * Writes the content to filePath as UTF-8, replacing any existing file contents, and returns true
 * on success; an IOException while opening, writing or closing is logged and gives false.
 */
package app.core2

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

internal class TextFileWriter(
    private val filePath: String,
    private val content: String
) {
    suspend fun write(): Boolean {
        try {
            val file = File(filePath)
            BufferedWriter(
                OutputStreamWriter(
                    FileOutputStream(file),
                    Charsets.UTF_8
                )
            ).use { it.write(content) }
        } catch (e: IOException) {
            // Failed to write to file
            DraraTixLog.e("Failed writing to file.")
            return false
        }

        return true
    }
}
