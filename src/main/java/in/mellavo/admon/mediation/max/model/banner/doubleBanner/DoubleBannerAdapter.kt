/*
 * Fits the double-banner feature to BannerAdModelInterface by forwarding every call to one of two
 * collaborators, keeping no state of its own. Showing, hiding, positioning, pausing, initialising
 * and replacing ad unit ids go to doubleBanners. Resuming, ad-unit lookups, name mapping and the
 * MAX ad event callbacks go to maxDoubleBanners.
 */
package `in`.mellavo.admon.mediation.max.model.banner.doubleBanner

import `in`.mellavo.admon.feature.doubleBanners.DoubleBanners
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.model.BannerAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner

class DoubleBannerAdapter(private val doubleBanners: DoubleBanners, private val maxDoubleBanners: MaxDoubleBanners) :
    BannerAdModelInterface {

    override fun appPause() {
        doubleBanners.onAppPause()
    }

    /**
     * Pause and resume go to different objects: resume runs the same load-resume routine as
     * handleBannerLoadResume, not a call on doubleBanners.
     */
    override fun appResume() {
        maxDoubleBanners.handleBannerLoadResume()

    }

    /**
     * isFlutterBanner is dropped; only the top-or-bottom flag reaches doubleBanners.
     */
    override fun changePosition(mediationBannerPlacementAtTop: Boolean, isFlutterBanner: Boolean) {
        doubleBanners.changePosition(mediationBannerPlacementAtTop);

    }

    /**
     * The adUnit argument is ignored, so every unit of the pair reports the same load age.
     */
    override fun getAdTimeSinceLoad(adUnit: AdUnit?): Long {
        return maxDoubleBanners.adTimeSinceLoad
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return maxDoubleBanners.getAdUnitForAdUnitId(adUnitId)
    }

    override fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner? {
        return maxDoubleBanners.getFlutterBannerAdUnit(adUnitId);
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return maxDoubleBanners.getNameForAdUnitId(adUnitId)
    }

    /**
     * Hands back the map held by maxDoubleBanners rather than building a new one here.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        return maxDoubleBanners.nameToAdUnitMap
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return maxDoubleBanners.numberOfAdUnitsInitialised
    }

    override fun handleBannerLoadResume() {
        maxDoubleBanners.handleBannerLoadResume();

    }

    override fun hide(isFlutterBanner: Boolean): Boolean {
        return doubleBanners.hide(isFlutterBanner);
    }

    override fun initialize() {
        doubleBanners.init();
    }

    override fun onAdClicked(ad: MaxAdInfo) {
        maxDoubleBanners.onAdClicked(ad)
    }

    override fun onAdCollapsed(ad: MaxAdInfo) {
        maxDoubleBanners.onAdCollapsed(ad)

    }

    override fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        maxDoubleBanners.onAdDisplayFailed(ad, error);

    }

    override fun onAdExpanded(ad: MaxAdInfo) {
        maxDoubleBanners.onAdExpanded(ad)

    }

    override fun onAdLoadFailed(adUnitId: String, error: String) {
        maxDoubleBanners.onAdLoadFailed(adUnitId, error);

    }

    override fun onAdLoaded(ad: MaxAdInfo) {
        maxDoubleBanners.onAdLoaded(ad)
    }

    override fun onAdRevenuePaid(ad: MaxAdInfo) {
        maxDoubleBanners.onAdRevenuePaid(ad);

    }

    override fun onFlutterAdLoadFailed(adUnitId: String, error: String) {
        maxDoubleBanners.onFlutterAdLoadFailed(adUnitId, error)
    }

    /**
     * isFromGame is not forwarded; only isFlutterBanner decides how doubleBanners shows.
     */
    override fun show(isFlutterBanner: Boolean, isFromGame: Boolean): Boolean {
        return doubleBanners.show(isFlutterBanner);
    }

    /**
     * Unit ids for a placement are replaced through doubleBanners, while name lookups are answered
     * by maxDoubleBanners.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        doubleBanners.updateAdUnit(placementName, adUnitIds);
    }

    /**
     * A null adUnit is passed through unchanged.
     */
    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        maxDoubleBanners.updateNameToAdUnitMap(name, adUnit)
    }


}
