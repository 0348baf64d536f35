/*
 * Holds the MAX interstitial ad objects per ad unit, builds and destroys them, and reports which
 * configured units currently have one. It uses the same three linked maps as the app-open holder:
 * id to name, name to AdUnitIt, and id to MaxInterstitialAd. Every query that starts from a name
 * walks nameToAdUnitMap and checks the object map by the unit's id. Units named "RV_BACKFILL" are
 * left out of all four summary properties and skip the Amazon path in load. setDynamicBids, load
 * and show each need createAdObj to have run first, and destroy clears the entry so a later
 * createAdObj can build it again.
 */
package `in`.mellavo.admon.mediation.max.model

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.mediation.max.AndroidMaxController
import `in`.mellavo.admon.mediation.max.network.AndroidMaxAmazon
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

object AndroidMaxInterstitials {
    private const val MAX_LOG_TAG = "Mediation: Max:"

    private val adUnitIdToNameMap = HashMap<String, String>()

    val nameToAdUnitMap = HashMap<String, AdUnitIt?>()

    // Data for adUnitId as key
    private val adUnitIdToAdObjMap = HashMap<String, MaxInterstitialAd?>()

    /**
     * Sorts names in descending string order and returns the unit of the first one that has an ad
     * object, so with "IT_1" and "IT_2" both built, IT_2 is returned. The result goes back through
     * the id maps, so updateAdUnitIdToNameMap must also have run for that id.
     */
    val adUnitWithLastInitializedAdObj: AdUnitIt?
        get(){

            val keyList = nameToAdUnitMap.keys.toMutableList()
            keyList.sortDescending()

            var adUnitId = ""
            for(name in keyList) {
                val adUnit = getAdUnitForName(name) ?: continue
                if(adUnit.name=="RV_BACKFILL") continue
                val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
                if (adObj != null) {
                    adUnitId = adUnit.adUnitId
                    break
                }
            }

            return getAdUnitForAdUnitId(adUnitId) as AdUnitIt?
        }

    /**
     * Mirror of the property above, using ascending name order and taking the first unit with no
     * ad object; for example, IT_1 unbuilt and IT_2 built gives IT_1.
     */
    val adUnitWithNullAdObj: AdUnitIt?
        get(){

            val keyList = nameToAdUnitMap.keys.toMutableList()
            keyList.sort()

            var adUnitId = ""
            for(name in keyList){
                val adUnit: AdUnit? = getAdUnitForName(name)
                if (adUnit!=null){
                    if(adUnit.name=="RV_BACKFILL") continue
                    val adObj: MaxInterstitialAd? = getAdObjForAdUnitId(adUnit.adUnitId)
                    if(adObj == null) {
                        adUnitId = adUnit.adUnitId
                        break
                    }
                }
            }
            return getAdUnitForAdUnitId(adUnitId) as AdUnitIt?

        }

    /**
     * Iterates the HashMap directly, so the returned names are in no defined order.
     */
    val initializedPlacementNames: List<String>
        get(){
            val adUnitList = ArrayList<String>()
            for ((key, value) in nameToAdUnitMap) {
                val name = key
                val adUnit = value ?: continue
                if(adUnit.name=="RV_BACKFILL") continue
                val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
                if (adObj != null) {
                    adUnitList.add(name)
                }
            }
            return adUnitList
        }

    /**
     * Counts the same units that initializedPlacementNames lists.
     */
    val numberOfAdUnitsInitialised: Int
        get(){
            var count = 0
            for ((_, value) in nameToAdUnitMap) {
                val adUnit = value ?: continue
                if(adUnit.name=="RV_BACKFILL") continue
                val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
                if (adObj != null) {
                    count += 1
                }
            }
            return count
        }

    private fun getAdObjForAdUnitId (adUnitId: String): MaxInterstitialAd?
    {
        if(!adUnitIdToAdObjMap.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToAdObjMap[adUnitId]
    }


    private fun updateAdUnitIdToAdObjMap(adUnitId: String, maxAdObj: MaxInterstitialAd?)
    {
        if (maxAdObj != null){
            adUnitIdToAdObjMap[adUnitId] = maxAdObj
            if (adUnitIdToAdObjMap[adUnitId] !== maxAdObj){
                Logger.e(MAX_LOG_TAG, "MaxInterstitials: Interstitial updateAdUnitIdToAdObjMap could not write to map")
            }
        }
        else{
            adUnitIdToAdObjMap.remove(adUnitId)
        }
    }

    /**
     * Returns early if an object already exists for the id, so at most one is built per id; the
     * settings activity must be non-null or the !! throws.
     */
    fun createAdObj(adUnit: AdUnitIt){

        if(getAdObjForAdUnitId(adUnit.adUnitId)!=null){
            return
        }
        val adObj = MaxInterstitialAd(adUnit.adUnitId, AdmonMediationSettings.instance.activity!!)
        adObj.setRevenueListener(AndroidMaxController)
        adObj.setListener(AndroidMaxController)
        adObj.setAdReviewListener(AndroidMaxController)
        adObj.setRequestListener(AndroidMaxController)
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?
    {
        val name = getNameForAdUnitId(adUnitId)
        if(name!=null) return getAdUnitForName(name)
        return null
    }

    fun getAdUnitForName(name: String): AdUnitIt?{

        if (!nameToAdUnitMap.containsKey(name)){
            return null
        }
        return nameToAdUnitMap[name]
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt?)
    {
        nameToAdUnitMap[name] = adUnit
        if (nameToAdUnitMap[name] == null || nameToAdUnitMap[name] !== adUnit) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: Interstitial updateNameToAdUnitMap could not write to map")
        }
    }

     fun getNameForAdUnitId(adUnitId: String): String?{

         if (!adUnitIdToNameMap.containsKey(adUnitId)){
             return null
         }
         return adUnitIdToNameMap[adUnitId]
    }


    fun isReady(adUnit: AdUnitIt): Boolean {

        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: adObj not present for interstitial in isAvailable")
            return false
        }
        return adObj.isReady()
    }

    /**
     * When isAmazonEnabled is set and the unit is not "RV_BACKFILL", the object is handed to
     * AndroidMaxAmazon.getAmazonInterstitialBids and loadAd is not called here; otherwise loadAd
     * runs directly. Returns true whenever the object exists, not when an ad has loaded.
     */
    fun load(adUnit: AdUnitIt, isAmazonEnabled: Boolean): Boolean {

        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: adObj not present for interstitial in load ${adUnit.name}")
            return false
        }
        if(isAmazonEnabled && adUnit.name!="RV_BACKFILL"){
            AndroidMaxAmazon.getAmazonInterstitialBids(adObj, adUnit)
            // Re-stores this adUnit under its name, replacing whatever AdUnitIt the map held for
            // that name.
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
        else{
            adObj.loadAd()
        }

        return true
    }

    /**
     * Sets per-object extra parameters from the price bounds, replacing an empty string with a
     * default before the isValidString check. So cpmCeil "" and cpmFloor "2.5" send "1000.0" and
     * "2.5", and values that fail isValidString are not sent.
     */
    fun setDynamicBids(adUnit: AdUnitIt, cpmCeil: String?, cpmFloor: String?, disablePrecache: Boolean): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: adObj not present for interstitial in set dynamic bids ${adUnit.name}")
            return false
        }
        var ceil = cpmCeil; var floor = cpmFloor

        if (ceil == "") ceil = "1000.0"
        if (floor == "") floor = "0.0"

        if(MediationUtil.isValidString(ceil)) adObj.setExtraParameter("mCv4b", ceil)
        if(MediationUtil.isValidString(floor)) adObj.setExtraParameter("jC7Fp", floor)

        // This writes to the SDK-wide settings of AppLovinSdk, not to this ad object, with only
        // this unit's id as the value.
        if(disablePrecache){
            val activity = AdmonMediationSettings.instance.activity!!
            AppLovinSdk.getInstance(activity).settings.setExtraParameter(
                "disable_b2b_ad_unit_ids", adUnit.adUnitId
            )
        }
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)
        return true
    }

    fun show(adUnit: AdUnitIt): Boolean {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null)
        {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: adObj not present for interstitial in load")
            return false
        }
        val name = adUnit.name
        // showAd receives the unit name as placement and the current settings activity, which must
        // be non-null.
        val activity: Activity = AdmonMediationSettings.instance.activity!!
        adObj.showAd(name, activity)
        return true
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String)
    {
        adUnitIdToNameMap[adUnitId] = name
        if (!MediationUtil.isValidString(adUnitIdToNameMap[adUnitId]) || adUnitIdToNameMap[adUnitId] != name) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: Interstitial updateAdUnitIdToNameMap could not write to map")
        }
    }

    /**
     * Destroys the object and removes its map entry, so isReady, load and show for this unit
     * return false until createAdObj runs again.
     */
    fun destroy(adUnit: AdUnitIt){
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e(MAX_LOG_TAG, "MaxInterstitials: adObj not present for interstitial in reloadInterstitial")
            return
        }
        Logger.d(MAX_LOG_TAG, "MaxInterstitials: destroying adObj - ${adObj.adUnitId}")
        adObj.destroy()
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, null)
    }

}
