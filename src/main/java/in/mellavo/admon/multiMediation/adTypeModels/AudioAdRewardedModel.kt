/*
 * Keeps a registry of rewarded audio ad units, keyed both by name and by ad unit id, and makes
 * sure each newly registered unit gets its first load request once its mediation SDK is ready.
 * initAdUnit runs under initializationLock: it validates the name, registers the unit, then either
 * requests it at once or starts the SDK init and waits in a job that races a timeout.
 * onSdkInitialized cancels that wait early and drains pendingLoadAdUnits for the source. Units
 * still not ready when the wait ends are parked there, and mediationInitReceived lets each source
 * drain at most once per instance.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitAudio
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AudioAdRewardedModel {
    /**
     * Held across the whole of initAdUnit, including the join on the wait job, so a second
     * initAdUnit call blocks until the first call's wait has finished.
     */
    val initializationLock = Mutex()
    /**
     * Reverse index filled only by updateNameToAdUnitMap, so it stays in step with
     * _nameToAdUnitMap.
     */
    private val _adUnitIdToNameMap = HashMap<String, String?>()
    private val _nameToAdUnitMap = HashMap<String, AdUnitAudio?>()
    /**
     * Guarded by synchronized on this list, which also guards mediationInitReceived.
     */
    val pendingLoadAdUnits: MutableList<String> = mutableListOf()

    // Per-instance mediation state - tracks which mediation this model is waiting for
    @Volatile
    private var waitingForMediationInit = -1

    // Track completed mediation initializations - avoid re-sending on SDK re-init
    private val mediationInitReceived = mutableListOf<Int?>()

    // Single job for ALL SDK inits - race against timeout
    @Volatile
    private var initWaitJob: Job? = null

    /**
     * The copy is taken inside the monitor so the request loop runs outside it. The source is
     * marked as received even when nothing is pending, so a wait that ends later sends its request
     * directly instead of parking. Example: with A (source 3) and B (source 5) pending, a call for
     * 3 sends A and leaves B pending.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            val pendingCopy = synchronized(pendingLoadAdUnits) {
                // Check if we've already processed this mediation
                if (mediationInitReceived.contains(mediationSource)) {
                    // synchronized is inline, so this return leaves checkAndLoadPendingAdUnits
                    // itself, not just the block.
                    return
                }

                // Mark this mediation as received
                mediationInitReceived.add(mediationSource)

                if (pendingLoadAdUnits.isEmpty()) {
                    return
                }
                pendingLoadAdUnits.toMutableList()
            }

            try {
                for (pendingAdUnitName in pendingCopy) {
                    val adUnit =
                        AdmonMediation.instance.getMediation().decisionMaker!!.getAdUnitForAdUnitName(
                            pendingAdUnitName
                        )
                    // Units the decision maker does not know (null) or that belong to another
                    // source stay pending.
                    if (adUnit != null && adUnit.mediationSource == mediationSource) {

                        // Remove from pending before sending the request
                        synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(pendingAdUnitName) }
                        AdmonMediation.instance.getMediation().decisionMaker!!.sendRequestForAdUnit(
                            pendingAdUnitName, "initial_request"
                        )
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance
                    .getAdmonConfig().logException(e)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.getAdmonConfig().logException(e)
        }
    }

    /**
     * Returns null when the id is unmapped or the lookup throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAudio? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.getAdmonConfig().logException(e)
        }
        return null
    }

    /**
     * Because stored values are nullable, a missing key and a null value both yield null.
     */
    fun getAdUnitForName(name: String?): AdUnitAudio? {
        if (!_nameToAdUnitMap.containsKey(name)) {
            return null
        }
        return _nameToAdUnitMap[name]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }
        return _adUnitIdToNameMap[adUnitId]
    }

    /**
     * Builds a fresh snapshot that drops null entries, so callers cannot change the model's own
     * map through it.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitAudio>
        get() {
            val nameToAdUnitClone = HashMap<String, AdUnitAudio>()
            for (name in _nameToAdUnitMap.keys) {
                val adUnit = _nameToAdUnitMap[name]
                if (adUnit != null) {
                    nameToAdUnitClone[name] = adUnit
                }
            }
            return nameToAdUnitClone
        }

    /**
     * Returns false for a duplicate name, a non-rewarded-audio type, an empty id, or a source of
     * -1 or ADMOB. Otherwise it returns true once the request is sent or the wait has ended.
     * timeToInitialize is in seconds.
     */
    suspend fun initAdUnit(
        adUnitName: String,
        timeToInitialize: Int,
    ): Boolean {
        Logger.d(
            "Audio: Caching",
            "AudioAdRewardedModel: initAdUnit adUnitName = $adUnitName"
        )
        initializationLock.withLock {
            // A repeated call does not re-request the unit.
            if (_nameToAdUnitMap.containsKey(adUnitName)) {

                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit already initialized returning"
                )
                return false
            }
            val adType: Int =
                MediationUtil.getAdTypeForAdUnitName(adUnitName)
            if (adType != MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit doesn't contains RA returning"
                )
                return false
            }

            val adUnitId = AudioInfra.getAdUnitIdForAdUnitName(adUnitName)
            Logger.d(
                "Audio: Caching",
                "AudioAdRewardedModel: initAdUnit adUnitId = $adUnitId"
            )

            if (adUnitId.isEmpty()) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit adUnitId is Empty so returning"
                )
                return false
            }
            val mediationSource = MediationUtil
                .getMediationSourceForAdUnitName(adUnitName)

            if (mediationSource == -1 || mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit mediationSource is -1 so returning"
                )
                return false
            }

            val _adUnit = AdUnitAudio(
                adUnitName, MediationConstants.AD_TYPE_AUDIO_REWARDED, MediationConstants.AD_GAME_PLACEMENT_AUDIO, adUnitId, "AudioAd", mediationSource
            )
            Logger.d(
                "Audio: Caching",
                "AudioAdRewardedModel: initAdUnit adUnitMap updated adUnitName = $adUnitName adUnit = $_adUnit"
            )
            // Registration happens before the SDK check, so a later call for the same name returns
            // false even if this init never completes.
            updateNameToAdUnitMap(adUnitName, _adUnit)

            // Check if mediation SDK is already initialized
            val isMediationInitAlready =
                AdmonMediation.instance.getMediation().decisionMaker!!.getInitStatusOfSource(
                    mediationSource
                )

            if (isMediationInitAlready) {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit mediation Already Init so sending request for adunit"
                )
                AdmonMediation.instance.getMediation().decisionMaker!!.sendRequestForAdUnit(
                    adUnitName, "initial_request"
                )
                return true
            } else {
                Logger.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit mediation not init already"
                )
                // initMediation is started before the wait job exists, so the completion callback
                // can arrive during the wait or before it starts.
                AdmonMediation.instance.getMediation().decisionMaker!!.initMediation(
                    mediationSource
                )

                // Wait for SDK init OR timeout - first one wins
                waitingForMediationInit = mediationSource

                // Cancel any existing wait
                initWaitJob?.cancel()

                // Create new wait job - race against timeout
                initWaitJob = ExecutorUtil.launchDefault(runnable = {
                    try {
                        // For example, timeToInitialize 5 gives a 5000 ms wait. A value of 0 or
                        // less makes delay return at once.
                        delay(timeToInitialize.toLong() * 1000)
                        Logger.d("Audio: Caching", "AudioAdRewardedModel: wait timeout reached")
                    } catch (e: CancellationException) {
                        // Reached when onSdkInitialized cancels the job. The finally block still
                        // runs in both paths.
                        Logger.d(
                            "Audio: Caching",
                            "AudioAdRewardedModel: wait cancelled - SDK initialized early"
                        )
                    } finally {
                        // Queue the ad unit if the SDK is still not ready, otherwise request it
                        withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) { // runs after a cancelled wait too
                            try {
                                // Re-checks the init status instead of assuming a timeout means
                                // the SDK never came up; an init that landed just after the last
                                // onSdkInitialized check is still requested here.
                                // A source whose init callback is already handled is not
                                // parked, as no later drain would load it.
                                val parked = !AdmonMediation.instance.getMediation().decisionMaker!!.getInitStatusOfSource(
                                        mediationSource
                                    ) && synchronized(pendingLoadAdUnits) {
                                    // MutableList.add returns true, so parked means the SDK is not
                                    // yet up and this source has not drained yet. Example: if
                                    // source 4 already drained, the unit is requested directly
                                    // below.
                                    !mediationInitReceived.contains(mediationSource) && pendingLoadAdUnits.add(adUnitName)
                                }
                                // Each unit is either requested here or later by
                                // checkAndLoadPendingAdUnits.
                                if (!parked) {
                                    AdmonMediation.instance.getMediation().decisionMaker!!.sendRequestForAdUnit(
                                        adUnitName, "initial_request"
                                    )
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.getAdmonConfig().logException(e)
                            }
                        }
                    }
                })

                // Wait for either SDK init to happen or timeout
                initWaitJob?.join()
                // True is returned even after a timeout, because the unit is then either parked or
                // already requested.
                return true
            }
        }
    }

    /**
     * Only logs. It sets up no state.
     */
    fun initialize() {
        Logger.d("Audio: Caching", "Audio Ad Rewarded Model is initialized")
    }

    // Called when mediation SDK initializes - cancels timeout and loads pending adunits
    suspend fun onSdkInitialized(mediationSource: Int) {

        // If we were waiting for this mediation, cancel the timeout - SDK is ready!
        if (mediationSource == waitingForMediationInit) {
            // Only one source is tracked at a time, so a callback for a different source just
            // drains pending units without ending the wait.
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }

        // Load any pending adunits for this mediation
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * If another name reuses the same adUnitId, the id now resolves to the new name.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAudio) {
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }
}
