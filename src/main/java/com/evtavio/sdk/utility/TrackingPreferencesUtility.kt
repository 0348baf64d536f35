/*
 * Folds four switches into one TrackingPreference. The checks run in order and the first true
 * condition decides, so onlySendContextualSignals overrides everything else.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.TrackingPreference

/** Sums up the outgoing-signal controls as the TrackingPreference sent with the session. */
class TrackingPreferencesUtility {
    fun getTrackingPreferences(
        onlySendContextualSignals: Boolean,
        sendAdvertisingId: Boolean,
        sendAndroidIdAsFallback: Boolean,
        doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    ): TrackingPreference = when {
        onlySendContextualSignals -> TrackingPreference.CONTEXTUAL_ONLY
        // This is reached only when contextual-only is off. A false sendAdvertisingId then wins
        // regardless of the two later switches.
        !sendAdvertisingId -> TrackingPreference.NO_ADVERTISING_ID
        // This is checked before the consent switch, so with both true the result is
        // ADVERTISING_ID_OR_ANDROID_ID.
        sendAndroidIdAsFallback -> TrackingPreference.ADVERTISING_ID_OR_ANDROID_ID
        doNotSendAnyDeviceIdsForNonConsentedUsers -> TrackingPreference.ADVERTISING_ID_CONSENTED_ONLY
        else -> TrackingPreference.ADVERTISING_ID
    }
}
