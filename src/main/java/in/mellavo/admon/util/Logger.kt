/*
 * Formats log lines and sends them through AdmonMediation.instance.utilPlatform, tagging each with
 * "Admon" and a category prefix from the constants below. Messages in the DEBUGGING category are
 * dropped unless the SDK config is in test mode, while every other category is always logged.
 * Error logging also forwards an exception to reportException, so every e call has a reporting
 * side effect.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation

object Logger {
    // local class constants
    private const val TAG = "Admon"

    // basic declarations for logger
    const val DEBUGGING = "Debug:"
    const val UTIL = "Util:"
    const val FEATURE = "Feature:"
    const val MEDIATION = "Mediation:"
    const val AUDIO = "Audio:"
    const val DATA = "Data:"
    const val AUTOMATION = "Automation:"
    const val TRACKING = "Tracking:"
    const val CUSTOM_ADAPTER = "customAdapter: "
    const val USER_DATA = "UserData:"
    const val POSTBID = "PostBid:"
    const val CONFIG = "Config:"
    const val ADMON_MEDIATION = "AdmonMediation:"

    // special use logger
    const val MAX = "Mediation: Max:"
    const val MULTI_MEDIATION = "MultiMediation:"
    const val AUDIO_FEATURE = "Audio: Feature:"
    const val AUDIO_CACHING = "Audio: Caching"
    const val MAX_FEATURE = "Mediation: Max: Feature:"

    // health logger
    const val HEALTH_CONFIG = "Health: Config:"
    const val HEALTH_FEATURE = "Health: Feature:"
    const val HEALTH_MEDIATION = "Health: Mediation:"

    /**
     * For example d(DATA, "loaded") emits "Admon: Data: loaded" at DEBUG level; w and e insert
     * "WARN: " or "ERR: " after the tag.
     */
    fun d(
        logFilterType: String,
        message: String,
    ) {
        if (logFilterType == DEBUGGING && !AdmonMediation.instance.admonConfig.testMode()) {
            return
        }
        AdmonMediation.instance.utilPlatform.log(
            LogLevel.DEBUG,
            TAG,
            TAG + ": " + logFilterType + " " + message,
        )
    }

    fun w(
        logFilterType: String,
        message: String,
    ) {
        if (logFilterType == DEBUGGING && !AdmonMediation.instance.admonConfig.testMode()) {
            return
        }
        AdmonMediation.instance.utilPlatform.log(
            LogLevel.WARN,
            TAG,
            TAG + ": WARN: " + logFilterType + " " + message,
        )
    }

    /**
     * The message is wrapped in a new Exception so the report carries it even when no exception
     * was thrown.
     */
    fun e(
        logFilterType: String,
        message: String,
    ) {
        if (logFilterType == DEBUGGING && !AdmonMediation.instance.admonConfig.testMode()) {
            return
        }
        val admonMediation = AdmonMediation.instance
        admonMediation.utilPlatform.log(
            LogLevel.ERROR,
            TAG,
            TAG + ": ERR: " + logFilterType + " " + message,
        )
        admonMediation.reportException(Exception(message))
    }

    /**
     * The log line appends the exception's message after ". Reason - ", and the original
     * exception, not a wrapper, is reported.
     */
    fun e(
        logFilterType: String,
        message: String,
        exception: Exception,
    ) {
        if (logFilterType == DEBUGGING && !AdmonMediation.instance.admonConfig.testMode()) {
            return
        }
        val admonMediation = AdmonMediation.instance
        admonMediation.utilPlatform.log(
            LogLevel.ERROR,
            TAG,
            TAG + ": ERR: " + logFilterType + " " + message + ". Reason - " + exception.message,
        )
        admonMediation.reportException(exception)
    }

    /**
     * Passed to utilPlatform.log to select the platform log level.
     */
    enum class LogLevel {
        DEBUG,
        WARN,
        ERROR,
    }
}
