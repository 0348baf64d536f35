package com.evtavio.sdk.services

import android.content.Context

import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.requests.AdRequestAdUnit
import com.evtavio.sdk.data.requests.AdRequestSdk
import com.evtavio.sdk.data.requests.AdRequestSettings
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioAdRequest
import com.evtavio.sdk.data.requests.CompanionBanner
import com.evtavio.sdk.data.requests.Creative
import com.evtavio.sdk.data.requests.FrequencyCount
import com.evtavio.sdk.data.requests.Impression
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.SdkName
import com.evtavio.sdk.data.requests.Session
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.DeveloperUtility

/**
 * Responsible for building the [EvtavioAdRequest] object by aggregating
 * device info, app info, session data, etc.
 *
 * Handles logic regarding regulations (GDPR, COPPA, etc.), ad unit frequency counts, and device details.
 *
 * @param sdkVersion The current version of the SDK.
 * @param deviceId An optional, manually provided device ID.
 * @param evtavioSettings SDK settings such as background mode.
 * @param advertisingIdUtility Utility for fetching the advertising ID.
 * @param deviceUtility Utility for gathering device-specific information.
 * @param regulatoryService Service for GDPR, TCF, GPP, and other privacy signals.
 * @param sessionRepository Access to current session info (session ID).
 * @param volumeService Service for fetching the current device volume.
 * @param frequencyCapService Service for tracking and managing ad frequency caps.
 * @param developerUtility Utility for retrieving developer info.
 */
class AdRequestBuilder(
    private val sdkVersion: String,
    private val deviceId: String?,
    private val evtavioSettings: EvtavioSettings,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val frequencyCapService: FrequencyCapService,
    private val developerUtility: DeveloperUtility,
) {
    /**
     * Builds the [App] object containing information about the host app.
     * @param context The application context.
     * @return An [App] instance.
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun buildAppInfo(context: Context): App {
        // The bundle ID comes from the SDK settings, not from the package, so it can differ from
        // name.
        val bundleId = evtavioSettings.bundleId
        val name = context.packageName
        val version =
            try {
                // A lookup failure or a null versionName both give "unknown", so a missing version
                // never stops the request from being built.
                context.packageManager
                    .getPackageInfo(context.packageName, 0)
                    .versionName ?: "unknown"
            } catch (e: Exception) {
                "unknown"
            }
        return App(bundleId, name, version)
    }

    /**
     * Builds the [Impression] object containing details about the ad opportunity.
     *
     * @param isTestAds Whether the request is in test mode.
     * @param isCached Whether the ad is from a cache.
     * @param adUnitId The ID of the ad unit.
     * @param allowMarkup Whether markup is allowed for companion banners.
     * @param customMoment Optional custom event moment, if available.
     * @return An [Impression] object.
     */
    private fun buildImpressionInfo(
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        allowMarkup: Boolean,
        customMoment: Moment?,
    ): Impression =
        Impression(
            test = isTestAds,
            cached = isCached,
            contentRating = regulatoryService.getContentRating(),
            adUnit =
                AdRequestAdUnit(
                    id = adUnitId,
                    frequencyCap = FrequencyCount(frequencyCapService.getAdCountForUnit(adUnitId)),
                ),
            creative =
                Creative(
                    CompanionBanner(
                        allowMarkup = allowMarkup,
                    ),
                ),
            moments = getMomentsArray(customMoment),
        )

    /**
     * Builds the [Regs] object containing regulation statuses (GDPR, COPPA, GPP, etc.).
     * Server-side values take precedence over client-side ones.
     *
     * @return A [Regs] instance.
     */
    private fun buildRegulations(): Regs {
        // A non-null server value wins, including false. The client-side value is consulted only
        // when the server sent none.
        val gdprApplies: Boolean? = sessionRepository.gdprApplies ?: regulatoryService.getGdprApplies()
        // COPPA is an OR of both sources, so a true from either side makes it true. A null client
        // value counts as false.
        val coppaApplies: Boolean = sessionRepository.coppaApplies || regulatoryService.getCoppaApplies() == true

        val gppString: String? = regulatoryService.getGppString()
        val tcfString: String? = regulatoryService.getTcString()
        val usPrivacyString: String? = regulatoryService.getUsPrivacyString()
        val gppSidString: String? = regulatoryService.getGppSidString()

        // The arguments are positional, and GPP SID sits before TCF here even though it is fetched
        // last.
        return Regs(gdprApplies, coppaApplies, gppString, gppSidString, tcfString, usPrivacyString)
    }

    /**
     * Builds the SDK information block with SDK name, version and settings.
     *
     * @return An [AdRequestSdk] instance.
     */
    private fun buildSdkInfo(): AdRequestSdk =
        AdRequestSdk(
            name = SdkName.ANDROID,
            version = sdkVersion,
            settings = AdRequestSettings(backgroundMode = evtavioSettings.backgroundModeEnabled),
        )

    /**
     * Builds the session information block with current session ID and ad count.
     *
     * @return A [Session] object.
     */
    private fun buildSessionInfo(): Session =
        Session(id = sessionRepository.sessionId, frequencyCap = FrequencyCount(frequencyCapService.getTotalAdCounts()))

    /**
     * Converts an optional customMoment into a list of [Moment] objects.
     *
     * @param customMoment The optional custom moment.
     * @return A list of [Moment] objects or an empty list if no custom moment exists.
     */
    private fun getMomentsArray(customMoment: Moment?): List<Moment> =
        customMoment?.let {
            // A new Moment is built from only amid and customEventName. No moment gives an empty
            // list, never null.
            listOf(Moment(amid = it.amid, customEventName = it.customEventName))
        } ?: emptyList()

    /**
     * Asynchronously builds the [EvtavioAdRequest] object.
     *
     * This is the main entry point. It gathers all the necessary information from the various
     * build-specific functions and assembles them into the final ad request object.
     *
     * @param context The application context.
     * @param advertisingId An advertising ID potentially provided by the host app.
     * @param isTestAds Whether this is a test ad request.
     * @param isCached Whether this request should prioritize cache.
     * @param adUnitId The specific ad unit ID being requested.
     * @param moment Optional custom event moment.
     * @return A fully constructed [EvtavioAdRequest].
     */
    @Suppress("CallSuspendOrReturnFunctionWithInlineValueClass")
    suspend fun buildAdRequest(
        context: Context,
        advertisingId: String,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null,
    ): EvtavioAdRequest {
        // Regs is built first because its COPPA flag is passed to both the advertising ID lookup
        // and device creation.
        val regs = buildRegulations()
        // == true turns a null COPPA flag into false.
        val adId = advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regs.coppaApplies == true)
        val app = buildAppInfo(context)
        val sdk = buildSdkInfo()
        // Volume is sampled once, when the request is built.
        val volume = volumeService.getCurrentVolume()
        val device = deviceUtility.createDevice(context, adId, deviceId, volume, regs.coppaApplies == true)
        // This reads the session ID and the total ad count at call time. Before a session ID is
        // set, the request carries "SESSION_ID_NOT_AVAILABLE".
        val session = buildSessionInfo()
        // The per-unit frequency count is also read now. External companion markup is allowed only
        // when background play is disabled.
        val impression =
            buildImpressionInfo(
                isTestAds,
                isCached,
                adUnitId,
                allowMarkup = !evtavioSettings.backgroundModeEnabled,
                moment,
            )

        return EvtavioAdRequest(
            session,
            app,
            device,
            impression,
            sdk,
            regs,
            developerUtility.getDeveloperData(),
        )
    }
}
