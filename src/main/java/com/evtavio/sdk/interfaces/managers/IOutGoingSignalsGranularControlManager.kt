/*
 * Getters and setters for the four outgoing-signal switches.
 * TrackingPreferencesUtility.getTrackingPreferences folds these into a single TrackingPreference.
 */
package com.evtavio.sdk.interfaces.managers

interface IOutGoingSignalsGranularControlManager {
    fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean
    fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean)
    fun getOnlySendContextualSignals(): Boolean
    fun setOnlySendContextualSignals(onlySendContextualSignals: Boolean)
    fun getSendAdvertisingId(): Boolean
    fun setSendAdvertisingId(sendAdvertisingId: Boolean)
    fun getSendAndroidIdAsAFallback(): Boolean
    fun setSendAndroidIdAsAFallback(sendAndroidIdAsFallback: Boolean)
}
