/*
 * Initializes audio ad units one after another, ranks the loaded ones by effective CPM and shows
 * the best one whose network and ad type pass a device volume check. initialize() reads the
 * eligible unit names and limits from AudioAdsCaching and hands each unit to the rewarded or
 * skippable model from the decision maker, pausing between units and waiting for enough free
 * memory before every unit after the first. getSortedAdUnitNames() feeds both isAnyAdAvailable()
 * and showAnyAdAvailable(), which test each candidate with isSoundCheckPassed(). Lookup of names
 * to AdUnit objects and the actual show both go through the decision maker given to the
 * constructor.
 */
package `in`.mellavo.admon.multiMediation.placementController.audioController

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.mediation.MediationDecisionMaker
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.coroutines.delay

class AudioCachingController {
    /**
     * Source of the rewarded and skippable audio models, of the name-to-AdUnit lookup and of the
     * show call.
     */
    private val decisionMaker: MediationDecisionMaker

    /**
     * Set to true before any unit is processed, so a second call to initialize() while the first
     * is still suspended returns at once instead of initializing the units again.
     */
    var isInitialized = false

    constructor(decisionMaker: MediationDecisionMaker){
        this.decisionMaker = decisionMaker
    }

    /**
     * Processes the units strictly in list order: wait for memory (not before the first), call
     * initAdUnit on the model matching the unit's ad type, and pause only after a successful init.
     */
    private suspend fun initializeAdUnits(
        adUnitsToInitialize: List<String>,
        timeToInitialize: Int
    ) {
        Logger.d("Audio: Caching", "audioController: initializing audio adUnits.")
        // An empty list switches the whole audio caching feature off rather than just skipping the
        // loop.
        if (adUnitsToInitialize.isEmpty()) {
            Logger.d("Audio: Caching", "audioController: adUnits empty, returning.")
            AudioAdsCaching.disableAudioAdsCachingFeature()
            return
        }
        Logger.d("Audio: Caching", "audioController: starting adUnit initialization")

        // Seconds, used both as the model's init timeout and as the pause after a successful init.
        var timeToInit = timeToInitialize
        for ((idx, adUnit) in adUnitsToInitialize.withIndex()) {
            if (idx != 0) {
                waitForMinMemoryAvailable(timeToInit, adUnit)
            }

            Logger.d("Audio: Caching", "audioController: initializing adUnit: $adUnit")

            // A unit whose ad type is neither audio type keeps false, so it is skipped without a
            // pause.
            var initStatus = false
            if (MediationUtil.getAdTypeForAdUnitName(adUnit) == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                initStatus = decisionMaker.getAudioAdRewardedModel().initAdUnit(adUnit, timeToInit)
            }
            if (MediationUtil.getAdTypeForAdUnitName(adUnit) == MediationConstants.AD_TYPE_AUDIO_SKIPPABLE) {
                initStatus = decisionMaker.getAudioAdSkippableModel().initAdUnit(adUnit, timeToInit)
            }

            Logger.d("Audio: Caching", "audioController: InitStatus: $adUnit::$initStatus")

            // With the 15 passed by initialize(), a successful init pauses 15 * 1000 = 15000 ms
            // before the next unit.
            if (initStatus) {
                //After every successful initialize wait before initializing the next ad unit.
                delay(timeToInit.toLong() * 1000)
            }
        }
    }

    /**
     * Polls available memory until it reaches the threshold for the unit's ad type: 1000 for
     * rewarded (7), 500 for skippable (8). Returns only once that threshold is met; any other ad
     * type returns at once.
     */
    private suspend fun waitForMinMemoryAvailable(timeToInitialize: Int, adUnitName: String) {
        // Backoff in seconds runs 2, 4, 8, 16, 32, 64 and then stays at 64; the loop has no exit
        // other than the memory threshold or an unknown ad type.
        val maxWaitTimeForMemory: Long = 64
        var timeToSleep: Long = 2

        while (true) {
            // Memory is read again on every pass, so the threshold is judged against the latest
            // value.
            val currMemoryAvailable: Long = DeviceUtil.getAvailableMemory()
            Logger.d("Audio: Caching", "audioController: currMemoryAvailable = $currMemoryAvailable")
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                if (currMemoryAvailable >= 1000) {
                    Logger.d("Audio: Caching", "audioController: waitForMinMemoryAvailable audio rewarded and memory >= 1000, returning")
                    return
                }
            } else if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == MediationConstants.AD_TYPE_AUDIO_SKIPPABLE) {
                if (currMemoryAvailable >= 500) {
                    Logger.d("Audio: Caching", "audioController: waitForMinMemoryAvailable audio skippable and memory >= 500, returning")
                    return
                }
            } else {
                return
            }

            Logger.d("Audio: Caching", "audioController: currMemoryAvailable is not sufficient, waiting for $timeToSleep seconds")

            // we double the sleep time after every wait, up to maxWaitTimeForMemory.
            delay(timeToSleep * 1000)
            if (timeToSleep < maxWaitTimeForMemory) {
                timeToSleep *= 2
            }
            if (timeToSleep > maxWaitTimeForMemory) {
                timeToSleep = maxWaitTimeForMemory
            }
        }
    }

    /**
     * Useful when an audio ad has to be stopped; if neither network reports a playing ad, nothing
     * happens.
     */
    fun forceCloseAd() {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: forceCloseAudioAd")
        // Oblatec is checked first, and at most one network's ad is closed per call.
        if (OblatecAds.getIsAdPlaying()) {
            OblatecAds.forceCloseAd()
        } else if (EvtaVioAds.getIsAdPlaying()) {
            EvtaVioAds.forceCloseAd()
        }
    }

    /**
     * Only eligible names whose AdUnit exists and is loaded take part, so an empty result means
     * nothing can be shown.
     */
    fun getSortedAdUnitNames(): List<String> {
        val rewardedMultiplier: Double = AudioAdsCaching.getRewardedMultiplier()
        val eligibleAdUnits: List<String> = AudioAdsCaching.getEligibleAdUnits()
        // sortedWith is stable, so units with equal effective CPM keep their order from
        // AudioAdsCaching.getEligibleAdUnits().
        val adUnitsToShow = eligibleAdUnits.filter {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(it)
            adUnit != null && adUnit.loaded
        }

        // Sorts by effective CPM, highest first: the comparator compares second's value against
        // first's. Rewarded units (type 7) have their CPM scaled by rewardedMultiplier, so rewarded
        // 2.0 at multiplier 1.5 counts as 3.0 and ranks above skippable 2.5. A name whose unit
        // cannot be found counts as 0.0.
        val sortedAdUnitNames: List<String> = adUnitsToShow.sortedWith { first: String, second: String ->
            val adUnit1: AdUnit? = decisionMaker.getAdUnitForAdUnitName(second)

            val cpm1: Double = if (adUnit1 == null) {
                0.0
            } else if (adUnit1.mediationAdType == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                adUnit1.cpm * rewardedMultiplier
            } else {
                adUnit1.cpm
            }

            val adUnit2: AdUnit? = decisionMaker.getAdUnitForAdUnitName(first)
            var cpm2 = 0.0

            if (adUnit2 != null) {
                cpm2 = adUnit2.cpm
                if (adUnit2.mediationAdType == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                    cpm2 *= rewardedMultiplier
                }
            }
            cpm1.compareTo(cpm2)
        }

        Logger.d("Audio: Caching", "audioController: sortedAdUnitNames = $sortedAdUnitNames")
        return sortedAdUnitNames
    }



    /**
     * Entry point for caching; suspends for the whole initialization, which with N units is at
     * least (N - 1) memory checks plus 15 seconds per successful unit.
     */
    suspend fun initialize() {
        if (isInitialized) {
            return
        }
        isInitialized = true
        Logger.d("Audio: Caching", "audioController: controller initialize")
        val eligibleAdUnitsToInit: List<String> = AudioAdsCaching.getEligibleAdUnits()
        AudioInfra.loadJsonAdUnits()
        Logger.d("Audio: Caching", "audioController: eligibleAdUnits to init = $eligibleAdUnitsToInit")
        // Seconds per unit, passed on as timeToInitialize.
        val internalInitTimeout = 15
        initializeAdUnits(eligibleAdUnitsToInit, internalInitTimeout)
    }

    /**
     * First value: some loaded unit resolves to an AdUnit; second: some loaded unit also passes
     * the sound check. Both are false when no unit is loaded.
     */
    fun isAnyAdAvailable(): Pair<Boolean, Boolean> {
        //The sorted ad names only contain loaded ad units.
        //If no ad name list is present that means no adUnit is loaded
        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            return Pair(false, false)
        }
        //Check if any of the ad names has an ad unit.
        val isAdCached = sortedAdUnitNames.any { adUnit ->
            decisionMaker.getAdUnitForAdUnitName(adUnit) != null
        }

        val isAdPassingSoundCheck = sortedAdUnitNames.any { adUnitName ->
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            adUnit != null && isSoundCheckPassed(adUnit)
        }


        return Pair(isAdCached, isAdPassingSoundCheck)
    }

    /**
     * Looks up the minimum volume percentage for the unit's network and ad type and compares the
     * current device volume against it.
     */
    fun isSoundCheckPassed(adUnit: AdUnit): Boolean {
        val currDeviceVolume: Int = DeviceUtil.getDeviceVolumePercentage()

        val source = adUnit.mediationSource
        val mediationAdType = adUnit.mediationAdType
        Logger.d("Audio: Caching", "source = $source")
        Logger.d("Audio: Caching", "adName = $mediationAdType")

        //Will store the absolute volume
        var soundLimitRequired: Int? = null
        // Each list holds one limit per network by position: index 0 for Oblatec, index 1 for
        // EvtaVio.
        val soundLimitListRewarded: List<Int> = AudioAdsCaching.getSoundLimitForRewardedAds()
        val soundLimitListSkippable: List<Int> = AudioAdsCaching.getSoundLimitForSkippableAds()

        // There is no else branch, so a unit from any other source keeps a null limit and fails
        // the check.
        when (source) {
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC ->

                // 0th element is the absolute value for oblatec source
                if (mediationAdType == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                    soundLimitRequired = if (soundLimitListRewarded.isEmpty()) null else soundLimitListRewarded[0]
                } else if (mediationAdType == MediationConstants.AD_TYPE_AUDIO_SKIPPABLE) {
                    soundLimitRequired = if (soundLimitListSkippable.isEmpty()) null else soundLimitListSkippable[0]
                }

            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO ->

                // 1st element is the absolute value for audio_mob source
                if (mediationAdType == MediationConstants.AD_TYPE_AUDIO_REWARDED) {
                    soundLimitRequired =
                        if (soundLimitListRewarded.size > 1) soundLimitListRewarded[1] else null
                } else if (mediationAdType == MediationConstants.AD_TYPE_AUDIO_SKIPPABLE) {
                    soundLimitRequired =
                        if (soundLimitListSkippable.size > 1) soundLimitListSkippable[1] else null
                }
        }

        Logger.d("Audio: Caching", "device volume = $currDeviceVolume")
        Logger.d("Audio: Caching", "soundLimit required = $soundLimitRequired")

        // A missing limit fails the check. Example: rewarded list [40, 60] and an EvtaVio rewarded
        // unit need volume >= 60, so a device at 50 fails while an Oblatec rewarded unit passes
        // with 40.
        return soundLimitRequired != null && currDeviceVolume >= soundLimitRequired
    }

    /**
     * Tries units from highest to lowest effective CPM and stops at the first one the decision
     * maker actually shows.
     */
    fun showAnyAdAvailable(): Boolean {
        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            Logger.d("Audio: Caching", "audioController: showAnyAdAvailable: no ad unit is available to show ad")
            return false
        }
        //Iterating over all the adUnits to check if ad is present and sound check is passed as well.
        //We will break the loop when we successfully show the ad
        for (adUnitName in sortedAdUnitNames) {
            // A name that no longer resolves is skipped rather than ending the search.
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue

            if (!isSoundCheckPassed(adUnit)) {
                val selectedDeviceVolumePercentage: Int = DeviceUtil.getDeviceVolumePercentage()
                val mediationSourceName = MediationUtil.getMediationSourceName(adUnit.mediationSource)
                val trackAdType = MediationUtil.getTrackAdType(adUnit.mediationAdType)


                // Each unit that fails the volume check is reported with the current volume,
                // network name and ad type before the next unit is tried.
                TrackingManager.instance.track("ad_tracking_audio", "AudioAdsCaching",
                    "sound_check_failed", adUnitName, selectedDeviceVolumePercentage.toString(),
                    mediationSourceName, trackAdType)
                Logger.d("Audio: Caching", "audioController: showAnyAdAvailable: sound check failed for $adUnitName")
                continue
            }

            // A failed show falls through to the next, lower-ranked unit; false is returned only
            // when every unit was skipped or failed.
            val adShowStatus = decisionMaker.checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_AUDIO)
            if (adShowStatus){
                return true
            }
        }

        return false
    }
}
