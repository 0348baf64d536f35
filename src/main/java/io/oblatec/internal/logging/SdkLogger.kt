/*
 * Filters log calls by the level set on OblatecSDK and passes the rest to the base logger under
 * one fixed tag.
 */
package io.oblatec.internal.logging

import android.util.Log
import io.oblatec.internal.log.Logger2
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.common.LogLevel

internal class SdkLogger : Logger2.Base() {
    companion object {
        val TAG = "OblatecSDK"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Lowest Android log priority that is printed for the configured SDK log level
        val shouldLog = when (OblatecSDK.level) {
            LogLevel.None -> Log.ERROR
            LogLevel.Info -> Log.INFO
            LogLevel.Debug -> Log.DEBUG
        }

        // With LogLevel.Info, Log.DEBUG (3) is below Log.INFO (4) and dropped, while Log.WARN (5)
        // passes.
        if (priority >= shouldLog) {
            printLog(priority, TAG, message, t)
        }
    }

    /**
     * Bypasses the level check done in log.
     */
    internal fun printLog(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
    }
}
