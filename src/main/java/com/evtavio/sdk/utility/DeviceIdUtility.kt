/*
 * Produces the device id sent in requests. It returns null when settings forbid sending ids.
 * Otherwise it returns the SHA-1 hash of the device id with the SDK name appended, or that
 * unhashed string if hashing throws.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

class DeviceIdUtility(private val amDebug: IAMDebug) : IDeviceIdUtility {

    private var sdkName = "Evtavio"
    private var encryptionSha1Key = "SHA-1"

    override fun getDeviceId(
        deviceId: String?,
        evtavioSettings: EvtavioSettings,
        advertisingId: ThirdPartyDeviceID?
    ): String? =
        if (evtavioSettings.onlySendContextualSignals) null
        else if (evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers && evtavioSettings.sendAdvertisingId && advertisingId == null) null
        else {
            val value = "${deviceId}${sdkName}"
            try {
                ApplicationUtility.hashString(
                    encryptionSha1Key,
                    "${deviceId}${sdkName}",
                    amDebug
                )
            } catch (e: Exception) {
                amDebug.log("Failed to encrypt the device id: ${e.localizedMessage}")
                // Falls back to the plain concatenated string, so a failure still yields a
                // non-null id.
                value
            }
        }

}
