/*
 * Keeps a registry of skippable audio ad units and makes sure each one gets its first load request
 * once its mediation source is ready. initAdUnit registers a unit under initializationLock. If the
 * source already reports initialized, it requests the ad at once. Otherwise it starts the source's
 * init and waits in a coroutine until a timeout or until onSdkInitialized cancels that wait. When
 * the wait ends, the unit is either requested or parked in pendingLoadAdUnits. The first init
 * callback per source, via checkAndLoadPendingAdUnits, then sends a retry request for every parked
 * unit of that source.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds two lookup maps that are kept in step by updateNameToAdUnitMap, plus the bookkeeping for
 * units whose source is not yet initialized.
 */
class AudioAdSkippableModel {
    /**
     * The current timeout coroutine of initAdUnit; cancelling it ends the wait early, and its
     * finally block still runs the load step.
     */
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * The one source the current wait is for, or -1 when nothing is awaited; onSdkInitialized
     * cancels the wait only when its source matches this value.
     */
    @Volatile
    private var waitingForMediationInit = -1
    /**
     * initAdUnit holds this across the whole wait, including the join, so a second initAdUnit call
     * suspends until the first unit's wait has ended.
     */
    val initializationLock = Mutex()
    /**
     * Reverse index from ad unit id to name, filled only by updateNameToAdUnitMap.
     */
    private val _adUnitIdToNameMap =
        HashMap<String, String>()
    private val _nameToAdUnitMap =
        HashMap<String, AdUnitAudio>()
    /**
     * Names whose wait ended before their source was initialized; guarded by synchronizing on this
     * list, which also covers mediationInitReceived.
     */
    private val pendingLoadAdUnits = ArrayList<String>()
    /**
     * Sources whose init callback has been handled; once a source is here, later timeouts for it
     * send the request instead of parking.
     */
    private val mediationInitReceived =
        ArrayList<Int>()

    /**
     * Has no side effect beyond logging; the registry needs no setup.
     */
    fun initialize() {
        Logger.d("Audio: Caching", "Audio Ad Skippable Model is initialized")
    }

    /**
     * Takes a snapshot under the lock, then sends requests outside it, so sendRequestForAdUnit is
     * never called while pendingLoadAdUnits is held.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            Logger.d(
                "Audio: Caching",
                " AudioAdSkippableModel: checkAndLoadPendingAdUnits"
            )
            // Each source is flushed at most once. A later call for an already recorded source
            // returns here; no unit of that source is parked after the first call.
            val rewardedInterstitialAds = synchronized(pendingLoadAdUnits) {
                if (mediationInitReceived.contains(mediationSource)) {
                    Logger.d(
                        "Audio: Caching",
                        " AudioAdSkippableModel: checkAndLoadPendingAdUnits mediationInitReceived.contains(mediationSource)"
                    )
                    return
                }
                mediationInitReceived.add(mediationSource)
                if (pendingLoadAdUnits.isEmpty()) {
                    Logger.d(
                        "Audio: Caching",
                        " AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits.isEmpty()"
                    )
                    return
                }
                // Iterate over a copy, since loaded ad units are removed from the pending list
                pendingLoadAdUnits.toMutableList()
            }


            Logger.d(
                "Audio: Caching",
                "AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits = " + rewardedInterstitialAds
            )
            try {
                for (adUnitName in rewardedInterstitialAds) {
                    Logger.d(
                        "Audio: Caching",
                        "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnitName = $adUnitName"
                    )
                    // Looks the name up in the mediation-wide registry rather than this class's
                    // map; a name it does not know stays parked.
                    val adUnit = AdmonMediation.instance.mediation.getAdUnitForName(adUnitName)
                    ?: continue
                    Logger.d(
                        "Audio: Caching",
                        "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit = $adUnit"
                    )
                    Logger.d(
                        "Audio: Caching",
                        "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit.getMediationSource() = " + adUnit.mediationSource
                    )
                    // Parked units of other sources are left in the list for their own source's
                    // callback.
                    if (adUnit.mediationSource == mediationSource) {
                        AdmonMediation.instance.mediation.decisionMaker!!
                            .sendRequestForAdUnit(adUnitName, "retry_request")
                        // Removal happens only after the request is sent, so a unit whose request
                        // throws stays parked, though this source will not flush again.
                        synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adUnitName) }
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Resolves id to name, then name to unit; a null or unknown id gives null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    /**
     * A null or unregistered name gives null, since HashMap accepts a null key in the lookup.
     */
    fun getAdUnitForName(name: String?): AdUnitAudio? {
        return if (!_nameToAdUnitMap.containsKey(name)) {
            null
        } else _nameToAdUnitMap[name]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Builds a fresh copy on each read, so callers that change the result leave the registry
     * untouched.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitAudio>
        get() {
            val adUnitList =
                HashMap<String, AdUnitAudio>()
            for (name in _nameToAdUnitMap.keys) {
                val adUnit = _nameToAdUnitMap[name]
                if (adUnit != null) {
                    adUnitList[name] = adUnit
                }
            }
            return adUnitList
        }

    /**
     * Returns false without registering for a duplicate name, a wrong ad type, an empty id or a
     * source of -1. Returns true once the unit is registered and its request is either sent or
     * parked.
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        Logger.d(
            "Audio: Caching",
            "AudioAdSkippableModel: initializing skippable AdUnit = $adUnitName"
        )
        initializationLock.withLock {
            Logger.d(
                "Audio: Caching",
                "AudioAdSkippableModel: initializing skippable AdUnit 1 = $adUnitName"
            )
            // A name registered earlier is never re-initialized, even if its first load failed.
            if (_nameToAdUnitMap.containsKey(adUnitName)) {
                Logger.d(
                    "Audio: Caching",
                    " AudioAdSkippableModel: nameToAdUnitMap contains adUnitName"
                )
                return false
            }
            // Only skippable audio ad units (ad type 8) are handled here
            val adType = MediationUtil.getAdTypeForAdUnitName(adUnitName)
            if (adType != MediationConstants.AD_TYPE_AUDIO_SKIPPABLE) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdSkippableModel: adunitName does not contains SK"
                )
                return false
            }

            // Get adUnitID
            val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdSkippableModel: adUnitID is empty"
                )
                return false
            }
            Logger.d(
                "Audio: Caching",
                "AudioAdSkippableModel: adUnitId = $adUnitId"
            )

            // Get mediation source
            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            Logger.d(
                "Audio: Caching",
                "AudioAdSkippableModel:  mediationSource = $mediationSource"
            )
            // -1 is what the lookup gives when the name maps to no source, so the unit is not
            // registered.
            if (mediationSource == -1) {
                return false
            }

            // Update nameToAdUnitMap
            updateNameToAdUnitMap(
                adUnitName, AdUnitAudio(
                    adUnitName,
                    MediationConstants.AD_TYPE_AUDIO_SKIPPABLE,
                    MediationConstants.AD_GAME_PLACEMENT_AUDIO,
                    adUnitId,
                    "AudioAd",
                    mediationSource
                )
            )

            // Check sdk is initialized for the mediation source
            if (AdmonMediation.instance
                    .mediation.decisionMaker!!.getInitStatusOfSource(mediationSource)
            ) {
                // Load the audio ad
                AdmonMediation.instance.mediation.decisionMaker!!
                    .sendRequestForAdUnit(adUnitName, "initial_request")
                // Here the unit is requested without any wait or timeout.
                return true
            }

            // Init the mediation source
            AdmonMediation.instance
                .mediation.decisionMaker!!.initMediation(mediationSource)
            // Set before the job starts, so an init callback arriving during the delay can find
            // and cancel this wait.
            waitingForMediationInit = mediationSource
            this.initWaitJob?.cancel()
            // Example: with timeToInitialize = 5 and a callback after 2 s, the delay is cancelled
            // and the ad is requested at about 2 s. With no callback, the check runs at 5 s. A
            // value of 0 or less ends the delay at once.
            this.initWaitJob = ExecutorUtil.launchDefault({
                try {
                    delay(timeToInitialize * 1000L)
                    Logger.d(
                        "Audio: Caching",
                        "AudioAdSkippableModel: wait timeout reached"
                    )
                } catch (e: CancellationException) {
                    Logger.d(
                        "Audio: Caching",
                        "AudioAdSkippableModel: wait cancelled - SDK initialized early $e"
                    )
                    // Continue to load ad after wake-up
                } finally {
                    // Load the audio ad after the delay
                    withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) { // runs after a cancelled wait too
                        // The load step runs on the main dispatcher and is not cancellable, so it
                        // completes even when the wait was cut short.
                        try {
                            // If the source still reports not initialized and its init callback
                            // is not yet handled, the name is parked in pendingLoadAdUnits.
                            // checkAndLoadPendingAdUnits sends its request when that source's
                            // init callback arrives.
                            val parked = !AdmonMediation.instance.mediation.decisionMaker!!
                                .getInitStatusOfSource(mediationSource) && synchronized(pendingLoadAdUnits) {
                                // ArrayList.add always returns true, so parked is true exactly
                                // when the source is uninitialized and its callback not yet
                                // recorded. Both checks share one lock with
                                // checkAndLoadPendingAdUnits, so a callback cannot slip between
                                // them.
                                !mediationInitReceived.contains(mediationSource) && pendingLoadAdUnits.add(adUnitName)
                            }
                            // A source whose callback was already recorded gets the request here,
                            // even if its status still reads false.
                            if (!parked) {
                                // Load the audio ad
                                AdmonMediation.instance.mediation.decisionMaker!!
                                    .sendRequestForAdUnit(
                                        adUnitName,
                                        "initial_request"
                                    )
                            }
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }
                }
            })
            // Suspends the caller, still holding initializationLock, until the load step has run.
            initWaitJob?.join()
            return true
        }
    }

    /**
     * Does not take initializationLock, so it can run while initAdUnit is suspended in its join
     * and wake that wait.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        Logger.d(
            "Audio: Caching",
            "AudioAdSkippableModel: onsdkInitialized mediationSource = $mediationSource"
        )
        if (mediationSource == waitingForMediationInit) {
            this.initWaitJob?.cancel()
            this.initWaitJob = null
            waitingForMediationInit = -1
        }
        // Runs for every source, not only the awaited one, so units parked by earlier timeouts are
        // flushed too.
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Centralizes all updates to the `nameToAdUnitMap`.
     * Ensures all updates are logged consistently.
     *
     * @param adUnitName Unique identifier for the ad unit.
     * @param adUnit     The AdUnit object to associate with the name.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        Logger.d(
            "Audio: Caching",
            "AudioAdSkippableModel: adunit unit map updated adUnitName = $adUnitName"
        )
        // Overwrites any unit already stored under this name.
        this._nameToAdUnitMap[adUnitName] = adUnit
        // If the same id was stored under another name, the id now points to the new name, while
        // the old name's entry stays in the name map.
        this._adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
        Logger.d(
            "Audio: Caching",
            "AudioAdSkippableModel: adunit unit map updated _nameToAdUnitMap = $_nameToAdUnitMap"
        )
    }
}
