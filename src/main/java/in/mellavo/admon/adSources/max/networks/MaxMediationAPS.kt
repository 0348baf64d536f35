/*
 * Decides, per ad format, whether Amazon Publisher Services bidding is on, and starts the APS
 * platform once. init matches the banner, interstitial and rewarded A/B variants from AbInfra
 * against variant ID lists parsed from runtime config, and sets a flag for each match. Only when
 * some flag is set and the game has an APS app ID does it call initAPSPlatform and set initDone.
 * The per-format bid helpers read initDone before requesting bids, so init must succeed before any
 * APS bid is made.
 */
package `in`.mellavo.admon.adSources.max.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Amazon Publisher Services initialization for MAX Mediation.
 */
class MaxMediationAPS private constructor() {

    /**
     * Becomes true only after initAPSPlatform returns without throwing. It stays false when no
     * format is enabled, the app ID is empty or init throws, so a later init call runs the whole
     * check again.
     */
    var initDone = false
        private set

    /**
     * The format flags are only ever set to true, never reset, and can be true while initDone
     * stays false, for example when the app ID is empty.
     */
    private var isBannerApsEnabled = false
    private var isInterApsEnabled = false
    private var isW2eApsEnabled = false

    companion object {
        private var instance: MaxMediationAPS? = null

        fun getInstance(): MaxMediationAPS {
            if (instance == null) {
                instance = MaxMediationAPS()
            }
            return instance!!
        }

        /**
         * Splits the runtime value on underscores: "2_5_x" gives [2, 5], with "x" logged and
         * skipped. An empty value or the literal "null" or "-1" gives an empty list, which leaves
         * that format off. Any other exception is logged, and the IDs parsed so far are returned.
         */
        private fun loadAPSRuntimes(runtimeKey: String): List<Int> {
            val eligibleVariantIDs = mutableListOf<Int>()
            try {
                val runtimeData = AdmonMediation.getInstance().admonConfig.getRuntime(runtimeKey)
                if (runtimeData.isEmpty() || runtimeData == "null" || runtimeData == "-1") {
                    return eligibleVariantIDs
                }

                if (MediationUtil.isValidString(runtimeData)) {
                    Logger.d("MultiMediation:", "maxAPS: Checking runtime data for $runtimeKey: $runtimeData")
                    val splitIDs = runtimeData.split("_")
                    if (splitIDs.isNotEmpty()) {
                        for (id in splitIDs) {
                            try {
                                eligibleVariantIDs.add(id.toInt())
                            } catch (nfe: NumberFormatException) {
                                AdmonMediation.getInstance().admonConfig.logException(nfe)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(ex)
            }
            return eligibleVariantIDs
        }
    }

    /**
     * A format is enabled only when its current variant is in its list. With eligible [2, 5],
     * interstitialVariant 5 sets isInterApsEnabled, while variant 3 leaves it as it was.
     */
    private fun loadAdmonAPSEligibleVariants() {
        val bannerVariant = AbInfra.getInstance().bannerVariant
        val interstitialVariant = AbInfra.getInstance().interstitialVariant
        val rewardedVariant = AbInfra.getInstance().rewardedVariant

        // Checking Variant Eligibility from runtime string
        val bannerEligibleVariants = loadAPSRuntimes("aapsev_bn_psg")
        val interstitialEligibleVariants = loadAPSRuntimes("aapsev_it_psg")
        val rewardedEligibleVariants = loadAPSRuntimes("aapsev_rv_psg")

        if (bannerEligibleVariants.contains(bannerVariant)) {
            isBannerApsEnabled = true
        }
        if (interstitialEligibleVariants.contains(interstitialVariant)) {
            isInterApsEnabled = true
        }
        if (rewardedEligibleVariants.contains(rewardedVariant)) {
            isW2eApsEnabled = true
        }

        Logger.d("MultiMediation:", "maxAPS: bannerStatus: $isBannerApsEnabled")
        Logger.d("MultiMediation:", "maxAPS: InterstitialStatus: $isInterApsEnabled")
        Logger.d("MultiMediation:", "maxAPS: w2eStatus: $isW2eApsEnabled")
    }

    fun init() {
        try {
            if (initDone) {
                return
            }

            loadAdmonAPSEligibleVariants()
            Logger.d("MultiMediation:", "maxAPS: Runtimes Loaded - BN: $isBannerApsEnabled, IT: $isInterApsEnabled, W2E: $isW2eApsEnabled")

            // Returning here leaves initDone false, so every bid helper goes straight to a plain
            // MAX load.
            if (!isBannerApsEnabled && !isInterApsEnabled && !isW2eApsEnabled) {
                Logger.d("MultiMediation:", "maxAPS: No adTypes Enabled for APS, skipping init")
                return
            }

            val gameID = AdmonMediation.getInstance().applicationData.cachedGameId
            val ApsAppId = GameSpecificUtil.maxApsAppId()

            if (ApsAppId.isEmpty()) {
                Logger.d("MultiMediation:", "maxAPS: ApsAppId is null for gameId: $gameID, returning..")
                return
            }

            Logger.d("MultiMediation:", "maxAPS: Initializing APS with AppId: $ApsAppId for gameId: $gameID")

            // An exception here skips the next line, leaving initDone false, and is logged by the
            // catch below.
            initAPSPlatform(ApsAppId)
            initDone = true
            Logger.d("MultiMediation:", "maxAPS: APS SDK init done successfully")
        } catch (exception: Exception) {
            Logger.d("MultiMediation:", "maxAPS: APS init failed with exception: ${exception.message}")
            AdmonMediation.getInstance().admonConfig.logException(exception)
        }
    }

    /**
     * The getters report the variant-check flags even when the platform itself did not start.
     */
    fun isAmazonBannerAdsEnabled(): Boolean {
        return isBannerApsEnabled
    }

    fun isAmazonRVAdsEnabled(): Boolean {
        return isW2eApsEnabled
    }

    fun isAmazonVIAdsEnabled(): Boolean {
        return isInterApsEnabled
    }

}
