/*
 * A suspending fetch that turns an advertising id, a device id and a COPPA flag into a
 * ThirdPartyDeviceID, or null.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

interface IAdvertisingIdUtility {
    suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String?, coppaApplies: Boolean?): ThirdPartyDeviceID?
}
