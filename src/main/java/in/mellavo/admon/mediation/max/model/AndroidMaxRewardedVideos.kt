/*
 * Keeps the app's registries for rewarded video placements on the Max SDK: placement name to ad
 * unit, ad unit id to name, and ad unit id to one MaxRewardedAd. createAdObj must run for an ad
 * unit before load, show, isReady or videoSetDynamicBids can act; without a stored ad object each
 * of them logs and returns false. Each ad object sends its revenue, lifecycle, review and request
 * callbacks to AndroidMaxController. destroy tears the ad object down and removes it, after which
 * createAdObj can build a fresh one. The count and list methods treat a placement as initialised
 * only while its name maps to an ad unit that still has an ad object.
 */
package `in`.mellavo.admon.mediation.max.model

import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.mediation.max.AndroidMaxController
import `in`.mellavo.admon.mediation.max.network.AndroidMaxAmazon
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * As a Kotlin object, one set of these maps is shared by every caller in the process.
 */
object  AndroidMaxRewardedVideos
{
    private val adUnitIdToNameMap = HashMap<String?, String?>() // adUnitId vs name [ App wise ]
    private val nameToAdUnitMap = HashMap<String, AdUnitRv?>() // name vs adUnit objects [ App wise ]
    private val adUnitIdToAdObjMap = HashMap<String?, MaxRewardedAd?>() // adUnitId vs MaxRewardedAd objects

    // Returns the live map, not a copy, so changes a caller makes go straight into the registry.
    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv?>
    {
        return nameToAdUnitMap
    }

    fun getNameForAdUnitId(adUnitId: String): String?
    {
        // An absent key and a key stored with a null value both give null.
        return if (adUnitIdToNameMap.containsKey(adUnitId)) adUnitIdToNameMap[adUnitId] else null
    }

    fun getAdUnitForName(name: String): AdUnitRv?
    {
        return if (nameToAdUnitMap.containsKey(name)) nameToAdUnitMap[name] else {
            return null
        }
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?
    {
        // Resolves in two hops, id to name and then name to ad unit, and gives null if either hop
        // misses.
        val name: String = getNameForAdUnitId(adUnitId) ?: return null
        return getAdUnitForName(name)
    }

    private fun getAdObjForAdUnitId(adUnitId: String): MaxRewardedAd? {
        return if (adUnitIdToAdObjMap.containsKey(adUnitId)) adUnitIdToAdObjMap[adUnitId]
        else null
    }


    // A null object removes the entry rather than storing null, so containsKey lookups then treat
    // the id as having no ad object.
    private fun updateAdUnitIdToAdObjMap(adUnitId: String, maxAdObj: MaxRewardedAd?) {
        if (maxAdObj == null) {
            adUnitIdToAdObjMap.remove(adUnitId)
            return
        }
        adUnitIdToAdObjMap[adUnitId] = maxAdObj
        val checkObj = adUnitIdToAdObjMap[adUnitId]
        if (checkObj == null || checkObj !== maxAdObj) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: Video updateAdUnitIdToAdObjMap could not write to map")
        }
    }

    fun createAdObj(adUnit: AdUnitRv)
    {
        // Returns early when an object is already stored for this id, so repeated calls keep the
        // first instance and its listeners.
        if (getAdObjForAdUnitId(adUnit.adUnitId) != null) return

        val adUnitId: String = adUnit.adUnitId
        // The ad object is bound to whatever activity the settings hold at creation time.
        val activity = AdmonMediationSettings.getInstance().activity
        val maxAdObj: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)

        // Set Revenue listener
        maxAdObj.setRevenueListener(AndroidMaxController)

        // Set Listener
        maxAdObj.setListener(AndroidMaxController)

        // Set ad review listener
        maxAdObj.setAdReviewListener(AndroidMaxController)

        // Set request listener
        maxAdObj.setRequestListener(AndroidMaxController)

        // The object is stored only after all four listeners are attached.
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, maxAdObj)
    }

    fun destroy(adUnit: AdUnitRv)
    {
        val maxAdObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (maxAdObj == null) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in reloadRewardedVideo")
            return
        }
        Logger.d("Mediation: Max:", "MaxRewardedVideos: destroying adObj - ${maxAdObj.adUnitId}")
        // The SDK object is destroyed before its entry is removed, so a following createAdObj
        // builds a new instance.
        maxAdObj.destroy()
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, null)

    }

    fun isReady(adUnit: AdUnitRv): Boolean
    {
        val maxAdObj: MaxRewardedAd? = getAdObjForAdUnitId(adUnit.adUnitId)
        if (maxAdObj == null) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in isAvailable")
            return false
        }
        return maxAdObj.isReady
    }

    fun load(adUnit: AdUnitRv, isAmazonEnabled: Boolean): Boolean
    {
        val maxAdObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (maxAdObj == null) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in load " + adUnit.name)
            return false
        }

        // With Amazon enabled, loadAd is not called here; the ad object goes to
        // AndroidMaxAmazon.getAmazonRewardedVideoBids, and the ad unit is also recorded under its
        // name. In both branches, true only means a request was issued.
        if (isAmazonEnabled) {
            AndroidMaxAmazon.getAmazonRewardedVideoBids(maxAdObj, adUnit)
            updateNameToAdUnitMap(adUnit.name, adUnit)
        } else {
            maxAdObj.loadAd()
        }
        return true
    }

    fun show(adUnit: AdUnitRv): Boolean
    {
        val adObj: MaxRewardedAd? = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for rewarded video in load")
            return false
        }
        // The ad unit's name is passed to showAd as the placement.
        adObj.showAd(adUnit.name, AdmonMediationSettings.getInstance().activity)
        return true
    }

    fun videoSetDynamicBids(adUnit: AdUnitRv, cpmCeil: String?, cpmFloor: String?, disablePrecache: Boolean): Boolean
    {
        val adObj = getAdObjForAdUnitId(adUnit.adUnitId)
        if (adObj == null) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: adObj not present for video in set dynamic bids " + adUnit.name)
            return false
        }
        // validation and default rewarded video dynamic bids set
        var cpmCeil = cpmCeil
        var cpmFloor = cpmFloor
        // Only an empty string gets a default: a cpmCeil of "" becomes "1000.0" and a cpmFloor of
        // "" becomes "0.0". A null value passes through unchanged to the validity checks.
        if (cpmCeil == "") {
            cpmCeil = "1000.0"
        }
        if (cpmFloor == "") {
            cpmFloor = "0.0"
        }
        if (MediationUtil.isValidString(cpmCeil)) {
            adObj.setExtraParameter("mCv4b", cpmCeil)
        }
        if (MediationUtil.isValidString(cpmFloor)) {
            adObj.setExtraParameter("jC7Fp", cpmFloor)
        }
        // This writes the ad unit id into the SDK instance's settings, not into this ad object.
        if (disablePrecache) {
            val activity = AdmonMediationSettings.getInstance().activity
            AppLovinSdk.getInstance(activity).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.adUnitId)
        }
        // This stores the same object again, so the map keeps its content and only the read-back
        // check runs.
        updateAdUnitIdToAdObjMap(adUnit.adUnitId, adObj)

        return true
    }

    // A null adUnit is stored as the value, and the read-back check then logs an error.
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitRv?)
    {
        nameToAdUnitMap[name] = adUnit
        val checkAdUnit: AdUnitRv? = nameToAdUnitMap[name]
        if (checkAdUnit == null || checkAdUnit !== adUnit) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: Video updateNameToAdUnitMap could not write to map")
        }
    }

    // Logs an error if the stored name fails MediationUtil.isValidString or differs from the given
    // name.
    fun updateAdUnitIdToNameMap(adUnitId: String, name: String)
    {
        adUnitIdToNameMap[adUnitId] = name
        val checkName: String? = adUnitIdToNameMap[adUnitId]
        if (!MediationUtil.isValidString(checkName) || checkName != name) {
            Logger.e("Mediation: Max:", "MaxRewardedVideos: Video updateAdUnitIdToNameMap could not write to map")
        }
    }

    // Counts entries whose ad unit is non-null and still has an ad object. For example, three
    // registered names with one destroyed gives 2.
    fun getVideoNumberOfAdUnitsInitialised(): Int
    {
        var number = 0
        for (map in getNameToAdUnitMap().entries) {
            val adUnit: AdUnitRv? = map.value
            if (adUnit != null && getAdObjForAdUnitId(adUnit.adUnitId) != null) {
                number++
            }
        }
        return number
    }

    // Uses the same filter as getVideoNumberOfAdUnitsInitialised, so the list's size equals that
    // count.
    fun getInitializedPlacementNames(): List<String>
    {
        val placementNames: MutableList<String> = ArrayList()
        for (map in getNameToAdUnitMap().entries) {
            val placementName: String = map.key
            val adUnit: AdUnitRv? = map.value
            if (adUnit != null && getAdObjForAdUnitId(adUnit.adUnitId) != null) {
                placementNames.add(placementName)
            }
        }
        return placementNames
    }
}
