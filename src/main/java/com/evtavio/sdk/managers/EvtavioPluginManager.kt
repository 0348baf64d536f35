/*
 * Builds the SDK's managers and services once, wires them to each other, and then serves as the
 * single entry point for requesting and controlling ads, reading cached availability and eCPM,
 * changing signal-sharing settings and registering callbacks. Instances come only from
 * getInstance, a double-checked singleton. The init block runs initialize(), which creates
 * components in dependency order, fires the initialization callback, applies the optional config,
 * then sets up the session and caching. Most methods read lateinit fields that only a successful
 * initialize() assigns. release() unsubscribes the components and clears the singleton so the next
 * getInstance builds a new one.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IPermissionUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.ErrorHandlerFactory
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.AudioFocusRequestBuilderWrapper
import com.evtavio.sdk.utility.EvtavioAdvertisingIdClient
import com.evtavio.sdk.utility.DefaultExoPlayerBuilderWrapper
import com.evtavio.sdk.utility.DeveloperUtility
import com.evtavio.sdk.utility.DeviceUtility
import com.evtavio.sdk.utility.InternetCheckService
import com.evtavio.sdk.utility.InternetCheckServiceImpl
import com.evtavio.sdk.utility.LifecycleOwnerWrapperImpl
import com.evtavio.sdk.utility.MediaItemImp
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * The constructor is private, so getInstance is the only way in. The last three parameters have
 * defaults built from earlier parameters, and their order matters: errorHandler's default uses the
 * sessionRepository default, which in turn uses sharedPreferencesUtility.
 */
internal class EvtavioPluginManager private constructor(
    private val context: Context,
    private val exoPlayerView: IExoPlayerView,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val permissionUtility: IPermissionUtility,
    private val backgroundModeEnabled: Boolean,
    private val regulatoryService: IRegulatoryService,
    private val pauseManager: IAdPauseManager,
    private val deviceId: String,
    private val networkModule: NetworkModule,
    private val sdkVersion: String,
    private val evtavioSettings: EvtavioSettings,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val sharedPreferencesUtility: SharedPreferencesUtility,
    private val config: EvtavioConfig?,
    private val internetCheckService: InternetCheckService = InternetCheckServiceImpl(context),
    private val sessionRepository: SessionRepository = SessionRepository(sharedPreferencesUtility),
    private val errorHandler: ErrorHandler = ErrorHandlerFactory(amDebug, evtavioSettings, networkModule, sessionRepository, context.packageName).create()
) {
    /**
     * Every lateinit field below is assigned in initialize(). If initialize() throws partway, the
     * fields after the failing step stay unassigned.
     */
    private lateinit var adManager: AdManager
    private lateinit var playbackManager: PlaybackManager
    private lateinit var adUiManager: UiManager
    private lateinit var clickthroughManager: ClickthroughManager
    private lateinit var deviceManager: DeviceManager
    private lateinit var sessionBuilder: SessionRequestBuilder
    private lateinit var deviceUtility: IDeviceUtility
    private lateinit var adRequestCoordinator: AdRequestCoordinator
    private lateinit var granularControlManager: IOutGoingSignalsGranularControlManager
    private lateinit var trackingEventManager: TrackingEventManager
    private lateinit var openMeasurementManager: OpenMeasurementManager
    private lateinit var locationManager: EvtavioLocationManager
    private lateinit var cacheManager: AdCachingManager
    private lateinit var adStorageService: AdStorageService
    private lateinit var frequencyCapService: FrequencyCapService
    private lateinit var adRetrievalService: AdRetrievalService
    /**
     * applyConfig sets this before AdCachingManager is built, so a config's forceTestAds reaches
     * the cache manager. A later setForceTestAds changes only requestAndPlayAd, because the cache
     * manager was given the Boolean value, not this field.
     */
    private var isTestAds = false
    private lateinit var callbackManager: CallbackManager
    private lateinit var volumeService: VolumeService
    private lateinit var developerUtility: DeveloperUtility

    /**
     * Any exception from initialize() is turned into a FAILED callback and a recorded error
     * instead of being thrown out of the constructor, so getInstance still returns and stores an
     * instance.
     */
    init {
        try {
            initialize()
        } catch (e: Exception) {
            amDebug.log("[ERROR] Failed to initialize sdk: ${e.message}")
            // A minimal CallbackManager is built here because the normal one may not exist yet.
            // adUiManager is passed only if its isInitialized check passes, since reading an
            // unassigned lateinit would throw inside the handler.
            callbackManager = CallbackManager(amDebug, null, null,
                evtavioSettings, null, if (::adUiManager.isInitialized) adUiManager else null)
            callbackManager.fireOnSDKInitializedCallback(InitializationStatus.FAILED)
            val errorMessage = "Failed to initialize sdk: ${e.message}"
            errorHandler.recordError(UnknownError(message = errorMessage))
        }
    }

    /**
     * Null config fields leave the current setting alone. Order matters because geo-location and
     * contextual-only affect each other: with sendGeoLocation = true and onlySendContextualSignals
     * = true, the first call turns contextual-only off, then the second turns it back on and turns
     * geo-location off, so the later setting wins.
     */
    private fun applyConfig(config: EvtavioConfig?) {
        config?.apply {
            forceTestAds?.let { this@EvtavioPluginManager.setForceTestAds(it) }
            sendGeoLocation?.let { this@EvtavioPluginManager.setSendGeoLocation(it) }
            sendAdvertisingId?.let { this@EvtavioPluginManager.setSendAdvertisingId(it) }
            sendAndroidIdAsAFallback?.let { this@EvtavioPluginManager.setSendAndroidIdAsAFallback(it) }
            doNotSendAnyDeviceIdsForNonConsentedUsers?.let {
                this@EvtavioPluginManager.setDoNotSendAnyDeviceIdsForNonConsentedUsers(it)
            }
            onlySendContextualSignals?.let {
                this@EvtavioPluginManager.setOnlySendContextualSignals(it)
            }
            sendConsentStrings?.let { this@EvtavioPluginManager.setSendConsentStrings(it) }
        }
    }

    /**
     * Each call creates a new client and subscribes both adRequestCoordinator and sessionBuilder
     * to it, so both must already be assigned. initialize() calls this only after sessionBuilder
     * exists, and requestAndPlayAd calls it again for every request.
     */
    private fun determineAdvertisingInfo() {
        val client = EvtavioAdvertisingIdClient(context, amDebug)
        client.subscribeAdvertisingIdClient(adRequestCoordinator)
        client.subscribeAdvertisingIdClient(sessionBuilder)
        client.start()
    }

    private fun hasBackgroundPermission(context: Context): Boolean =
        permissionUtility.hasBackgroundPermission(context)

    /**
     * Components are created in dependency order: services first, then the coordinator, playback,
     * UI, tracking, measurement, the device and ad managers, and callbacks last. The session and
     * cache steps come after the config is applied.
     */
    private fun initialize() {
        // This checks the flag passed to the constructor, not
        // evtavioSettings.backgroundModeEnabled. The lifecycle methods read the settings flag
        // instead.
        if (backgroundModeEnabled &&
            !hasBackgroundPermission(context)
        ) {
            // The exception is caught by the init block, so a missing permission is reported
            // through the FAILED callback rather than crashing the caller.
            throw IllegalStateException(
                "Your app's Gradle settings do not have " +
                        "the android.permission.FOREGROUND_SERVICE permission enabled."
            )
        }

        frequencyCapService = FrequencyCapService(sessionRepository)
        volumeService = VolumeService(
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager,
            amDebug
        )
        locationManager = EvtavioLocationManager(evtavioSettings)
        deviceUtility = DeviceUtility(evtavioSettings, amDebug, locationManager)

        // create() returns both the coordinator and the developerUtility that getDeveloperUtility
        // later hands out.
        val coordinatorSetup = AdRequestCoordinator.create(
            context, networkModule, sessionRepository,
            evtavioSettings, sdkVersion, deviceId,
            advertisingIdUtility, deviceUtility,
            regulatoryService, volumeService,
            frequencyCapService, errorHandler, amDebug,
            internetCheckService
        )
        adRequestCoordinator = coordinatorSetup.coordinator
        developerUtility = coordinatorSetup.developerUtility

        playbackManager = PlaybackManager(
            exoPlayerView, amDebug,
            LifecycleOwnerWrapperImpl(),
            DefaultExoPlayerBuilderWrapper(),
            MediaItemImp(), pauseManager,
            evtavioSettings, volumeService, errorHandler
        )

        clickthroughManager = ClickthroughManager(amDebug, errorHandler)

        // UiManager needs the playbackManager and clickthroughManager built just above, and the
        // tracking and measurement managers below need this UiManager.
        adUiManager = UiManager(
            context, playbackManager, amDebug,
            clickthroughManager, pauseManager, sessionRepository,
            volumeService, errorHandler
        )

        trackingEventManager = TrackingEventManager(
            evtavioSettings, clickthroughManager,
            networkModule, playbackManager, adUiManager, sessionRepository
        )

        openMeasurementManager = OpenMeasurementManager(
            context, amDebug, trackingEventManager,
            OpenMeasurementService(context, amDebug), sessionRepository, adUiManager,
            errorHandler, sdkVersion
        )

        granularControlManager = OutGoingSignalsGranularControlManager(evtavioSettings)

        adStorageService = AdStorageService(amDebug)
        adRetrievalService = AdRetrievalService(adStorageService, adRequestCoordinator)

        deviceManager = DeviceManager(
            context, handler, amDebug,
            AudioFocusRequestBuilderWrapper(),
            playbackManager, pauseManager,
            evtavioSettings, errorHandler
        )

        // AdManager gets the device, playback, UI, measurement, retrieval and tracking components,
        // so it must be built after all of them.
        adManager = AdManager(
            deviceManager, playbackManager,
            adUiManager, openMeasurementManager,
            frequencyCapService, evtavioSettings,
            amDebug, adRetrievalService, volumeService,
            trackingEventManager, internetCheckService, pauseManager
        )

        callbackManager = CallbackManager(
            amDebug, playbackManager, adManager,
            evtavioSettings, clickthroughManager, adUiManager
        )
        // SUCCESS is fired at this point, before the config, the session builder and the cache
        // manager are set up.
        callbackManager.fireOnSDKInitializedCallback(InitializationStatus.SUCCESS)

        // This needs locationManager and granularControlManager, both assigned above. It runs
        // before AdCachingManager is created so the isTestAds value passed there already reflects
        // the config.
        applyConfig(config)

        sessionBuilder = SessionRequestBuilder(
            deviceUtility, regulatoryService, evtavioSettings,
            sdkVersion, advertisingIdUtility, volumeService,
            deviceId
        )
        determineAdvertisingInfo()
        val sessionManager = SessionManager(
            amDebug, networkModule, sessionBuilder,
            evtavioSettings.apiKey, sessionRepository, errorHandler
        )

        // This gives the builder its SessionManager, closing the loop between the two; the
        // SessionManager was constructed with this same builder.
        sessionBuilder.setSessionManager(sessionManager, context)

        cacheManager = AdCachingManager(
            adRequestCoordinator,
            sessionRepository, adStorageService, context,
            adManager, sessionManager, frequencyCapService,
            trackingEventManager, isTestAds
        )
    }

    internal fun <T : AdConfiguration> requestAndPlayAd(
        context: Context,
        adUnitId : String,
        configuration: T?,
        moment: Moment?,
    ) {
        // A failure to refresh the advertising id is only logged, so the ad request still goes
        // ahead using whatever advertising state was set earlier.
        try {
            determineAdvertisingInfo()
        } catch (e: Exception) {
            amDebug.log("Failed to get Advertising id: ${e.message}")
        }
        adManager.requestAndPlayAdSegment(context, configuration, isTestAds, adUnitId, moment)
    }

    /**
     * An id missing from the session's ad units counts as available. For example, an unknown "x"
     * gives a null adUnit, so isAvailable is true and the result is true even with nothing cached.
     */
    internal fun getAdAvailability(adUnitId: String): Boolean {
        val adUnit = sessionRepository.adUnits.find { it.id == adUnitId }
        val isAvailable = adUnit?.available ?: true

        // True if a cached ad sequence exists OR if the unit is marked available in the session configuration
        return adStorageService.cachedAdSequenceExists(adUnitId) || isAvailable
    }

    /**
     * The value comes from the first ad in the cached sequence, then from the session's ad unit,
     * then 0, and is divided by 1,000,000. A stored value of 2,500,000 therefore returns 2.5. The
     * currency follows the same fallback and ends at "USD". The cached sequence is looked up
     * separately for the value and for the currency.
     */
    fun getAdCPM(adUnitId: String): AdEcpm {
        val adUnit = sessionRepository.adUnits
            .find { it.id == adUnitId }

        return AdEcpm(
            value = (adStorageService.getCachedAdSequence(adUnitId)?.first()?.ecpm?.value
                ?: adUnit?.ecpm?.value
                ?: 0) / 1_000_000f,
            currency = adStorageService.getCachedAdSequence(adUnitId)?.first()?.ecpm?.currency
                ?: adUnit?.ecpm?.currency
                ?: "USD"
        )
    }

    /**
     * The order of checks decides the result: a segment that has not started is IDLE even while
     * pause reasons exist, and PAUSED needs both a started segment and at least one pause reason.
     */
    fun getAdStatus(): AdStatus = when {
        !adManager.adSegmentStarted -> AdStatus.IDLE
        pauseManager.hasPauseReasons -> AdStatus.PAUSED
        else -> AdStatus.PLAYING
    }

    /**
     * This runs only when the settings' background mode is off. With background mode on, playback
     * ignores the app moving between foreground and background.
     */
    internal fun resumeLifeCycle() {
        if (!evtavioSettings.backgroundModeEnabled) {
            deviceManager.onApplicationFocusRestored()
            pauseManager.removePauseReason(PauseAdEnum.AppInBackground)
        }
    }

    /**
     * This sets the playback flag and adds the AppInBackground reason. resumeLifeCycle removes the
     * reason but does not reset this flag here.
     */
    internal fun pauseLifeCycle() {
        if (!evtavioSettings.backgroundModeEnabled){
            playbackManager.isLifeCyclePaused = true
            pauseManager.addPauseReason(PauseAdEnum.AppInBackground)
        }
    }

    /**
     * Only the PauseMethodCalled reason is removed. If AppInBackground is still present,
     * hasPauseReasons stays true and getAdStatus keeps reporting PAUSED.
     */
    internal fun resumePausedAd() {
        pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
    }

    internal fun pauseAd() {
        pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)
    }

    /**
     * A skip is refused only when there is a current audio ad that is not yet skippable. With no
     * current audio ad, the request goes straight to adManager.
     */
    internal fun skipAd() {
        val currentAudioAd = playbackManager.audioAd
        if (currentAudioAd != null && !currentAudioAd.isSkippable) {
            amDebug.log("Skip request denied: Ad not yet eligible for skipping.")
            return
        }

        adManager.skipAd()
    }

    internal fun stopAd() {
        adManager.stopAd()
    }

    /**
     * Turning geo-location on also turns contextual-only off, because the two are kept mutually
     * exclusive. Turning it off leaves contextual-only unchanged.
     */
    internal fun setSendGeoLocation(value: Boolean) {
        locationManager.setSendGeoLocation(value)
        if (value) {
            granularControlManager.setOnlySendContextualSignals(false)
        }
    }

    internal fun getSendGeoLocation(): Boolean = locationManager.getSendGeoLocation()

    internal fun setSendAdvertisingId(sendAdvertisingId: Boolean) =
        granularControlManager.setSendAdvertisingId(sendAdvertisingId)

    internal fun getSendAdvertisingId() = granularControlManager.getSendAdvertisingId()

    internal fun setForceTestAds(test: Boolean) {
        isTestAds = test
    }

    internal fun getForceTestAds() = isTestAds

    internal fun setSendAndroidIdAsAFallback(sendAndroidIdAsFallback: Boolean) {
        granularControlManager.setSendAndroidIdAsAFallback(sendAndroidIdAsFallback)
    }

    internal fun getSendAndroidIdAsAFallback(): Boolean =
        granularControlManager.getSendAndroidIdAsAFallback()

    internal fun getSendConsentStrings(): Boolean = regulatoryService.sendConsentStrings

    internal fun setSendConsentStrings(value: Boolean) {
        regulatoryService.sendConsentStrings = value
    }

    /**
     * This is the mirror of setSendGeoLocation: enabling contextual-only switches geo-location
     * off, while disabling it does not switch geo-location back on.
     */
    internal fun setOnlySendContextualSignals(onlySendContextualSignals: Boolean) {
        granularControlManager.setOnlySendContextualSignals(onlySendContextualSignals)
        if (onlySendContextualSignals) {
            locationManager.setSendGeoLocation(false)
        }
    }

    internal fun getOnlySendContextualSignals(): Boolean =
        granularControlManager.getOnlySendContextualSignals()

    internal fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(
        doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean,
    ) = granularControlManager.setDoNotSendAnyDeviceIdsForNonConsentedUsers(
        doNotSendAnyDeviceIdsForNonConsentedUsers
    )

    internal fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean =
        granularControlManager.getDoNotSendAnyDeviceIdsForNonConsentedUsers()

    internal fun getDeveloperUtility() = developerUtility

    /**
     * Observers are stored in the CallbackManager that initialize() created. After a failed init,
     * this is the minimal one built in the catch block.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        callbackManager.subscribePublicCallback(observer)
    }

    fun removeCallbacks(observer: IEvtavioCallback) {
        callbackManager.unsubscribeCallbacks(observer)
    }

    /**
     * This unsubscribes every component's listeners, closes the frequency-cap service and cleans
     * up the cache. Clearing instance lets the next getInstance build a new manager, while any
     * reference already held to this one still points at the released object.
     */
    fun release() {
        callbackManager.unsubscribeInternalCallbacks()
        playbackManager.unsubscribeCallbacks()
        deviceManager.unsubscribeCallbacks()
        adUiManager.unsubscribeCallbacks()
        trackingEventManager.unsubscribeCallbacks()
        openMeasurementManager.unsubscribeCallbacks()
        adManager.unsubscribeCallback()
        frequencyCapService.close()
        cacheManager.cleanup()

        instance = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPluginManager? = null

        /**
         * The arguments are used only when no instance exists yet, so later calls return the
         * existing manager and ignore a different config, apiKey or view. Default arguments are
         * still evaluated on every call, before the instance check. If a caller passes its own
         * evtavioSettings, apiKey and bundleId go unused, and the constructor's
         * backgroundModeEnabled may then differ from the settings' flag.
         */
        fun getInstance(
            context: Context,
            exoPlayerView: IExoPlayerView,
            handler: Handler,
            amDebug: IAMDebug,
            permissionUtility: IPermissionUtility,
            apiKey: String,
            bundleId: String?,
            backgroundModeEnabled: Boolean = false,
            config: EvtavioConfig?,
            regulatoryService: IRegulatoryService = RegulatoryService(context),
            pauseManager: IAdPauseManager = AdPauseManager(),
            deviceId: String = DeviceSettingsUtils().getDeviceId(context, amDebug).orEmpty(),
            networkModule: NetworkModule = NetworkModule(context, amDebug),
            sdkVersion: String = "10.1.0",
            evtavioSettings: EvtavioSettings = EvtavioSettings().apply {
                this.bundleId = bundleId
                this.apiKey = apiKey
                this.backgroundModeEnabled = backgroundModeEnabled
            },
            advertisingIdUtility: IAdvertisingIdUtility =
                AdvertisingIdUtility(evtavioSettings, amDebug),
            sharedPreferencesUtility: SharedPreferencesUtility =
                SharedPreferencesUtility(context)
        ): EvtavioPluginManager {
            return instance ?: synchronized(this) {
                instance ?: EvtavioPluginManager(
                    context, exoPlayerView, handler,
                    amDebug, permissionUtility, backgroundModeEnabled,
                    regulatoryService, pauseManager, deviceId,
                    networkModule, sdkVersion, evtavioSettings,
                    advertisingIdUtility, sharedPreferencesUtility,
                    config
                ).also { instance = it }
            }
        }
    }
}
