package co.mellavo.crux_sdk_android.utils

import android.util.Log

/**
 * Logcat writer of the crux part, under the "crux" tag unless another is given.
 */
class UtilLogger {
    fun info(tag: String = TAG, message: String) {
        Log.i(tag, message)
    }

    fun debug(tag: String = TAG, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String = TAG, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    companion object {
        const val TAG = "crux"
    }
}
