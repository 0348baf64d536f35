/*
 * Keeps one PrebidBannerModel per ad unit name in bannerAds. A model is created on the first load
 * and reused after that. Each hide or show looks up the platform ad unit id again from the
 * decision maker by name. Platform callbacks come back from the model through this controller to
 * PrebidAds. Callers must load a unit before showing it, because showAd returns false for any name
 * that has no model yet. Pause hides every known banner, and resume reloads every known banner.
 */
package `in`.mellavo.admon.adSources.prebid.banner

import `in`.mellavo.admon.adSources.prebid.PrebidAds
import `in`.mellavo.admon.adSources.prebid.PrebidData
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class PrebidBannerController(private val prebidAds: PrebidAds, private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Keyed by ad unit name. Entries are added only in loadBannerAd and never removed, so every
     * name that was ever loaded stays in the map.
     */
    private val bannerAds: MutableMap<String, PrebidBannerModel> = mutableMapOf()

    /**
     * True once the SDK reports it is initialised and at least one banner load has been attempted,
     * whether or not that load succeeded.
     */
    fun getIsInitialised(): Boolean {
        return prebidAds.getSdkInitStatus() && bannerAds.isNotEmpty()
    }

    private fun getAdUnitIdForName(adUnitName: String): String? {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        return adUnit?.adUnitId
    }

    private fun hideAllBannerAdViews() {
        try {
            for ((adUnitName, bannerModel) in bannerAds) {
                getAdUnitIdForName(adUnitName)?.let { bannerModel.hideBannerAd(it) }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "prebid: banner: hideAllBannerAdViews exception", e)
        }
    }

    /**
     * Returns false when the name has no model or the decision maker gives no ad unit id. True
     * only means the hide call was issued.
     */
    fun hideBannerAd(adUnitName: String): Boolean {
        return try {
            val bannerModel = bannerAds[adUnitName]
            if (bannerModel != null) {
                val adUnitId = getAdUnitIdForName(adUnitName)
                if (adUnitId != null) {
                    bannerModel.hideBannerAd(adUnitId)
                    return true
                }
            }
            false
        } catch (e: Exception) {
            Logger.e("Feature:", "prebid: banner: hideBannerAd exception", e)
            false
        }
    }

    fun loadBannerAd(adUnit: AdUnit): Boolean {
        Logger.d("Feature:", "prebid: banner: sending load call: " + adUnit.name)
        return try {
            // Reusing the existing model keeps its isViewCreated flag, so the platform banner view
            // is created only on the first load for this name.
            val bannerModel = bannerAds[adUnit.name] ?: PrebidBannerModel(this, adUnit.name)
            bannerAds[adUnit.name] = bannerModel
            // The auto-refresh setting only affects the reload interval when the view is first
            // created. Later loads ignore it.
            bannerModel.loadBannerAd(adUnit, decisionMaker.bannerAdModel.shouldAutoRefreshBanners())
        } catch (e: Exception) {
            Logger.e("Feature:", "prebid: banner: loadBannerAd exception", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        prebidAds.onAdClicked(adUnitName)
    }

    fun onAdDisplayed(adUnitName: String, winningBidPrice: Double) {
        // If the name no longer resolves to an ad unit, the revenue event is dropped without
        // logging.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        prebidAds.onRevenuePaid(adUnit.name, MediationUtil.toNonScientificString(winningBidPrice))
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        prebidAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdLoaded(adUnitName: String, cpm: Double, bidData: PrebidData?) {
        prebidAds.onAdLoaded(adUnitName, cpm, bidData)
    }

    fun onAppPause() {
        if (bannerAds.isNotEmpty()) {
            Logger.d("Feature:", "prebid: banner: onAppPause")
            for ((adUnitName, bannerModel) in bannerAds) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                // Clears the flag on units whose load was still in flight at pause time.
                if (adUnit != null && adUnit.loadInProgress) {
                    adUnit.setLoadInProgress(false)
                }
                if (adUnit != null) {
                    adUnit.adUnitId?.let { bannerModel.hideBannerAd(it) }
                }
            }
        }
    }

    fun onAppResume() {
        if (bannerAds.isNotEmpty()) {
            Logger.d("Feature:", "prebid: banner: onAppResume")
            for (adUnitName in bannerAds.keys) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                adUnit?.let {
                    // Goes through loadBannerAd, which reuses the stored model, so resume issues a
                    // fresh load without creating a second view.
                    loadBannerAd(adUnit)
                }
            }
        }
    }

    fun showAd(adUnit: AdUnit): Boolean {
        return try {
            Logger.d("Feature:", "prebid: banner: showAd: ${adUnit.name}")
            val bannerModel = bannerAds[adUnit.name]
            if (bannerModel != null) {
                // This hides every known banner, including the requested one, before the loaded
                // check. If the unit is not loaded, all banners stay hidden and false is returned.
                hideAllBannerAdViews()
                if (adUnit.loaded) {
                    val showAdStatus = bannerModel.showBannerAd(adUnit.adUnitId)
                    Logger.d("Feature:", "prebid: banner: showAdStatus: $showAdStatus, ${adUnit.name}")
                    return showAdStatus
                }
            }
            false
        } catch (e: Exception) {
            Logger.e("Feature:", "prebid: banner: showAd exception", e)
            false
        }
    }
}
