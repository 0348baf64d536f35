/*
 * Manages interstitial ad units for multi-mediation caching. It reads a variant string to decide
 * which units to initialize and how long to wait between them, and it keeps every unit in one
 * InterstitialModel shared through the companion object. getAdUnitNamesToInit and
 * getAdUnitInitDelays both parse the same variant string, which is chosen by the user's
 * multiMedVariant. Availability checks and load requests go to the injected decisionMaker, while
 * lookups and counts read the shared model's name-to-unit map. If initialization leaves that map
 * empty, onAdUnitsInitialized starts a fallback unit.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class InterstitialCachingV3(
    val decisionMaker: MultiMediationDecisionMaker
) : AdTypeInterface {

    companion object {
        /**
         * Created lazily once and shared by every InterstitialCachingV3 instance. It is built with
         * MultiMediationDecisionMaker.instance, not with the constructor's decisionMaker.
         */
        val interstitialAdModel: InterstitialModel by lazy { createInterstitialAdModel() }

        private fun createInterstitialAdModel(): InterstitialModel {
            return InterstitialModel(MultiMediationDecisionMaker.instance)
        }
    }

    /**
     * Returns one delay for each "_" entry of the chosen variant string, using -1 where an entry
     * has no "^" part or its part is not an integer. For example, "ABC^2_DEF" gives [2, -1]. An
     * empty adUnitsToInit gives an empty list.
     */
    override fun getAdUnitInitDelays(adUnitsToInit: List<String>): List<Int> {
        val defaultResult = emptyList<Int>()
        val variantString = getVariantString(adUnitsToInit) ?: return defaultResult

        val res = mutableListOf<Int>()
        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitInitDelays - variantString: $variantString")

        var delay: Int
        val tempDelayList = variantString.split("_")

        tempDelayList.forEach {
            // Each entry is an ad unit name, optionally followed by "^" and an init delay in seconds (e.g. ABC^2)
            val temp = it.split("^")
            val index = temp.getOrNull(1)
            if (index != null) {
                try {
                    // Text that is not an integer, such as "ABC^x", becomes -1 through
                    // toIntOrNull.
                    delay = index.toIntOrNull() ?: -1
                    res.add(delay)
                    Logger.d("Mediation:", "InterstitialCachingV3: next adUnit init delay post ${temp[0]} init -> ${delay}s")
                } catch (e: NumberFormatException) {
                    res.add(-1)
                    Logger.d(
                        "Mediation:",
                        "InterstitialCachingV3: next adUnit init time post ${temp[0]} init is invalid, will fallback to timeToInitialize"
                    )
                }
            } else {
                res.add(-1)
                Logger.d(
                    "Mediation:",
                    "InterstitialCachingV3: no delay specified for next adUnit init time post ${temp[0]}, will fallback to timeToInitialize"
                )
            }
        }

        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitInitDelays - delays: $res")
        return res
    }

    /**
     * Keeps the name before "^" in each entry, so "ABC^2_DEF" gives [ABC, DEF]. Names rejected by
     * MediationUtil.isValidString are dropped, so this list can be shorter than the delay list.
     */
    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val defaultResult = mutableListOf<String>()
        val variantString = getVariantString(adUnitsToInit) ?: return defaultResult

        val res = mutableListOf<String>()
        val tempDelayList = variantString.split("_")
        tempDelayList.forEach { mediation ->
            // Each entry is an ad unit name, optionally followed by "^" and an init delay; only the name is used here
            val temp = mediation.split("^")
            if(MediationUtil.isValidString(temp[0])) {
                res.add(temp[0])
            }
        }
        Logger.d("Mediation:", "InterstitialCachingV3: getAdUnitNamesToInit - adUnitNames: $res")
        return res
    }

    override fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        return getNameToAdUnitMap().keys.toList()
    }

    private fun getVariantString(adUnitsToInit: List<String>): String? {
        if (adUnitsToInit.isEmpty()) {
            return null
        }

        // multiMedVariant counts from 1. A value of 2 with three entries picks adUnitsToInit[1],
        // while zero, a negative value or one larger than the size falls back to the last entry.
        var multiMedVariant = MultiMediationEligibility.instance.userMultiMedVariant
        val variantString = if (multiMedVariant > 0 && multiMedVariant <= adUnitsToInit.size) {
            multiMedVariant--
            adUnitsToInit[multiMedVariant]
        } else {
            adUnitsToInit.last()
        }
        return variantString
    }

    override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
        // Runs only when no unit reached the shared map even though some were expected. The
        // fallback name is the first eligible mediation plus "IT0", or "MXIT0" when the list is
        // empty, and it is initialized with timeToInitialize 30.
        if (getNumberOfAdUnitsInitialised() == 0 && maxAdUnitsToInit != 0) {
            val fallBackMediationName =
                MultiMediationEligibility.instance.eligibleMediationList.getOrNull(0) ?: "MX"
            initializeAdUnit("${fallBackMediationName}IT0", "", false, 30)
        }
    }

    override suspend fun initializeAdUnit(
        adUnitName: String,
        trackingData: String,
        sendInitTracking: Boolean,
        timeToInitialize: Int
    ) {
        interstitialAdModel.initAdUnit(adUnitName, timeToInitialize)
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) ?: return false
        return decisionMaker.isAdAvailable(adUnit)
    }

    /**
     * The request runs on the default executor, so true means the request was dispatched, not that
     * an ad loaded.
     */
    override fun loadAd(adUnitName: String, reason: String): Boolean {
        ExecutorUtil.launchDefault(runnable = {
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        })
        return true
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        gamePlacement: Int
    ) {
        // The section is the text after the first "@" in trackG, so "g@main" gives "main". It is
        // empty when there is no "@".
        val section = trackG.split("@").getOrNull(1) ?: ""
        BaseViewHelper.getUnifiedTracking2(AdmonMediation.Companion).destroyTracking(adUnit, "multiMediationItCaching", reason, gamePlacement, status, section)
    }

    /**
     * Counts loaded units in the shared map, then checks the post-bid unit, which comes from
     * decisionMaker and not from that map.
     */
    override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int {
        var count = 0
        interstitialAdModel.nameToAdUnitMap.values.forEach {
            if (it.loaded) {
                count++
            }
        }

        // The post-bid ad unit is counted only when asked for
        val adUnit =
            decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
        if (adUnit != null) {
            if (adUnit.loaded && shouldConsiderPostBidAdUnits) {
                count++
            }
        }
        return count
    }

    override fun getNumberOfAdUnitsInitialised(): Int = interstitialAdModel.nameToAdUnitMap.size

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // Values that are not AdUnitIt, including null, leave the map unchanged.
        val adUnitIt = adUnit as? AdUnitIt ?: return
        interstitialAdModel.updateNameToAdUnitMap(name, adUnitIt)
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return interstitialAdModel.getAdUnitForName(adUnitName)
    }

    /**
     * Returns a copy of the map, so callers that add or remove entries do not change the model's
     * map.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnit?> = HashMap(interstitialAdModel.nameToAdUnitMap)

    /**
     * The unit is zeroed and marked unloaded but stays in the map, so it is still counted by
     * getNumberOfAdUnitsInitialised and still listed by getAdUnitNamesToTimeoutDestroy.
     */
    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Looks up the unit's name from its id in the shared model, then the unit from that name. An
     * unknown id or any exception gives null, and exceptions are logged.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return try {
            val adUnitName = interstitialAdModel.getNameForAdUnitId(adUnitId) ?: return null
            getAdUnitForName(adUnitName)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            null
        }
    }
}
