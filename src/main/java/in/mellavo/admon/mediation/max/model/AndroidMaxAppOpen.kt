/*
 * Keeps the MAX app-open ad objects and routes isReady, load and show calls to them by ad unit.
 * Three linked maps hold ad unit id to name, name to AdUnitAo, and ad unit id to MaxAppOpenAd. So
 * getAdUnitForAdUnitId resolves only after both updateAdUnitIdToNameMap and updateNameToAdUnitMap
 * have run for that id. createAdObj must run for a unit before isReady, load or show; otherwise
 * they log an error and return false.
 */
package `in`.mellavo.admon.mediation.max.model

import com.applovin.mediation.ads.MaxAppOpenAd
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.mediation.max.AndroidMaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

object AndroidMaxAppOpen {
    private const val MAX_LOG_TAG = "Mediation: Max:"

    /**
     * Reverse index filled by updateAdUnitIdToNameMap; a later call for the same id replaces the
     * earlier name.
     */
    private val adUnitIdToNameMap = HashMap<String, String>()

    val nameToAdUnitMap = HashMap<String, AdUnitAo?>()

    // Data for adUnitId as key
    private val adUnitIdToAdObjMap = HashMap<String, MaxAppOpenAd?>()

    /**
     * Returns null both when the id was never stored and when its entry was removed by passing
     * null to updateAdUnitIdToAdObjMap.
     */
    private fun getAdObjForAdUnitId (adUnitId: String): MaxAppOpenAd?
    {
        if(!adUnitIdToAdObjMap.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToAdObjMap[adUnitId]
    }


    /**
     * A null ad object deletes the entry rather than storing null, so lookups for that id return
     * null and createAdObj may build a new object.
     */
    private fun updateAdUnitIdToAdObjMap(adUnitId: String, maxAdObj: MaxAppOpenAd?)
    {
        if (maxAdObj != null){
            adUnitIdToAdObjMap[adUnitId] = maxAdObj
            if (adUnitIdToAdObjMap[adUnitId] !== maxAdObj){
                Logger.e(MAX_LOG_TAG, "MaxAppOpen: AppOpen updateAdUnitIdToAdObjMap could not write to map")
            }
        }
        else{
            adUnitIdToAdObjMap.remove(adUnitId)
        }
    }

    /**
     * Builds at most one ad object per ad unit id, since a second call for an id that already has
     * one returns without change; the settings activity must be non-null or the !! throws.
     */
    fun createAdObj(adUnit: AdUnitAo){

        if(getAdObjForAdUnitId(adUnit.adUnitId)!=null){
            return
        }
        val adObj = MaxAppOpenAd(adUnit.adUnitId, AdmonMediationSettings.instance.activity!!)
        // AndroidMaxController receives the revenue, ad, review and request callbacks of every
        // object built here.
        adObj.setRevenueListener(AndroidMaxController)
        adObj.setListener(AndroidMaxController)
        adObj.setAdReviewListener(AndroidMaxController)
        adObj.setRequestListener(AndroidMaxController)
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)
    }

    /**
     * Two-step lookup from id to name and then from name to AdUnitAo, giving null if either step
     * has no entry.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?
    {
        val name = getNameForAdUnitId(adUnitId)
        if(name!=null) return getAdUnitForName(name)
        return null
    }

    fun getAdUnitForName(name: String): AdUnitAo?{

        if (!nameToAdUnitMap.containsKey(name)){
            return null
        }
        return nameToAdUnitMap[name]
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitAo?)
    {
        nameToAdUnitMap[name] = adUnit
        if (nameToAdUnitMap[name] == null || nameToAdUnitMap[name] !== adUnit) {
            Logger.e(MAX_LOG_TAG, "MaxAppOpen: AppOpen updateNameToAdUnitMap could not write to map")
        }
    }

     fun getNameForAdUnitId(adUnitId: String): String?{

         if (!adUnitIdToNameMap.containsKey(adUnitId)){
             return null
         }
         return adUnitIdToNameMap[adUnitId]
    }


    fun isReady(adUnit: AdUnitAo): Boolean {

        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxAppOpen: adObj not present for app open in isAvailable")
            return false
        }
        return adObj.isReady()
    }

    fun load(adUnit: AdUnitAo): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxAppOpen: adObj not present for app open in load ${adUnit.name}")
            return false
        }
        adObj.loadAd()

        return true
    }

    fun show(adUnit: AdUnitAo): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null)
        {
            Logger.e(MAX_LOG_TAG, "MaxAppOpen: adObj not present for app open in load")
            return false
        }
        // The ad unit's name is passed as the placement for this show.
        adObj.showAd(adUnit.name)
        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String)
    {
        adUnitIdToNameMap[adUnitId] = name
        if (!MediationUtil.isValidString(adUnitIdToNameMap[adUnitId]) || adUnitIdToNameMap[adUnitId] != name) {
            Logger.e(MAX_LOG_TAG, "MaxAppOpen: AppOpen updateAdUnitIdToNameMap could not write to map")
        }
    }
}
