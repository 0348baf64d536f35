/*
 * Keeps one MaxBannerModel per ad unit name and passes load, show, hide, height adjustment and
 * activity switching to it. The auto-refresh setting from decisionMaker is read fresh on every
 * load and show, and the Amazon banner flag from MaxMediationAPS is read on every load. Each load
 * also reports an event to ExternalCustomAdapterController, and a show reports to it too when the
 * loaded network is the custom adapter. Ad callbacks are forwarded to MaxAds without extra work.
 * Unlike the app-open path, no callback here destroys the model or its banner.
 */
package `in`.mellavo.admon.adSources.max.banner

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import java.util.LinkedHashMap
import java.util.Locale

class  MaxBannerController(private val maxAds: MaxAds, private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Keyed by ad unit name. Models are added on load and never removed here.
     */
    private val bannerAds: MutableMap<String, MaxBannerModel> = LinkedHashMap()

    /**
     * Ignored when no banner has been loaded under this name.
     */
    fun adjustBannerHeight(adUnitName: String, userVariant: Int, flexiPadding: Double, networkName: String, shouldSendTracking: Boolean, isFlutterBanner: Boolean) {
        bannerAds[adUnitName]?.adjustHeight(userVariant, flexiPadding, networkName, shouldSendTracking, isFlutterBanner)
    }

    /**
     * True only when a model exists and hideBannerAd did not throw. An unknown name gives false.
     */
    fun hideBannerAd(adUnitName: String): Boolean {
        return try {
            bannerAds[adUnitName]?.let {
                it.hideBannerAd()
                true
            } ?: false
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exeption occurred", e)
            false
        }
    }

    /**
     * False when the name has no model or its banner is not loaded.
     */
    fun isAdAvailable(adUnitName: String) = bannerAds[adUnitName]?.isBannerLoaded() ?: false

    fun loadBannerAd(adUnit: AdUnit): Boolean {
        Logger.d("MultiMediation:", "sending load call to adUnit ${adUnit.name} another try")
        Logger.d("MultiMediation:", "max: banner: sending load call: " + adUnit.name)

        return try {
            // Reuses the existing model for the name so repeated loads act on the same banner
            // holder.
            val bannerModel = bannerAds[adUnit.name] ?: MaxBannerModel(this, maxAds, adUnit.name)

            // Notify custom adapter about banner load attempt
            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.adUnitId, 2)

            // The model is stored only after the adapter notification succeeds. If that call
            // throws, a newly built model is dropped.
            bannerAds[adUnit.name] = bannerModel
            // Read at each load, so a changed setting takes effect on the next load without
            // rebuilding the model.
            val autoRefreshBanners = decisionMaker.bannerAdModel.shouldAutoRefreshBanners()
            val amazonBannerAdsEnabled = MaxMediationAPS.getInstance().isAmazonBannerAdsEnabled()
            // The return value comes straight from the model's load.
            bannerModel.loadBannerAd(adUnit, amazonBannerAdsEnabled, autoRefreshBanners)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exeption occurred", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        maxAds.onAdDisplayFailed(adUnitName, error)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    /**
     * Only the ad unit name is forwarded to MaxAds.
     */
    fun onAdOpened(adUnitName: String, adData: AdData) {
        maxAds.onAdOpened(adUnitName)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d("MultiMediation:", "flutterBanners: show reached multi max")
            Logger.d("MultiMediation:", "max: banner: showAd: " + adUnit.name)
            val bannerModel = bannerAds[adUnit.name]
            // An unknown name or a banner that is not loaded falls through to false without any
            // show call.
            if (bannerModel != null && bannerModel.isBannerLoaded()) {
                // The match is case-insensitive and uses substring search. For example, a loaded
                // network of "PSMaxCustomAdapter" becomes "psmaxcustomadapter" and matches, so the
                // custom adapter hears of the show before the banner is shown.
                if (adUnit.getLoadedNetwork().lowercase(Locale.ROOT).contains("psmaxcustomadapter")) {
                    ExternalCustomAdapterController.getInstance().sendBannerShowCall()
                }
                // Read again at show time rather than reusing the value from load.
                val autoRefreshBanners = decisionMaker.bannerAdModel.shouldAutoRefreshBanners()
                val showAd = bannerModel.showBannerAd(autoRefreshBanners)
                Logger.d("MultiMediation:", "banner: maxBannerController: showAdStatus: $showAd, ${adUnit.name}")
                return showAd
            }
            false
        } catch (e: Exception) {
            Logger.d("MultiMediation:", "flutterBanners: exception $e")
            Logger.e("MultiMediation:", "Exeption occurred", e)
            false
        }
    }

    /**
     * The global flag is set first so banners created later also use the chosen activity. Then
     * every existing model is switched. The result is always true.
     */
    fun switchAttachedActivity(useFlutterActivity: Boolean): Boolean {
        MaxFunctionality.setUseFlutterActivityForBanners(useFlutterActivity)
        // Covers every stored model, whether or not its banner is currently loaded or visible.
        for (bannerModel in bannerAds.values) {
            bannerModel.switchAttachedActivity(useFlutterActivity)
        }
        return true
    }
}
