/*
 * Connects the app-open ad flow to AdTypeInterface through one shared AppOpenModel. That model is
 * created lazily in the companion from MultiMediationDecisionMaker's instance. Unit lookups, init
 * and map updates go to that model. Loading and availability checks go to the decisionMaker passed
 * to the constructor, which may not be the model's instance.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AppOpenCachingV3(val decisionMaker: MultiMediationDecisionMaker) : AdTypeInterface {

    companion object {

        private fun createAppOpenAdModel() =
            AppOpenModel(MultiMediationDecisionMaker.Companion.instance)

        private val appOpenAdModelDelegate = lazy {
            createAppOpenAdModel()
        }

        val appOpenAdModel: AppOpenModel by appOpenAdModelDelegate
    }


    override suspend fun destroyAd(adUnit: AdUnit, reason: String) {
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * Maps an ad unit id to its name through the model, then looks the name up. Any exception is
     * logged and gives null.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        try {
            val name = appOpenAdModel.getNameForAdUnitId(adUnitId)
            return name?.let { getAdUnitForName(it) }
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
        return null
    }

    override fun getAdUnitForName(adUnitName: String): AdUnit? {
        return appOpenAdModel.getAdUnitForName(adUnitName)
    }

    /**
     * The user's multi-mediation variant is a 1-based index into adUnitsToInit. With ["A_B", "C"],
     * variant 1 gives [A, B] and variant 2 gives [C]. Variant 0 or 3 falls back to the last entry,
     * [C]. Only the indexed branch drops invalid names.
     */
    override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> {
        val adUnits = mutableListOf<String>()
        var userMultiMedVariant =
            MultiMediationEligibility.Companion.instance.userMultiMedVariant
        if (userMultiMedVariant > 0 && userMultiMedVariant <= adUnitsToInit.size) {
            userMultiMedVariant -= 1
            val adUnitNames: List<String> = adUnitsToInit[userMultiMedVariant].split("_")
            for (adUnitName in adUnitNames) {
                if (!MediationUtil.isValidString(adUnitName)) continue
                adUnits.add(adUnitName)
            }
        } else adUnitsToInit.lastOrNull()?.split("_")?.toMutableList()?.let {
            adUnits.addAll(
                it
            )
        }
        return adUnits
    }

    override fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        return getNameToAdUnitMap().keys.toList()
    }

    /**
     * The flag is ignored. Every loaded unit in the model's map is counted.
     */
    override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int {
        return appOpenAdModel.nameToAdUnitMap.values.count { it.loaded }
    }

    /**
     * A copy is returned, so callers cannot change the model's map through it.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnit?> {
        return HashMap(appOpenAdModel.nameToAdUnitMap)
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return appOpenAdModel.nameToAdUnitMap.size
    }

    override suspend fun initializeAdUnit(
        adUnitName: String,
        trackingData: String,
        sendInitTracking: Boolean,
        timeToInitialize: Int
    ) {
        // Only the name and time reach the model. trackingData and sendInitTracking are not used
        // here.
        appOpenAdModel.initAdUnit(adUnitName, timeToInitialize)
    }

    override fun isAvailable(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) ?: return false
        return decisionMaker.isAdAvailable(adUnit)
    }

    /**
     * The request runs on a background launch. So true is returned at once, whatever the load's
     * outcome.
     */
    override fun loadAd(adUnitName: String, reason: String): Boolean {
        ExecutorUtil.launchDefault(runnable = {
            decisionMaker.sendRequestForAdUnit(adUnitName, reason)
        })
        return true
    }

    override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
        // When the config led to no units but some are allowed, one default unit is set up. Its
        // name is the first eligible mediation, or "MX", followed by "AO0", for example "MXAO0".
        if (getNumberOfAdUnitsInitialised() == 0 && maxAdUnitsToInit != 0) {
            val defaultAdUnitName =
                (MultiMediationEligibility.Companion
                    .instance.eligibleMediationList.getOrNull(0)
                    ?: "MX") + "AO0"
            initializeAdUnit(
                adUnitName = defaultAdUnitName,
                trackingData = "",
                sendInitTracking = false
            )
        }
    }

    override fun sendDestroyTracking(
        status: String,
        reason: String,
        trackG: String,
        adUnit: AdUnit,
        gamePlacement: Int
    ) {
        // The server time is the second "@" field of trackG. So "g@1200" gives "1200", and text
        // without "@" gives "".
        val serverTime = trackG.split("@").getOrNull(1) ?: ""
        BaseViewHelper.getUnifiedTracking2(AdmonMediation.Companion)
            .destroyTracking(
                adUnit, "AppOpen", reason,
                gamePlacement, status, serverTime
            )
    }

    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {
        // Null or non-AdUnitAo units return early and leave the map unchanged. Because of this,
        // destroyAd's write-back only happens for AdUnitAo.
        appOpenAdModel.updateNameToAdUnitMap(name, adUnit as? AdUnitAo ?: return)
    }
}
