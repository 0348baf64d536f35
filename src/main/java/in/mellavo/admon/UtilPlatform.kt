/*
 * Declares the device and I/O services an implementation must supply. These cover platform and
 * connectivity flags, time, network, battery and memory readings, background sync scheduling, file
 * reads and writes, logging, downloads, and requests built from a url, controller and action.
 * Downloads and requests return nothing and report back through a DownloadManagerCallback.
 */
package `in`.mellavo.admon

import android.content.pm.PackageManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.Logger

@SuppressWarnings("LongParameterList")
interface UtilPlatform {

    val isIOS: Boolean

    val isAndroid: Boolean

    val isOnline: Boolean

    val localTimeOffset: Long

    val timestampNativeMs: Long

    // Network Speed

    val networkType: String

    val networkConnectionSpeed: Int

    fun cancelBackgroundSync()

    fun scheduleBackgroundSync()

    // Device Volume
    val deviceVolumePercentage: Int

    // Build Number
    @get:Throws(PackageManager.NameNotFoundException::class)
    val buildNumber: Int
    // Battery Percentage
    val batteryPercentage: Float

    fun formatStringDouble(value: Double, format: String): String

    /**
     * Returns Unit, so the outcome reaches the caller only through callback.
     */
    fun downloadFile(
        source: String,
        callback: DownloadManagerCallback
    )

    val availableMemory: Long

    val memoryUsedByApplication: Long

    val remainingMemoryForApplication: Long

    val totalMemory: Long

    fun log(logLevel: Logger.LogLevel, tag: String, message: String)

    val isAirplaneModeOn: Boolean

    val isBatteryGettingCharged: Boolean

    fun readFile(source: String): String

    fun writeFile(destination: String, content: String)

    /**
     * Uses the same DownloadManagerCallback type as downloadFile, so one callback implementation
     * can serve both calls.
     */
    fun sendRequest(
        url: String,
        controller: String,
        action: String,
        data: Map<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    )
}
