/*
 * Manages rewarded-ad caching. All unit state lives in one shared, lazily built RewardedModel, and
 * the decision maker handles availability checks and load requests. Init plans come from a variant
 * string picked by the user's 1-indexed variant. Entries in it are split on "_", and each entry
 * has the form "name^delay"; parsing yields a list of unit names and a list of delays. Destroying
 * an ad resets its revenue and loaded flag and writes the unit back into the shared map, so it
 * stays registered.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedCachingV3(val decisionMaker: MultiMediationDecisionMaker) : AdTypeInterface {

    companion object {
        /**
         * The model is shared by every instance in the process. It is built with
         * MultiMediationDecisionMaker.instance, not with the constructor's decisionMaker.
         */
        private val _rewardedAdModel: RewardedModel by lazy { RewardedModel(MultiMediationDecisionMaker.instance) }

        val rewardedAdModel: RewardedModel
            get() = _rewardedAdModel
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return _rewardedAdModel.nameToAdUnitMap.size
    }

    override fun getNameToAdUnitMap(): HashMap<String, AdUnit?> {
        // Returns a copy of the map, so callers cannot add or remove entries in the model; the
        // AdUnit objects themselves are still the ones held by the model.
        return HashMap(_rewardedAdModel.nameToAdUnitMap)
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit: AdUnit? = getAdUnitForName(adUnitName)
        adUnit ?: return false
        return decisionMaker.isAdAvailable(adUnit)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return _rewardedAdModel.getAdUnitForName(adUnitName)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        try {
            val adUnitName = _rewardedAdModel.getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return null
    }

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // Null units and units that are not AdUnitRv are ignored without any log.
        val rvAdUnit = adUnit as? AdUnitRv ?: return
        _rewardedAdModel.updateNameToAdUnitMap(name, rvAdUnit)
    }

    override suspend fun initializeAdUnit(
        adUnitName: String,
        trackingData: String,
        sendInitTracking: Boolean,
        timeToInitialize: Int
    ) {
        // trackingData and sendInitTracking are accepted but not passed on to the model.
        _rewardedAdModel.initAdUnit(adUnitName, timeToInitialize)
    }

    override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
        //only init one adUnit, like "ISRV0"
        if (getNumberOfAdUnitsInitialised() == 0 && maxAdUnitsToInit != 0) {
            // For an eligible list starting with "IS" the unit name becomes "ISRV0"; an empty list
            // falls back to "MX", giving "MXRV0".
            val eligibleNetwork = MultiMediationEligibility.instance.eligibleMediationList.elementAtOrNull(0) ?: "MX"
            val adUnitName = "${eligibleNetwork}RV0"
            val timeToInitialize = 30
            initializeAdUnit(adUnitName, "", false, timeToInitialize)
        }
    }

    override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int {
        var loadedCount = 0
        _rewardedAdModel.nameToAdUnitMap.values.forEach {
            if (it.loaded) {
                loadedCount++
            }
        }
        // The post-bid unit is looked up through the decision maker rather than the model's map,
        // so it is added to the count only when the caller asks for it.
        val pbAdUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
        if (pbAdUnit?.loaded == true && shouldConsiderPostBidAdUnits) {
            loadedCount++
        }
        return loadedCount
    }

    override fun getAdUnitInitDelays(adUnitsToInit: List<String>): List<Int> {

        val defaultWaitTimeAfterInit = -1
        val tempVariantString = getVariantString(adUnitsToInit) ?: return listOf()

        val adUnitInitDelays = mutableListOf<Int>()

        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitInitDelays - variantString: $tempVariantString")
        // Example: "AARV0^5_BBRV1^x_CCRV2" gives delays [5, -1, -1], since a missing or
        // non-numeric delay becomes -1, which the logs describe as falling back to
        // timeToInitialize.
        val devicesSplit = tempVariantString.split("_")
        for (deviceId in devicesSplit) {
            val adUnits = deviceId.split("^")
            if (adUnits.size > 1) {
                try {
                    val nextAdUnitInitDelay = adUnits[1].toIntOrNull() ?: defaultWaitTimeAfterInit
                    adUnitInitDelays.add(nextAdUnitInitDelay)
                    Logger.d(
                        "Mediation:",
                        "RewardedCachingV3: next adUnit init delay post ${adUnits[0]} init -> ${nextAdUnitInitDelay}s"
                    )
                } catch (e: NumberFormatException) {
                    adUnitInitDelays.add(defaultWaitTimeAfterInit)
                    Logger.d(
                        "Mediation:",
                        "RewardedCachingV3: next adUnit init time post ${adUnits[0]} init is invalid, will fallback to timeToInitialize"
                    )
                }

            } else {
                adUnitInitDelays.add(defaultWaitTimeAfterInit)
                Logger.d(
                    "Mediation:",
                    "RewardedCachingV3: no delay specified for next adUnit init time post ${adUnits[0]}, will fallback to timeToInitialize"
                )
            }
        }

        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitInitDelays - delays: $adUnitInitDelays")
        return adUnitInitDelays
    }

    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val tempVariantString: String = getVariantString(adUnitsToInit) ?: return arrayListOf()
        val adUnitNamesToInit = mutableListOf<String>()

        val devicesSplit = tempVariantString.split("_")
        for (deviceId in devicesSplit) {
            // The same example string gives names ["AARV0", "BBRV1", "CCRV2"]. Entries whose name
            // fails isValidString are dropped here but still produce a delay, so this list can be
            // shorter than the delay list.
            val adUnitName = deviceId.split("^")[0]
            if (MediationUtil.isValidString(adUnitName)) {
                adUnitNamesToInit.add(adUnitName)
            }
        }

        Logger.d("Mediation:", "RewardedCachingV3: getAdUnitNamesToInit - adUnitNames: $adUnitNamesToInit")
        return adUnitNamesToInit
    }

    override fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        // Every unit currently held by the model is offered for timeout destruction.
        return getNameToAdUnitMap().keys.toList()
    }

    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        // The unit is not removed from the model, so it still counts in
        // getNumberOfAdUnitsInitialised, and getLoadedAdUnitCount no longer counts it.
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        gamePlacement: Int
    ) {
        // The order id is the second "@"-separated field of trackG, so "a@b1c" gives "b1c"; it is
        // an empty string when trackG has no "@".
        val trackingOrderUUID = trackG.split("@").elementAtOrNull(1) ?: ""
        BaseViewHelper.getUnifiedTracking2(AdmonMediation.Companion).destroyTracking(adUnit,
            "multiMediationRvCaching",
            reason,
            gamePlacement,
            status,
            trackingOrderUUID)
    }

    private fun getVariantString(adUnitsToInit: List<String>): String? {
        if (adUnitsToInit.isEmpty()) {
            return null
        }
        val userMultiMedVariant = MultiMediationEligibility.instance.userMultiMedVariant //1 indexed
        // With three variant strings, variant 2 picks index 1; a variant of 0, a negative one or 4
        // falls through to the last string.
        return if (userMultiMedVariant > 0 && userMultiMedVariant <= adUnitsToInit.size) {
            adUnitsToInit[userMultiMedVariant - 1]
        } else {
            adUnitsToInit.last() //Last element if variant is out of range
        }
    }

    override fun loadAd(adUnitName: String, reason: String): Boolean {
        // The request runs on a background executor, so true only means it was scheduled, not that
        // an ad loaded.
        ExecutorUtil.launchDefault(runnable = {
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        })
        return true
    }
}
