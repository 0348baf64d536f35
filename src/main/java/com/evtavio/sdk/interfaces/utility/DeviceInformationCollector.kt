/*
 * Reports the device model, orientation, network type and carrier name. The last two are nullable.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation

interface DeviceInformationCollector {
    fun getDeviceModel(): String
    fun getDeviceOrientation(): Orientation
    fun getNetworkType(): Bandwidth?
    fun getCarrierName(): String?
}
