/*
 * Collects device model, orientation, network type and carrier name. Each getter catches its own
 * errors, logs them and returns a fallback value instead of throwing. Orientation comes from a
 * boolean resource whose value the resource system chooses. getNetworkType records in
 * isConnectionWiFi whether the active network is Wi-Fi, and getCarrierName reads that flag.
 * Carrier lookup is therefore skipped on Wi-Fi only if getNetworkType ran first; until then the
 * flag is false.
 */
package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation
import com.evtavio.sdk.interfaces.utility.DeviceInformationCollector
import com.evtavio.sdk.interfaces.utility.IAMDebug

class AndroidDeviceInformationCollector(
    private val context: Context,
    private val amDebug: IAMDebug,
    private val networkUtility: NetworkUtility
) : DeviceInformationCollector {
    private val unKnownValue: String = "Unknown"
    private var isConnectionWiFi = false

    override fun getDeviceModel(): String {
        return try {
            Build.MODEL
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device model: $e")
            unKnownValue
        }
    }

    override fun getDeviceOrientation(): Orientation {
        return try {
            if (context.resources.getBoolean(R.bool.is_landscape)) {
                Orientation.LANDSCAPE
            } else {
                Orientation.PORTRAIT
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device orientation: $e")
            Orientation.PORTRAIT
        }
    }

    @SuppressLint("MissingPermission")
    override fun getNetworkType(): Bandwidth? {
        return try {
            val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            isConnectionWiFi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            val telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

            // Wi-Fi is checked before cellular, so a network with both transports reports WIFI. No
            // active network gives null, and any other transport, such as Ethernet, also gives
            // null.
            when {
                capabilities == null -> {
                    null
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Bandwidth.WIFI
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    networkUtility.getNetworkTypeName(telephonyManager)
                }
                else -> {
                    null
                }
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the carrier name: $e")
            null
        }
    }

    override fun getCarrierName(): String? {
        return try {
            if (isConnectionWiFi) {
                null
            } else {
                // A null manager or an empty operator name falls back to "Unknown"; for example an
                // operator name of "" yields "Unknown", while Wi-Fi yields null instead.
                val telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
                (if ((telephonyManager?.networkOperatorName?.length ?: 0) > 0) telephonyManager?.networkOperatorName else null)
                    ?: unKnownValue
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the carrier name: $e")
            unKnownValue
        }
    }
}
