/*
 * Supplies PrebidBannerHandler with the shared name-to-unit map, write-back and id registration, a
 * shouldShow flag gating load notification, and the loaded-ad callback.
 */
package `in`.mellavo.admon.mediation.max.model.banner.prebid

import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner

import java.util.HashMap

/**
 * State and lifecycle methods used by [PrebidBannerHandler].
 */
interface PrebidBannerHost {
    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner>
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?)
    fun registerAdUnitIdToName(adUnitId: String, name: String)
    val shouldShow: Boolean
    fun onPrebidAdLoaded(adUnit: AdUnitBanner)
}
