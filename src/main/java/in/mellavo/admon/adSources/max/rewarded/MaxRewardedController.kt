/*
 * Keeps one MaxRewardedModel per ad unit name and routes rewarded-ad work between MaxAds and those
 * models. loadRewardedAd creates a model on first use, reports the load to
 * ExternalCustomAdapterController, reads the APS flag and hands off to the model. The model's
 * listener calls back into the on* methods, which forward to MaxAds. Close, display failure and
 * load failure first destroy the model's ad, but the model stays in the map for reuse. showAd
 * succeeds only for a known unit whose ad reports ready.
 */
package `in`.mellavo.admon.adSources.max.rewarded

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class MaxRewardedController(private val maxAds: MaxAds) {
    /**
     * Keyed by adUnit.name, not adUnitId. Nothing in this class removes entries; destroying only
     * clears the ad held inside a model.
     */
    private val rewardedAds: MutableMap<String, MaxRewardedModel> = LinkedHashMap()
    /**
     * An unknown name only logs. Exceptions are swallowed so the callback that called this still
     * forwards its event to MaxAds.
     */
    private fun destroyRewardedAd(adUnitName: String) {
        // Catch any exception while clearing the rewarded ad.
        try {
            val rewardedModel: MaxRewardedModel? = rewardedAds[adUnitName]

            if (rewardedModel != null) {
                rewardedModel.destroyRewardedAd()
            }

            Logger.d("MultiMediation:", "max: rewardedController: destroyed rewarded ad: $adUnitName")
        } catch (exp: Exception) {
            Logger.e(
                "MultiMediation:",
                "interstitial: max", exp
            )
        }
    }

    /**
     * Unknown names give false; otherwise this is the readiness of the model's current ad, which
     * stays false after a destroy until a new load completes.
     */
    fun isAdAvailable(adUnitName: String): Boolean {
        val rewardedModel: MaxRewardedModel? = rewardedAds[adUnitName]
        if (rewardedModel != null) {
            return rewardedModel.isRewardedAdLoaded()
        }
        return false
    }

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("MultiMediation:", "max: rewarded: sending load call: " + adUnit.name)
            // Models are reused across loads, so each load replaces the ad inside the same model
            // rather than creating a new model.
            var rewardedModel: MaxRewardedModel? = rewardedAds[adUnit.name]
            if (rewardedModel == null) {
                rewardedModel = MaxRewardedModel(this,  maxAds, adUnit.name)
            }
            rewardedAds[adUnit.name] = rewardedModel
            // Reports the load to the custom adapter controller with the unit's id and the fixed
            // value 3.
            ExternalCustomAdapterController.getInstance().processLoadAdEvent(
                adUnit.adUnitId,
                3
            )
            // The APS flag is read on every load, so a change takes effect from the next load.
            val apsEnabled = MaxMediationAPS.getInstance().isAmazonRVAdsEnabled()
            // True only means the model queued the load on the UI thread. The real outcome arrives
            // later through onAdLoaded or onAdFailedToLoad.
            return rewardedModel.loadRewardedAd(adUnit, apsEnabled)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    /**
     * The spent ad is destroyed before forwarding, so isAdAvailable and showAd return false until
     * the unit is loaded again.
     */
    fun onAdClosed(adUnitName: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    /**
     * Load failure also clears the ad, so a partly set up ad is not kept.
     */
    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyRewardedAd(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("MultiMediation:", "maxRewardedController: rewarded: onAdLoaded")
        maxAds.onAdLoaded(adUnitName, adData, revenue)
    }

    fun onUserEarnedReward(adUnitName: String) {
        maxAds.onUserEarnedReward(adUnitName)
    }

    /**
     * Returns false when no model exists, when its ad is not ready, or when an exception occurs.
     * True means the show was queued, not that it was displayed.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        try {
            Logger.d("MultiMediation:", "max: rewarded: showAd: " + adUnit.name)
            val rewardedModel: MaxRewardedModel? = rewardedAds[adUnit.name]
            if (rewardedModel != null) {
                if (rewardedModel.isRewardedAdLoaded()) {
                    Logger.d(
                        "MultiMediation:",
                        "admob: rewardedController: sending show call to rewardedModel"
                    )
                    val adShown = rewardedModel.showRewardedAd()
                    Logger.d(
                        "MultiMediation:",
                        "admob: rewardedController: showAd: " + adShown + ", " + adUnit.name
                    )
                    return adShown
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }

        return false
    }

}
