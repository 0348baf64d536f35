package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.data.requests.ThirdPartyDeviceIDType
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

class AdvertisingIdUtility(
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug
) : IAdvertisingIdUtility {

    /**
     * Algorithm name passed to hashString for the Android ID fallback.
     */
    private val ENCRYPTION_MD5: String = "md5"
    private val trackingPreferencesUtility = TrackingPreferencesUtility()

    override suspend fun fetchAdvertisingId(
        advertisingId: String,
        deviceId: String?,
        coppaApplies: Boolean?,
    ): ThirdPartyDeviceID? {
        // Recomputed on every call, before any early return, so the preference is stored even when
        // no ID is sent.
        evtavioSettings.trackingPreference = trackingPreferencesUtility.getTrackingPreferences(
            evtavioSettings.onlySendContextualSignals,
            evtavioSettings.sendAdvertisingId,
            evtavioSettings.sendAndroidIdAsFallback,
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
        )


        // If COPPA applies, we don't want to collect device IDs.
        if (coppaApplies == true) {
            // Check order matters: COPPA, contextual-only and a disabled advertising ID all return
            // null before the ID is inspected. The Android ID fallback is therefore reachable only
            // when sendAdvertisingId is true.
            return null
        }

        // Only send contextual signals is enabled, hence we shouldn't grab advertising id.
        if (evtavioSettings.onlySendContextualSignals) {
            return null
        }

        // Send advertising id is not enabled.
        if (!evtavioSettings.sendAdvertisingId) {
            return null
        }

        // If advertising id is valid, we don't want to send device ids.
        if (evtavioSettings.isAdvertisingIdValid(advertisingId)) {
            return ThirdPartyDeviceID(
                host = ThirdPartyDeviceIDType.GAID,
                id = advertisingId,
            )
        }

        // If advertising id is not valid and user has opted in to send android id as fallback
        if (deviceId != null && evtavioSettings.sendAndroidIdAsFallback) {
            // The Android ID is sent only as an MD5 hash, never raw.
            return ThirdPartyDeviceID(
                host = ThirdPartyDeviceIDType.ANDROID_ID_MD5,
                id = ApplicationUtility.hashString(ENCRYPTION_MD5, deviceId, amDebug)
            )
        }

        return null
    }
}
