/*
 * Logging contract for the Ignite client with a logcat implementation in which each call maps to
 * one android.util.Log level: log to debug, info to info, warn to warn, and error to error. Both
 * Throwable forms go to error with the stack trace.
 */
package logging

import android.util.Log

/** The Ignite client's logger; [LogcatLogger] writes to logcat under the client's tag. */
interface Logger2 {
    fun log(message: String)
    fun log(error: Throwable)
    fun info(message: String)
    fun warn(message: String)
    fun error(message: String)
    fun logException(error: Throwable)
}

class LogcatLogger(private val tag: String = "[Ignite Svc Cxn API]") : Logger2 {
    override fun log(message: String) {
        Log.d(tag, message)
    }

    override fun log(error: Throwable) {
        Log.e(tag, error.message, error)
    }

    override fun info(message: String) {
        Log.i(tag, message)
    }

    override fun warn(message: String) {
        Log.w(tag, message)
    }

    override fun error(message: String) {
        Log.e(tag, message)
    }

    override fun logException(error: Throwable) {
        log(error)
    }
}
