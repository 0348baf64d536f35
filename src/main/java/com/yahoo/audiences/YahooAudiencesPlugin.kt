/*
 * Connects the ad SDK's event bus and Configuration to the Flurry agent. Enabling the plugin
 * starts Flurry with the configured key and copies the log level and privacy settings to it. It
 * then subscribes receivers that log impressions, clicks, rewards and skips as Flurry events, and
 * that re-apply settings when the log level, privacy, location access or configuration changes.
 * While a Flurry session is active, a worker-thread chain fetches segmentation data, stores the
 * publisher data in Configuration and reschedules itself after the passthrough TTL. A generation
 * counter guarded by a lock lets a disable or a TTL change stop the older chain.
 */
package com.yahoo.audiences

import android.content.Context
import android.util.Log
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryConsent
import com.flurry.android.FlurryEvent
import com.yahoo.ads.CcpaConsent
import com.yahoo.ads.Configuration
import com.yahoo.ads.GdprConsent
import com.yahoo.ads.Logger
import com.yahoo.ads.Plugin
import com.yahoo.ads.YASAds
import com.yahoo.ads.events.EventReceiver
import com.yahoo.ads.events.Events
import com.yahoo.ads.support.YahooAudiencesClickEvent
import com.yahoo.ads.utils.HttpUtils
import com.yahoo.ads.utils.TextUtils
import com.yahoo.ads.utils.ThreadUtils

/**
 * The core Flurry Analytics [Plugin] class used to initialize and manage the framework.
 *
 * This plugin uses these default values for the Configuration domain:
 *
 * | Domain                | Key                         | Value                 |
 * | --------------------- | --------------------------- | --------------------- |
 * | com.yahoo.ads.core     | flurryPublisherPassthroughTtl        | 43,200,000 (12 hours)   |
 *
 */
class YahooAudiencesPlugin(private val context: Context) : Plugin(context, PLUGIN_ID, PLUGIN_NAME) {

    /**
     * The ID and name go to the Plugin superclass. The TTL fallback is 12 * 60 * 60 * 1000 =
     * 43,200,000 ms, which fits in an Int.
     */
    companion object {
        private const val PLUGIN_ID = "com.yahoo.audiences"
        private const val PLUGIN_NAME = "Yahoo Audiences Plugin"

        // 12 hours in ms
        private const val DEFAULT_FLURRY_PUBLISHER_PASSTHROUGH_TTL = 12 * 60 * 60 * 1000
    }

    /**
     * Handle of the pending delayed refetch. It is written only under fetchLock and is cancelled
     * on disable or on a TTL change.
     */
    private var scheduledFlurrySegmentationInfoUpdate: ThreadUtils.ScheduledRunnable? = null

    /**
     * Guards fetchGeneration and the scheduled handle, which the receivers and the worker-thread
     * runs both touch.
     */
    private val fetchLock = Any()

    /**
     * Each fetch chain captures a value from this counter and reschedules only while the counter
     * still equals it. Example: chain A captures 1. A TTL change bumps it to 2, and the new chain
     * captures 3. When A finishes, it sees 3 ≠ 1 and stops.
     */
    private var fetchGeneration = 0

    /**
     * Nothing needs preparing, so the plugin always reports ready.
     */
    override fun prepare(): Boolean {
        return true
    }

    /**
     * Flurry is initialized before its log level and privacy are set. The receivers are subscribed
     * last, so events published before this point are not seen.
     */
    override fun onPluginEnabled() {
        logger.d("Flurry Analytics plugin enabled")

        // With no key, this only logs an error. A later flurryApiKey configuration change reaches
        // initializeFlurry again through configurationChangeEventReceiver.
        initializeFlurry(getFlurryApiKey())

        updateLogLevel(Logger.getLogLevel())

        updateFlurryDataPrivacy()

        logger.d("Registering event receivers")

        //Registration of event receivers
        Events.subscribe(impressionEventReceiver, "com.yahoo.ads.impression")
        Events.subscribe(clickEventReceiver, "com.yahoo.audiences.ads.click")
        Events.subscribe(rewardedEventReceiver, "com.yahoo.ads.reward")
        Events.subscribe(adSkippedEventReceiver, "com.yahoo.ads.skipped")
        Events.subscribe(logLevelChangeEventReceiver, "com.yahoo.ads.loglevel.change")
        Events.subscribe(dataPrivacyChangeEventReceiver, "com.yahoo.ads.dataprivacy.change")
        Events.subscribe(locationAccessChangeEventReceiver, "com.yahoo.ads.locationaccess.change")
        Events.subscribe(configurationChangeEventReceiver, "com.yahoo.ads.configuration.change")
    }

    /**
     * Unsubscribes the same receiver objects from the same topics that onPluginEnabled used.
     */
    override fun onPluginDisabled() {
        logger.d("Unregistering event receivers")

        Events.unsubscribe(impressionEventReceiver, "com.yahoo.ads.impression")
        Events.unsubscribe(clickEventReceiver, "com.yahoo.audiences.ads.click")
        Events.unsubscribe(rewardedEventReceiver, "com.yahoo.ads.reward")
        Events.unsubscribe(adSkippedEventReceiver, "com.yahoo.ads.skipped")
        Events.unsubscribe(logLevelChangeEventReceiver, "com.yahoo.ads.loglevel.change")
        Events.unsubscribe(dataPrivacyChangeEventReceiver, "com.yahoo.ads.dataprivacy.change")
        Events.unsubscribe(locationAccessChangeEventReceiver, "com.yahoo.ads.locationaccess.change")
        Events.unsubscribe(configurationChangeEventReceiver, "com.yahoo.ads.configuration.change")

        // Bumping the generation makes a fetch already running on a worker skip its reschedule.
        // Cancelling drops the pending delayed run. The Flurry session itself is left alone.
        synchronized(fetchLock) {
            fetchGeneration++
            scheduledFlurrySegmentationInfoUpdate?.cancel()
        }
    }

    /**
     * Returns null when no key is configured. initializeFlurry handles that through its emptiness
     * check.
     */
    private fun getFlurryApiKey(): String? {
        return Configuration.getString("com.yahoo.ads.flurry.analytics",
                "flurryApiKey", null)
    }

    /**
     * This is read on every reschedule, so a changed TTL sets the next delay.
     */
    internal fun getPublisherPassthroughTtl(): Int {
        return Configuration.getInt("com.yahoo.ads.core",
                "flurryPublisherPassthroughTtl",
                DEFAULT_FLURRY_PUBLISHER_PASSTHROUGH_TTL)
    }

    /**
     * Logs an impression with no parameters and ignores the payload.
     */
    private val impressionEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            FlurryAgent.logEvent(FlurryEvent.AD_IMPRESSION, null)
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics event logged: ${FlurryEvent.AD_IMPRESSION}")
            }
        }
    }

    /**
     * Only YahooAudiencesClickEvent payloads send a click to Flurry. The trailing debug line runs
     * for any payload.
     */
    private val clickEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            if (data is YahooAudiencesClickEvent) {
                if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                    logger.d("YahooAudiencesClickEvent: $data")
                }
                // destinationURL is always set. appStoreID is added only when HttpUtils extracts a
                // non-empty app ID from the click URL.
                val clickEventParams = FlurryEvent.Params().apply {
                    putString("destinationURL", data.clickURL)
                    val appId = HttpUtils.getAppIdFromURL(data.clickURL)
                    if (!TextUtils.isEmpty(appId))
                        putString("appStoreID", appId)
                }
                FlurryAgent.logEvent(FlurryEvent.AD_CLICK, clickEventParams)
            }
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics event logged: ${FlurryEvent.AD_CLICK}")
            }
        }
    }

    /**
     * Passes the new level to Flurry and ignores any other payload type.
     */
    private val logLevelChangeEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            if (data is Logger.LogLevelChangeEvent) {
                if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                    logger.d("Flurry Analytics log level change: ${Logger.stringFromLogLevel(data.logLevel)}")
                }
                updateLogLevel(data.logLevel)
            }
        }
    }

    /**
     * Turns location reporting on or off in the running agent and ignores any other payload type.
     */
    private val locationAccessChangeEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            if (data is YASAds.LocationAccessChangeEvent) {
                if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                    logger.d("Flurry Analytics location access change: ${data.locationAccessMode}")
                }
                updateLocationAccessMode(data.locationAccessMode)
            }
        }
    }

    /**
     * Logs a reward with no parameters and ignores the payload.
     */
    private val rewardedEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            FlurryAgent.logEvent(FlurryEvent.AD_REWARDED, null)
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics event logged: ${FlurryEvent.AD_REWARDED}")
            }
        }
    }

    /**
     * Logs a skip with no parameters and ignores the payload.
     */
    private val adSkippedEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            FlurryAgent.logEvent(FlurryEvent.AD_SKIPPED, null)
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics event logged: ${FlurryEvent.AD_SKIPPED}")
            }
        }
    }

    /**
     * Ignores the payload and re-reads both the CCPA and the GDPR state from their current
     * sources.
     */
    private val dataPrivacyChangeEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics data privacy changed")
            }
            updateFlurryDataPrivacy()
        }
    }

    /**
     * Dispatches on domain and key, and keys not listed here are ignored. A GDPR or CCPA change
     * refreshes only the matching half of the privacy state.
     */
    private val configurationChangeEventReceiver = object : EventReceiver() {
        override fun onEvent(topic: String?, data: Any?) {
            if (data is Configuration.ConfigurationChangeEvent) {
                if ("com.yahoo.ads.flurry.analytics" == data.domain &&
                        "flurryApiKey" == data.key
                ) {
                    if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                        logger.d("Flurry Analytics api key change: ${data.value}")
                    }
                    // A value that is not a String becomes null, which logs the key-not-found
                    // error. If a session is already active, this only triggers a fetch.
                    initializeFlurry(data.value as? String)
                } else if ("com.yahoo.ads.core" == data.domain &&
                        "gdprApplies" == data.key
                ) {
                    if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                        logger.d("GDPR Applies change: ${data.value}")
                    }
                    updateFlurryConsent()
                } else if ("com.yahoo.ads.core" == data.domain &&
                        "ccpaApplies" == data.key
                ) {
                    if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                        logger.d("CCPA Applies change: ${data.value}")
                    }
                    updateDataSaleOptOut()
                } else if ("com.yahoo.ads.core" == data.domain &&
                        "flurryPublisherPassthroughTtl" == data.key
                ) {
                    if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                        logger.d("Flurry Passthrough TTL change: ${data.value}")
                    }
                    // The old chain is invalidated before the new fetch so it cannot reschedule.
                    // fetchPublisherData then increments again to claim its own generation, and it
                    // starts nothing if no session is active.
                    synchronized(fetchLock) {
                        fetchGeneration++
                        scheduledFlurrySegmentationInfoUpdate?.cancel()
                    }
                    fetchPublisherData()
                }
            }
        }
    }

    /**
     * Handles three cases: an empty key, an active session, or a fresh start. All three end in
     * fetchPublisherData, which does work only when a session is active.
     */
    private fun initializeFlurry(flurryApiKey: String?) {
        if (TextUtils.isEmpty(flurryApiKey)) {
            logger.e("Flurry Analytics not initialized. Flurry api key not found.")
        } else if (FlurryAgent.isSessionActive()) {
            logger.v("Flurry Analytics session already started")
        } else {
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Flurry Analytics api key is set to $flurryApiKey")
            }
            // initialize
            val flurryAgentBuilder = FlurryAgent.Builder()
            // Location reporting at startup follows the current access mode, and only PRECISE
            // enables it.
            if (YASAds.getLocationAccessMode() == YASAds.LocationAccessMode.PRECISE) {
                flurryAgentBuilder.withReportLocation(true)
            } else {
                flurryAgentBuilder.withReportLocation(false)
            }
            flurryAgentBuilder.build(context, flurryApiKey!!)

            // Tags Flurry with the origin "yas" and the SDK edition ID.
            FlurryAgent.addOrigin("yas", YASAds.getSDKInfo().editionId)
        }

        fetchPublisherData()
    }

    /**
     * The receivers use this field only when invoked, after construction, so declaring it below
     * them is fine.
     */
    private val logger: Logger = Logger.getInstance(YahooAudiencesPlugin::class.java)

    /**
     * Turns Flurry logging on unconditionally and passes the SDK log level straight through.
     */
    private fun updateLogLevel(logLevel: Int) {
        FlurryAgent.setLogEnabled(true)
        FlurryAgent.setLogLevel(logLevel)
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d("Flurry Analytics LogLevel: ${Logger.stringFromLogLevel(logLevel)}")
        }
    }

    /**
     * Applies the same PRECISE-only rule as initializeFlurry to an already running agent.
     */
    private fun updateLocationAccessMode(locationAccessMode: YASAds.LocationAccessMode) {
        if (YASAds.LocationAccessMode.PRECISE == locationAccessMode) {
            FlurryAgent.setReportLocation(true)
        } else {
            FlurryAgent.setReportLocation(false)
        }
    }

    /**
     * Sets the CCPA opt-out first, then the GDPR consent.
     */
    private fun updateFlurryDataPrivacy() {
        updateDataSaleOptOut()
        updateFlurryConsent()
    }

    /**
     * consentStrings is null when there is no usable GDPR consent string. isGdprScope defaults to
     * false when gdprApplies is unset.
     */
    private fun updateFlurryConsent() {
        val consentStrings = getGdprConsentMap()
        val isGdprScope = Configuration.getBoolean("com.yahoo.ads.core",
                "gdprApplies", false)

        FlurryAgent.updateFlurryConsent(FlurryConsent(isGdprScope, consentStrings))
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d("Flurry Analytics isGdprScope is set to $isGdprScope")
            logger.d("Flurry Analytics consentStrings is set to $consentStrings")
        }
    }

    /**
     * Returns a single-entry map from "iab" to the consent string. It returns null when the
     * consent is missing, is not a GdprConsent, or has an empty string.
     */
    private fun getGdprConsentMap(): Map<String, String>? {
        var consentMap: Map<String, String>? = null
        val gdprConsent = YASAds.getConsent("gdpr") as? GdprConsent
        if (gdprConsent != null && !TextUtils.isEmpty(gdprConsent.consentString)) {
            consentMap = hashMapOf(
                "iab" to gdprConsent.consentString
            )
        }
        return consentMap
    }

    /**
     * The opt-out is set if ccpaApplies is true or if any non-empty CCPA consent string exists,
     * whatever its content. Example: applies false with a string present gives true; applies false
     * with no consent gives false.
     */
    private fun updateDataSaleOptOut() {
        val ccpaApplies = Configuration.getBoolean("com.yahoo.ads.core",
                "ccpaApplies", false)
        val ccpaConsent = YASAds.getConsent("ccpa") as? CcpaConsent
        val hasValidConsent = ccpaConsent != null && !TextUtils.isEmpty(ccpaConsent.consentString)
        val dataSaleOptOutCCPA = ccpaApplies || hasValidConsent
        FlurryAgent.setDataSaleOptOut(dataSaleOptOutCCPA)
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d("Flurry Analytics dataSaleOptOutCCPA is set to $dataSaleOptOutCCPA")
        }
    }

    private fun fetchPublisherData() {
        // With no session, this returns without bumping the generation or starting a chain.
        if (!FlurryAgent.isSessionActive()) {
            return
        }

        // Claiming a new generation makes any older chain see a mismatch when it tries to
        // reschedule.
        val generation = synchronized(fetchLock) { ++fetchGeneration }

        // The Runnable passes itself (`this`) to the scheduler after each fetch, so one call
        // starts a chain that refetches every passthrough TTL for as long as a session is active
        // and no newer chain has started.
        ThreadUtils.runOnWorkerThread(object : Runnable {
            override fun run() {
                SegmentationInfo.fetch()

                // Stores the fetched publisher data in the analytics domain, replacing the
                // previous map.
                Configuration.setMap(
                        SegmentationInfo.getPublisherData(),
                        "com.yahoo.ads.flurry.analytics",
                        "flurryPublisherDataKey",
                        null
                )

                if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                    logger.d("Flurry Analytics publisher data fetched: ${SegmentationInfo.getPublisherData()}")
                }

                // Schedule to fetch publisher data again once the passthrough TTL has elapsed
                synchronized(fetchLock) {
                    // Reschedules only if no disable, TTL change or newer fetch has bumped the
                    // counter since this chain started.
                    if (fetchGeneration == generation) {
                        // `this` is the anonymous Runnable, so the same object, with the same
                        // captured generation, runs again after the delay.
                        scheduledFlurrySegmentationInfoUpdate = scheduleNextFlurrySegmentationInfoUpdate(this)
                    }
                }
            }
        })
    }

    /**
     * The delay is read from the current configuration, 43,200,000 ms by default.
     */
    private fun scheduleNextFlurrySegmentationInfoUpdate(runnable: Runnable): ThreadUtils.ScheduledRunnable {
        return ThreadUtils.runOnWorkerThreadDelayed(
                runnable, getPublisherPassthroughTtl().toLong())
    }
}
