/*
 * Maps a TelephonyManager's network type to a Bandwidth, or to null.
 */
package com.evtavio.sdk.interfaces.utility

import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth

interface INetworkUtility {
    fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth?
}
