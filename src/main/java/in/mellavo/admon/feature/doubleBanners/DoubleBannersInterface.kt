/*
 * Defines what a banner controller must offer: building, showing, hiding, loading and
 * repositioning banner ads, reporting refresh and reload intervals, and finding a banner by id.
 * Members with bodies here do nothing or return false unless an implementer overrides them.
 */
package `in`.mellavo.admon.feature.doubleBanners

import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner

interface DoubleBannersInterface {
    fun createBannerAdView(adUnit: AdUnitBanner, isFlutterBanner: Boolean)
    fun showBanner(adUnit: AdUnitBanner, isFlutterAd: Boolean, position: String, sendTracking: Boolean) {}
    fun hideBanner(adUnit: AdUnitBanner, isFlutterAd: Boolean = false) {}
    /**
     * The default never loads anything and reports false.
     */
    fun loadBanner(adUnit: AdUnitBanner, forceSetCeil: Boolean, requestReason: String, isFlutterAd: Boolean = false): Boolean {
        return false
    }

    fun getBannerRefreshInterval(): Int

    fun getBannerReloadInterval(): Int

    fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner?

    fun changeBannersPosition(bannerPlacementAtTop: Boolean, isFlutterBanner: Boolean = false)

    fun initialiseAdUnits() {}

    fun getIsUserEligibleForMultipleBanners(): Boolean {
        return false
    }

    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {}
}
