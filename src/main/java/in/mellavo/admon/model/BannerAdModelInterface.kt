/*
 * Contract for a banner ad model: implementers take load, display, click, expand, collapse and
 * revenue callbacks as MaxAdInfo or as an ad unit id with error text, map ad unit ids to names and
 * AdUnit objects, and control banner position and visibility.
 */
package `in`.mellavo.admon.model

import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import java.util.HashMap

interface BannerAdModelInterface {
    fun initialize()

    fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner?

    fun onAdLoaded(ad: MaxAdInfo)

    fun onAdLoadFailed(adUnitId: String, error: String)

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String)

    fun onAdClicked(ad: MaxAdInfo)

    fun onAdExpanded(ad: MaxAdInfo)

    fun onAdCollapsed(ad: MaxAdInfo)

    fun onAdRevenuePaid(ad: MaxAdInfo)

    fun onFlutterAdLoadFailed(adUnitId: String, error: String)

    fun appResume()

    fun appPause()

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?

    fun getNameForAdUnitId(adUnitId: String): String?

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?)

    /**
     * Returns java.util.HashMap rather than Map, so callers get a mutable map type.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner>

    fun getNumberOfAdUnitsInitialised(): Int

    fun changePosition(mediationBannerPlacementAtTop: Boolean, isFlutterBanner: Boolean = false)

    /**
     * isFromGame has no default and follows a parameter that does, so a caller that skips
     * isFlutterBanner must name it, as in show(isFromGame = true).
     */
    fun show(isFlutterBanner: Boolean = false, isFromGame: Boolean): Boolean

    fun hide(isFlutterBanner: Boolean = false): Boolean

    fun handleBannerLoadResume()

    fun updateAdUnit(placementName: String, adUnitIds: List<String>)

    fun getAdTimeSinceLoad(adUnit: AdUnit? = null): Long
}
