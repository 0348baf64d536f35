/*
 * Implements UtilPlatform on Android. Requests, downloads, file access and device readings go to
 * the util objects, while logging, number formatting, time and the build number use Android and
 * JDK APIs directly. The build number and the background sync calls read the current Activity from
 * the AdmonMediationSettings singleton. The build number requires that Activity to be non-null,
 * whereas the sync calls silently do nothing without one. isAndroid and isIOS are constants.
 */
package `in`.mellavo.admon

import android.content.pm.PackageManager
import android.util.Log
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.AndroidDownloadManager
import `in`.mellavo.admon.util.AndroidFileManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.tracking.WorkManagerHelper
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone

class AndroidUtilPlatform: UtilPlatform {
    override fun sendRequest(
        url: String,
        controller: String,
        action: String,
        data: Map<String, String>,
        userHashParams: String,
        callback: DownloadManagerCallback
    ) {
        // toMutableMap makes a new mutable copy, so changes the download manager makes to the map
        // never reach the caller's map.
        AndroidDownloadManager.sendRequest(
            url, controller, action, data.toMutableMap(), userHashParams, callback
        )
    }

    override fun readFile(source: String): String {return AndroidFileManager.readFile(source)}

    override fun writeFile(destination: String, content: String) {AndroidFileManager.writeFile(destination, content)}

    /**
     * Throws NullPointerException through !! when no Activity is set, and declares
     * NameNotFoundException for Java callers. Flags 0 request no extra package details.
     */
    @get:Throws(PackageManager.NameNotFoundException::class)override val buildNumber: Int get() {
        val context = AdmonMediationSettings.getInstance().activity!!
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    override fun log(logLevel: Logger.LogLevel, tag: String, message: String) {
        // This when is a statement, so a log level not listed here logs nothing.
        when (logLevel) {
            Logger.LogLevel.DEBUG -> Log.d(tag, message)
            Logger.LogLevel.WARN -> Log.w(tag, message)
            Logger.LogLevel.ERROR -> Log.e(tag, message)
        }
    }

    /**
     * Locale.US keeps the decimal separator as a dot whatever the device locale. For example, 1.5
     * with "%.2f" gives "1.50". Concatenating with "" reads the formatted text through toString
     * before close releases the formatter.
     */
    override fun formatStringDouble(value:Double,format:String):String{
        val formatter: Formatter = Formatter(Locale.US)
        formatter.format(format, value)
        val text = "" + formatter
        formatter.close()
        return text
    }

    override val networkType: String get() = AndroidDeviceUtil.networkType

    /**
     * Offset of the device time zone from UTC at the current instant, including daylight saving,
     * in milliseconds. For example, UTC+5:30 gives 19800000.
     */
    override val localTimeOffset: Long get() {
        val now: Calendar = Calendar.getInstance()
        val time = now.timeInMillis
        val mTimeZone: TimeZone = now.timeZone
        return mTimeZone.getOffset(time).toLong()
    }

    override val isOnline: Boolean
        get() = AndroidDeviceUtil.isOnline
    override val isAirplaneModeOn: Boolean
        get() = AndroidDeviceUtil.isAirplaneModeOn

    override val batteryPercentage: Float get() = AndroidDeviceUtil.batteryPercentage

    override val isBatteryGettingCharged: Boolean get() = AndroidDeviceUtil.isBatteryGettingCharged

    override val deviceVolumePercentage: Int get() = AndroidDeviceUtil.deviceVolumePercentage

    override val availableMemory: Long get() = AndroidDeviceUtil.availableMemory

    override val totalMemory: Long get() = AndroidDeviceUtil.totalMemory

    override val memoryUsedByApplication: Long get() = AndroidDeviceUtil.memoryUsedByApplication

    override val remainingMemoryForApplication: Long get() = AndroidDeviceUtil.remainingMemoryForApplication

    override fun downloadFile(source: String, callback: DownloadManagerCallback) {
        AndroidDownloadManager.downloadFile(source, callback)
    }

    override fun scheduleBackgroundSync() {
        val context = AdmonMediationSettings.getInstance().activity
        if (context != null) {
            WorkManagerHelper.scheduleSync(context)
        }
    }

    override fun cancelBackgroundSync() {
        val context = AdmonMediationSettings.getInstance().activity
        if (context != null) {
            WorkManagerHelper.cancelSync(context)
        }
    }

    override val networkConnectionSpeed: Int get() = AndroidDeviceUtil.networkConnectionSpeed

    /**
     * Wall-clock milliseconds since the Unix epoch, read fresh on each access.
     */
    override val timestampNativeMs: Long
        get() = Calendar.getInstance().timeInMillis

    override val isAndroid: Boolean
        get() = true
    override val isIOS: Boolean
        get() = false
}
