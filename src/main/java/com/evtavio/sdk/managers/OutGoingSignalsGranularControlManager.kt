/*
 * Exposes four device-signal flags stored in EvtavioSettings and keeps them consistent with each
 * other. Each getter reads one flag, and each setter writes its flag and then, depending on the
 * new value, overwrites related flags. Because the setters overwrite one another, the last call
 * wins, so the order of calls decides the final state.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager

class OutGoingSignalsGranularControlManager(private var evtavioSettings: EvtavioSettings) :
    IOutGoingSignalsGranularControlManager {

    override fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean {
        return evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
    }

    override fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean) {
        evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = doNotSendAnyDeviceIdsForNonConsentedUsers
        // Turning this on forces the advertising ID on and turns both the Android ID fallback and
        // contextual-only off; turning it off changes nothing else.
        if (evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers) {
            evtavioSettings.sendAdvertisingId = true
            evtavioSettings.sendAndroidIdAsFallback = false
            evtavioSettings.onlySendContextualSignals = false
        }
    }

    override fun getOnlySendContextualSignals(): Boolean {
        return evtavioSettings.onlySendContextualSignals
    }

    override fun setOnlySendContextualSignals(onlySendContextualSignals: Boolean) {
        evtavioSettings.onlySendContextualSignals = onlySendContextualSignals
        // Contextual-only clears all three other flags; for example, after
        // setSendAdvertisingId(true) followed by setOnlySendContextualSignals(true),
        // getSendAdvertisingId returns false.
        if (evtavioSettings.onlySendContextualSignals) {
            evtavioSettings.sendAdvertisingId = false
            evtavioSettings.sendAndroidIdAsFallback = false
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
        }
    }

    override fun getSendAdvertisingId(): Boolean {
        return evtavioSettings.sendAdvertisingId
    }

    override fun setSendAdvertisingId(sendAdvertisingId: Boolean) {
        evtavioSettings.sendAdvertisingId = sendAdvertisingId
        // True cancels contextual-only; false also turns off the fallback and the non-consented
        // flag, since both of their setters force the advertising ID on.
        if (evtavioSettings.sendAdvertisingId) {
            evtavioSettings.onlySendContextualSignals = false
        } else {
            evtavioSettings.sendAndroidIdAsFallback = false
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
        }
    }

    override fun getSendAndroidIdAsAFallback(): Boolean {
        return evtavioSettings.sendAndroidIdAsFallback
    }

    override fun setSendAndroidIdAsAFallback(sendAndroidIdAsFallback: Boolean) {
        evtavioSettings.sendAndroidIdAsFallback = sendAndroidIdAsFallback
        // Enabling the fallback forces the advertising ID on and clears the other two flags, so
        // the fallback and doNotSendAnyDeviceIdsForNonConsentedUsers cannot both end up true.
        if (evtavioSettings.sendAndroidIdAsFallback) {
            evtavioSettings.sendAdvertisingId = true
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers = false
            evtavioSettings.onlySendContextualSignals = false
        }
    }
}
