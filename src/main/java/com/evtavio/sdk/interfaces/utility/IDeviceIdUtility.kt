/*
 * Picks the device id string to send from a given id, the SDK settings and an optional advertising
 * id. It may return null.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.managers.EvtavioSettings

interface IDeviceIdUtility {
    fun getDeviceId(deviceId: String?, evtavioSettings: EvtavioSettings, advertisingId: ThirdPartyDeviceID?): String?
}
