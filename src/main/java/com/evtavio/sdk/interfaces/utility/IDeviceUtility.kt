/*
 * A suspending builder of the request's Device, made from the context, the advertising and device
 * ids, the current volume and the COPPA flag.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

interface IDeviceUtility {
    suspend fun createDevice(context: Context, advertisingId: ThirdPartyDeviceID?, deviceId: String?, currentVolume: Float, coppaApplies: Boolean?): Device
}
