package `in`.mellavo.admon.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.provider.Settings
import android.util.DisplayMetrics
import `in`.mellavo.admon.AdmonMediationSettings
import kotlin.math.sqrt

object AndroidDeviceUtil {
    // Call forms of the getters below, as the callers write them.
    @JvmName("availableMemoryOf") fun getAvailableMemory() = availableMemory
    @JvmName("batteryPercentageOf") fun getBatteryPercentage() = batteryPercentage
    @JvmName("deviceVolumePercentageOf") fun getDeviceVolumePercentage() = deviceVolumePercentage
    @JvmName("memoryUsedByApplicationOf") fun getMemoryUsedByApplication() = memoryUsedByApplication
    @JvmName("networkConnectionSpeedOf") fun getNetworkConnectionSpeed() = networkConnectionSpeed
    @JvmName("networkTypeOf") fun getNetworkType() = networkType
    @JvmName("remainingMemoryForApplicationOf") fun getRemainingMemoryForApplication() = remainingMemoryForApplication
    @JvmName("screenHeightOf") fun getScreenHeight() = screenHeight
    @JvmName("screenWidthOf") fun getScreenWidth() = screenWidth
    @JvmName("totalMemoryOf") fun getTotalMemory() = totalMemory
    @JvmName("isAirplaneModeOnOf") fun isAirplaneModeOn() = isAirplaneModeOn
    @JvmName("isBatteryGettingChargedOf") fun isBatteryGettingCharged() = isBatteryGettingCharged
    @JvmName("isOnlineOf") fun isOnline() = isOnline
    @JvmName("isTabletOf") fun isTablet() = isTablet

    /**
     * Get the available memory.
     */
    val availableMemory: Long
        get() {
            // Every getter here that reads the activity throws NullPointerException if it has not
            // been set yet.
            val context = AdmonMediationSettings.instance.activity!!
            val actManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memInfo)
            // 1048576 is 1024 * 1024, so this reports whole MiB, truncated. For example,
            // 3221225472 bytes gives 3072.
            return memInfo.availMem / 1048576L
        }

    /**
     * Get the battery percentage.
     */
    val batteryPercentage: Float
        get() {
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val context = AdmonMediationSettings.instance.activity!!
            // With a null receiver, registerReceiver only returns the current sticky battery
            // intent and registers nothing.
            val batteryStatus = context.registerReceiver(null, iFilter) ?:
            // If the battery status is null, return 0 as the default
            // percentage.
            return 0f
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Converting scale to Float avoids integer division, which would give 0 for any
            // partial charge. For example, level 45 and scale 100 give 45.0.
            return level / scale.toFloat() * 100
        }

    val deviceVolumePercentage: Int
        get() {
            val mContext = AdmonMediationSettings.instance.activity!!
            val mAudioManager =
                mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val currentVolume =
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume =
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Multiplying before dividing keeps integer precision. For example, 7 * 100 / 15 gives
            // 46, whereas 7 / 15 * 100 would give 0.
            return currentVolume * 100 / maxVolume
        }

    /**
     * Get the memory used by the application.
     */
    val memoryUsedByApplication: Long
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val actManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memInfo)
            // The used memory by the application is the total memory
            // of the device minus available memory.
            return (memInfo.totalMem - memInfo.availMem) / 1048576L
        }

    /**
     * Get the network connection speed in Mbps (megabits per second).
     */
    val networkConnectionSpeed: Int
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork
            )
            if (networkInfo != null && networkInfo.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // Kbps / 1000 truncates to whole Mbps, so 2500 Kbps gives 2. The result is 0 when
                // there is no active network or it lacks internet capability.
                return networkInfo.linkDownstreamBandwidthKbps / 1000
            }
            return 0
        }

    val networkType: String
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // The result stays "no_internet" for an active network that is neither wifi nor
            // cellular. Wifi is checked first, so a network with both transports reports "wifi".
            var networkType = "no_internet"
            if (activeNetwork != null) {
                val isWifi = activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                val isCellular =
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                if (isWifi) {
                    networkType = "wifi"
                } else if (isCellular) {
                    networkType = "mobile_data"
                }
            }
            return networkType
        }

    /**
     * Get the remaining memory for the application (including freed memory).
     */
    val remainingMemoryForApplication: Long
        get() {
            val runtime = Runtime.getRuntime()

            // Get the maximum allocated memory for the app
            val maxMemory = runtime.maxMemory()

            // Get the currently allocated memory for the app
            val totalMemory = runtime.totalMemory()

            // Get the amount of free memory in the app's heap
            val freeMemory = runtime.freeMemory()

            // Calculate the remaining memory for the application
            return maxMemory / 1048576L - totalMemory / 1048576L + freeMemory / 1048576L
        }

    /**
     * Get the screen height in pixels.
     */
    val screenHeight: Int
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.heightPixels
        }

    /**
     * Get the screen width in pixels.
     */
    val screenWidth: Int
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.widthPixels
        }

    /**
     * Get the total memory of the device.
     */
    val totalMemory: Long
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val actManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memInfo)
            return memInfo.totalMem / 1048576L
        }

    val isAirplaneModeOn: Boolean
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            // A missing setting reads as 0, and any nonzero value counts as on.
            return Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0
            ) != 0
        }

    val isBatteryGettingCharged: Boolean
        get() {
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val context = AdmonMediationSettings.instance.activity!!
            val batteryStatus = context.registerReceiver(null, iFilter) ?:
            // If the battery status is null, consider it not charging
            return false
            // A missing extra yields -1, which matches neither status, so the result is false.
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Return true if the battery is charging or full
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        }

    val isOnline: Boolean
        get() {
            val context = AdmonMediationSettings.instance.activity!!
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
            // This only checks that an active network exists, not that it has internet capability
            // as networkConnectionSpeed requires.
            return network != null
        }

    val isTablet: Boolean
        get() {
            val displayMetrics = DisplayMetrics()
            val activity = AdmonMediationSettings.instance.activity!!
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Float division keeps fractional inches on each side before squaring. For example,
            // 1080x2340 at 440 dpi gives x of about 2.45 and y of about 5.32, so the diagonal is
            // about 5.86 and the device is not a tablet.
            val yInches = displayMetrics.heightPixels / displayMetrics.densityDpi.toFloat()
            val xInches = displayMetrics.widthPixels / displayMetrics.densityDpi.toFloat()
            val diagonalInches = sqrt(
                (xInches * xInches + yInches * yInches).toDouble()
            )
            // A diagonal of 7 inches or more counts as a tablet.
            return diagonalInches >= 7.0
        }
}
