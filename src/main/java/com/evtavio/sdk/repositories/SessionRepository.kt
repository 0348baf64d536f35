package com.evtavio.sdk.repositories

import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.evtavio.sdk.utility.ApplicationUtility
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * Provides access to core session-related data by coordinating the data flow
 * between the [SharedPreferencesUtility] and the rest of the SDK.
 *
 * This repository is responsible for:
 * - Managing the current session's ID.
 * - Storing and retrieving server-provided configuration parameters.
 * - Updating the session configuration when a new one is fetched from the server.
 * - Exposing session-related data to other components in a clean way.
 *
 * @param sharedPreferencesUtility The utility wrapper for accessing persisted preferences.
 */
class SessionRepository(
    private val sharedPreferencesUtility: SharedPreferencesUtility,
) {
    /**
     * Returns the cached ad information, if any.
     */
    val adCache: AdCache?
        get() = sharedPreferencesUtility.adCache

    /**
     * Returns the current reporting URL for ad events from the session communication.
     */
    val adReportURL: String
        get() = sharedPreferencesUtility.adReportURL

    /**
     * Returns the current list of ad units from the session communication.
     */
    val adUnits: List<SessionAdUnitConfig>
        get() = sharedPreferencesUtility.adUnits

    /**
     * Returns the base part of the non-tracking URL.
     */
    val baseNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).first

    /**
     * Returns the base part of the tracking URL.
     */
    val baseTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).first

    /**
     * Returns the current close ad button label from the session communication.
     */
    val closeAdButtonLabel: String
        get() = sharedPreferencesUtility.closeAdButtonLabel

    /**
     * Server's COPPA compliance requirement.
     */
    var coppaApplies: Boolean = false
        /**
         * Defaults to false and changes only in updateConfiguration. It is held in memory and is
         * never read back from preferences.
         */
        private set

    /**
     * Returns the error URL.
     */
    val errorURL: String
        get() = sharedPreferencesUtility.errorURL

    /**
     * Returns the frequency cap config.
     */
    val frequencyCap: FrequencyCapConfig
        get() = sharedPreferencesUtility.frequencyCap

    /**
     * Server's GDPR compliance requirement.
     */
    var gdprApplies: Boolean? = null
        /**
         * Null means the server gave no GDPR answer. AdRequestBuilder uses the client-side value
         * only in that case.
         */
        private set

    /**
     * Returns the current headers to be used for requests, as a map.
     */
    val headers: Map<String, String>
        get() = sharedPreferencesUtility.headers

    /**
     * Returns the non-tracking URL.
     */
    val nonTrackingURL: String
        get() = sharedPreferencesUtility.nonTrackingURL

    /**
     * The delay before an Open Measurement impression event is fired.
     */
    val omImpressionDelay: Int
        get() = sharedPreferencesUtility.omImpressionDelay

    /**
     * Returns the path of the non-tracking URL.
     */
    val pathNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).second

    /**
     * Returns the path of the tracking URL.
     */
    val pathTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).second

    /**
     * Returns the current raise volume button label from session communication.
     */
    val raiseVolumeButtonLabel: String
        get() = sharedPreferencesUtility.raiseVolumeButtonLabel

    /**
     * Returns the current raise volume notice label from the session communication.
     */
    val raiseVolumeNoticeLabel: String
        get() = sharedPreferencesUtility.raiseVolumeNoticeLabel

    /**
     * Returns the current report ad button label from the session communication.
     */
    val reportAdButtonLabel: String
        get() = sharedPreferencesUtility.reportAdButtonLabel

    /**
     * Returns the request timeout.
     */
    val requestTimeout: Int
        get() = sharedPreferencesUtility.requestTimeout

    /**
     * Returns the tracking URL.
     */
    val trackingURL: String
        get() = sharedPreferencesUtility.trackingURL

    /**
     * Returns the current unmute notice label from the session communication.
     */
    val unmuteNoticeLabel: String
        get() = sharedPreferencesUtility.unmuteNoticeLabel

    /**
     * The current server-provided session ID, or a default value if not set.
     * This is the central source of truth for the session's ID throughout the SDK.
     */
    var sessionId: String = "SESSION_ID_NOT_AVAILABLE"

    /**
     * Reverts the critical session configuration values to their defaults.
     */
    fun revertToDefaultConfigurationForCriticalValues() {
        // Only persisted values are reset here. coppaApplies, gdprApplies and sessionId keep their
        // in-memory values.
        sharedPreferencesUtility.revertToDefaultConfigurationForCriticalValues()
    }

    /**
     * Updates the repository with a new session configuration received from the server.
     * This method persists the entire configuration to SharedPreferences and updates local fields.
     *
     * @param newConfig The complete [SessionConfiguration] object from the API response.
     */
    fun updateConfiguration(newConfig: SessionConfiguration) {
        // The regulation flags are copied into fields, while every other getter above reads
        // preferences on each access.
        this.coppaApplies = newConfig.regs.coppaApplies
        this.gdprApplies = newConfig.regs.gdprApplies
        // From here on the URL, label, timeout and header getters return the new values, because
        // none of them is cached. The base and path getters split the stored URL again on every
        // read.
        sharedPreferencesUtility.setSessionConfiguration(newConfig)
    }
}
