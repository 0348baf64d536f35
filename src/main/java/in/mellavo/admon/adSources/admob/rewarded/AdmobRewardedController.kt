/*
 * Keeps one AdmobRewardedModel per ad unit name and routes load, show and availability queries to
 * it. Every model event passes back through here to AdmobAds unchanged, except the reward amount,
 * which is widened to Double. The map is the only shared state. A model is created on the first
 * load for a name and is then reused for every later load and show of that name.
 */
package `in`.mellavo.admon.adSources.admob.rewarded

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

/**
 * A model must already exist from loadRewardedAd before showAd, isAdAvailable or getResponseId can
 * report anything but false or null.
 */
class AdmobRewardedController(private val admobAds: AdmobAds) {
    /**
     * Keyed by AdUnit.name, so two ad units that share a name share one model and its single ad.
     */
    private val rewardedAds = mutableMapOf<String, AdmobRewardedModel>()

    /**
     * Gives the model's answer, which means the request was posted rather than that an ad loaded.
     * Any exception while creating or calling the model turns into false.
     */
    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        Logger.d("MultiMediation:", "admob: rewarded: sending load call: " + adUnit.name)
        return try {
            var rewardedModel = rewardedAds[adUnit.name]
            if (rewardedModel == null) {
                rewardedModel = AdmobRewardedModel(this, adUnit.name)
            }
            // Stores the newly built model, or puts the same instance back when one already
            // existed.
            rewardedAds[adUnit.name] = rewardedModel
            rewardedModel.loadRewardedAd(adUnit)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            false
        }
    }

    /**
     * Gives false without calling the model when no load ever ran for this name or no ad is
     * currently loaded. Otherwise it passes on the model's show result.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        Logger.d("MultiMediation:", "admob: rewardedController: showAd: " + adUnit.name)
        return try {
            val rewardedModel = rewardedAds[adUnit.name] ?: return false
            if (rewardedModel.isRewardedAdLoaded()) {
                Logger.d("MultiMediation:", "admob: rewardedController: sending show call to rewardedModel")
                val response = rewardedModel.showRewardedAd()
                Logger.d("MultiMediation:", "admob: rewardedController: showAd: " + response + ", " + adUnit.name)
                response
            } else {
                false
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            false
        }
    }

    /**
     * Both an unknown name and a model without a loaded ad give false.
     */
    fun isAdAvailable(adUnitName: String) = rewardedAds[adUnitName]?.isRewardedAdLoaded() == true

    /**
     * Null when no model exists for the name or the model holds no ad.
     */
    fun getResponseId(adUnitName: String): String? = rewardedAds[adUnitName]?.getResponseId()

    /**
     * This and the following callbacks are the model's way back to AdmobAds, always keyed by the
     * ad unit name.
     */
    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("MultiMediation:", "admobRewardedController: rewarded: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(
        adUnitName: String,
        revenue: Double,
        adData: AdData,
        precision: MediationConstants.Companion.REVENUE_PRECISION
    ) {
        admobAds.onRevenuePaid(adUnitName, revenue, adData, precision)
    }

    /**
     * The SDK reports an Int amount and AdmobAds takes a Double, so 10 is forwarded as 10.0.
     */
    fun onUserEarnedReward(adUnitName: String, rewardAmount: Int, rewardType: String) {
        admobAds.onUserEarnedReward(adUnitName, rewardAmount.toDouble(), rewardType)
    }
}
