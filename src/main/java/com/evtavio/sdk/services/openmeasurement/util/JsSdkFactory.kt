/*
 * Loads the OM SDK JavaScript bundled as an app asset and returns it as a UTF-8 string; read
 * failures are logged and rethrown to the caller.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context
import com.evtavio.sdk.interfaces.utility.IAMDebug
import java.io.IOException
import java.nio.charset.StandardCharsets

internal object JsSdkFactory {
    private const val FILE_NAME = "cylalix/cylalix-v1.js"

    fun getJsSdk(context: Context, amDebug: IAMDebug): String {
        try {
            context.assets.open(FILE_NAME).use { inputStream ->
                val buffer = ByteArray(inputStream.available())
                val read = inputStream.read(buffer)
                return String(buffer, 0, read, StandardCharsets.UTF_8)
            }
        } catch (e: IOException) {
            amDebug.log("Vexora OpenMeasurement, Failed to load OM SDK JS.")
            throw e
        }
    }
}
