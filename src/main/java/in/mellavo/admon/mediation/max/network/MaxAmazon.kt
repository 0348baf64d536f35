/*
 * Decides for each ad format whether Amazon bidding is enabled and, if any format qualifies, sets
 * up the Amazon SDK once. Each format reads its own runtime string from the admon config, chosen
 * by platform, and parses it as underscore-separated integers. It then asks FeatureUtil whether
 * the user's variant qualifies, and the matching slot ids must also be valid. The eligibility
 * flags only ever change from false to true and are exposed through public getters with private
 * setters. initialize is the entry point and runs all three checks before the SDK setup.
 */
package `in`.mellavo.admon.mediation.max.network

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MaxAmazon {
    /**
     * Set only after SDK setup is called, so a call that finds no eligible format leaves it false
     * and the next initialize repeats the checks.
     */
    private var initDone = false
    var isBannerEligible = false
        private set
    var isInterstitialEligible = false
        private set
    var isRewardedVideoEligible = false
        private set

    private fun loadBannerRuntime() {
        // The config key depends on the platform: aapsev_bn on Android and aapsev_bn_ios
        // otherwise, and the other two formats follow the same pattern.
        val platform = if (MediationUtil.isAndroid()) "aapsev_bn" else "aapsev_bn_ios"
        val strRuntime = AdmonMediation.getInstance().admonConfig.getRuntime(platform)
        if (MediationUtil.isValidString(strRuntime)) {
            try {
                val intRuntime: MutableList<Int> = ArrayList<Int>()
                // "10_20" parses to [10, 20]. Any non-integer part, such as the empty piece in
                // "10__20", throws NumberFormatException, which the catch logs, leaving the flag
                // false.
                for (strVal in strRuntime.split("_")) {
                    intRuntime.add(strVal.toInt())
                }

                Logger.d("Feature:", "Amazon: Banner: Runtime: $intRuntime")
                // Format number 2 is passed for banners, 1 for interstitials and 3 for rewarded
                // video. Both banner slot ids are required because AndroidMaxAmazon picks the
                // phone or tablet one by device type.
                if (FeatureUtil.isUserVariantEligible(2, intRuntime)
                    && MediationUtil.isValidString(GameSpecificUtil.maxApsBannerPhoneSlotId())
                    && MediationUtil.isValidString(GameSpecificUtil.maxApsBannerTabletSlotId())
                ) {
                    Logger.d("Feature:", "Amazon: Banner: Feature Enabled")
                    this.isBannerEligible = true
                }
            } catch (ex: Exception) {
                Logger.e("Feature:", "Amazon: Banner: Could not parse runtime - $strRuntime", ex)
                return
            }
        }
    }

    private fun loadInterstitialRuntime() {
        val platform = if (MediationUtil.isAndroid()) "aapsev_it" else "aapsev_it_ios"
        val strRuntime = AdmonMediation.getInstance().admonConfig.getRuntime(platform)
        if (MediationUtil.isValidString(strRuntime)) {
            try {
                val intRuntime: MutableList<Int> = ArrayList<Int>()
                for (strVal in strRuntime.split("_")) {
                    intRuntime.add(strVal.toInt())
                }

                Logger.d("Feature:", "Amazon: Interstitial: Runtime: $intRuntime")
                // Interstitial eligibility needs only the video interstitial slot id to be valid.
                if (FeatureUtil.isUserVariantEligible(1, intRuntime)
                    && MediationUtil.isValidString(GameSpecificUtil.maxApsVideoInterstitialSlotId())
                ) {
                    Logger.d("Feature:", "Amazon: Interstitial: Feature Enabled")
                    this.isInterstitialEligible = true
                }
            } catch (ex: Exception) {
                Logger.e("Feature:", "Amazon: Interstitial: Could not parse runtime - $strRuntime", ex)
                return
            }
        }
    }

    private fun loadRewardedVideoRuntime() {
        val platform = if (MediationUtil.isAndroid()) "aapsev_rv" else "aapsev_rv_ios"
        val strRuntime = AdmonMediation.getInstance().admonConfig.getRuntime(platform)
        if (MediationUtil.isValidString(strRuntime)) {
            try {
                val intRuntime: MutableList<Int> = ArrayList<Int>()
                for (strVal in strRuntime.split("_")) {
                    intRuntime.add(strVal.toInt())
                }

                Logger.d("Feature:", "Amazon: Video: Runtime: $intRuntime")
                // Rewarded eligibility needs only the rewarded video slot id to be valid.
                if (FeatureUtil.isUserVariantEligible(3, intRuntime)
                    && MediationUtil.isValidString(GameSpecificUtil.maxApsRewardedVideoSlotId())
                ) {
                    Logger.d("Feature:", "Amazon: Video: Feature Enabled")
                    this.isRewardedVideoEligible = true
                }
            } catch (ex: Exception) {
                Logger.e("Feature:", "Amazon: Video: Could not parse runtime - $strRuntime", ex)
                return
            }
        }
    }

    /**
     * Each check sets only its own flag, so the order of these calls does not change the outcome.
     */
    private fun loadRuntime() {
        this.loadBannerRuntime()
        this.loadInterstitialRuntime()
        this.loadRewardedVideoRuntime()
    }

    fun initialize() {
        if (!this.initDone) {
            // The value comes from maxApsAppId; without a valid one no check runs and every flag
            // stays false.
            val slotId = GameSpecificUtil.maxApsAppId()
            if (MediationUtil.isValidString(slotId)) {
                this.loadRuntime()
                // The SDK is set up only when at least one format qualifies.
                if (this.isBannerEligible || this.isInterstitialEligible || this.isRewardedVideoEligible) {
                    // Both !! operators throw a NullPointerException if the decision maker or its
                    // MAX controller is not set yet, and initDone then stays false.
                    val mediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
                    (mediationDecisionMaker.maxController)!!.maxPlatform
                        .initializeAmazon(slotId)
                    this.initDone = true
                }
            }
        }
    }
}
