/*
 * Holds optional ad and privacy switches as read-only nullable flags, filled only through the
 * nested Builder. The Builder gathers values with chained setters, then build() copies them into a
 * new config. A flag whose setter is never called stays null, so null means "not set" and is
 * distinct from false.
 */
package com.evtavio.sdk

/**
 * The constructor is private, so the Builder is the only way to create instances.
 */
class EvtavioConfig private constructor(
    forceTestAds: Boolean?,
    sendGeoLocation: Boolean?,
    sendAdvertisingId: Boolean?,
    sendAndroidIdAsAFallback: Boolean?,
    doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean?,
    onlySendContextualSignals: Boolean?,
    sendConsentStrings: Boolean?
) {
    /**
     * Each flag is a val, so it is fixed once build() returns.
     */
    val forceTestAds = forceTestAds
    val sendGeoLocation = sendGeoLocation
    val sendAdvertisingId = sendAdvertisingId
    val sendAndroidIdAsAFallback = sendAndroidIdAsAFallback
    val doNotSendAnyDeviceIdsForNonConsentedUsers = doNotSendAnyDeviceIdsForNonConsentedUsers
    val onlySendContextualSignals = onlySendContextualSignals
    val sendConsentStrings = sendConsentStrings

    class Builder {
        private var forceTestAds: Boolean? = null
        private var sendGeoLocation: Boolean? = null
        private var sendAdvertisingId: Boolean? = null
        private var sendAndroidIdAsAFallback: Boolean? = null
        private var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean? = null
        private var onlySendContextualSignals: Boolean? = null
        private var sendConsentStrings: Boolean? = null

        /**
         * apply returns this same builder, so calls chain, and the last call for a flag wins. For
         * example, Builder().forceTestAds(true).sendGeoLocation(false).build() leaves the other
         * five flags null.
         */
        fun forceTestAds(forceTestAds: Boolean) = apply { this.forceTestAds = forceTestAds }
        fun sendGeoLocation(sendGeoLocation: Boolean) = apply { this.sendGeoLocation = sendGeoLocation }
        fun sendAdvertisingId(sendAdvertisingId: Boolean) = apply { this.sendAdvertisingId = sendAdvertisingId }
        fun sendAndroidIdAsAFallback(sendAndroidIdAsAFallback: Boolean) =
            apply { this.sendAndroidIdAsAFallback = sendAndroidIdAsAFallback }
        fun doNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean) =
            apply { this.doNotSendAnyDeviceIdsForNonConsentedUsers = doNotSendAnyDeviceIdsForNonConsentedUsers }
        fun onlySendContextualSignals(onlySendContextualSignals: Boolean) =
            apply { this.onlySendContextualSignals = onlySendContextualSignals }
        fun sendConsentStrings(sendConsentStrings: Boolean) = apply { this.sendConsentStrings = sendConsentStrings }

        /**
         * Each call makes a new config from the builder's current values. Setters called
         * afterwards never change configs that were already built.
         */
        fun build() = EvtavioConfig(
            forceTestAds,
            sendGeoLocation,
            sendAdvertisingId,
            sendAndroidIdAsAFallback,
            doNotSendAnyDeviceIdsForNonConsentedUsers,
            onlySendContextualSignals,
            sendConsentStrings
        )
    }
}
