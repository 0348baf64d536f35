/*
 * Classifies the device's current mobile data connection into a coarse Bandwidth generation.
 * getNetworkTypeName picks which TelephonyManager value to read based on the API level, then hands
 * the raw network-type constant to a private lookup. That lookup returns null for any value it
 * does not list, so callers must handle an unknown generation.
 */
package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.interfaces.utility.INetworkUtility

class NetworkUtility : INetworkUtility {
    private val unKnownValue = "Unknown"
    private val networkSubType3G = "3G"
    private val networkSubType4G = "4G"
    private val networkSubType5G = "5G"
    private val networkSubType5GNR = "5G (NR)"
    private val networkNRString = "NR"

    /**
     * dataNetworkType needs the phone-state permission at runtime, and this annotation only
     * silences the lint check without granting anything.
     */
    @SuppressLint("MissingPermission")
    override fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // From API 30, a network specifier containing "NR" short-circuits to 5G before
            // dataNetworkType is consulted. A null specifier compares as not true and falls
            // through to the lookup.
            if (telephonyManager.networkSpecifier?.contains(networkNRString) == true)
                Bandwidth._5G
            else
                getNetworkTypeString(telephonyManager.dataNetworkType)
        }
        else {
            getNetworkTypeString(telephonyManager.networkType)
        }
    }

    /**
     * All the older radio types listed here, including GPRS and EDGE, collapse into _3G. For
     * example, NETWORK_TYPE_HSPAP maps to _3G and NETWORK_TYPE_LTE maps to _4G. Unlisted values,
     * such as NETWORK_TYPE_UNKNOWN or IWLAN, yield null.
     */
    private fun getNetworkTypeString(networkType: Int): Bandwidth? {
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_CDMA -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_EVDO_A -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_EVDO_B -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_1xRTT -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_EDGE -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_EHRPD -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_HSDPA -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_HSPA -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_HSPAP -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_HSUPA -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_UMTS -> Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_LTE -> Bandwidth._4G
            TelephonyManager.NETWORK_TYPE_NR -> Bandwidth._5G
            else -> null
        }
    }
}
