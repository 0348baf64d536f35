/*
 * Decides which ad unit IDs may initialize in a session by collecting them into four per-type
 * lists and then checking IDs against those lists. getSessionAdUnitIds clears and rebuilds the
 * lists, either from AbInfra ad unit names when multi mediation is on or from the single mediation
 * config otherwise. checkAndVerifyAdUnit and sendTracking read the same lists, so they reflect the
 * most recent rebuild. The enabled flag is set only in updateEligibility, which initialize calls,
 * and until then checkAndVerifyAdUnit lets every ID through.
 */
package `in`.mellavo.admon.feature.selectiveInit

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class SelectiveInit : FeatureInterface {
    var isFeatureEnabled: Boolean = false
        private set
    private val bannerAdUnitIds = ArrayList<String>()
    private val interstitialAdUnitIds = ArrayList<String>()
    private val rewardedVideoAdUnitIds = ArrayList<String>()
    private val appOpenAdUnitIds = ArrayList<String>()

    /**
     * Keeps only names whose mediation code is "MX" in any case, then files each name's default ad
     * unit ID under the type code read from the name; repeated IDs are appended again.
     */
    private fun loadSessionAdUnitsMultiMediation() {
        val multiMediationAdUnits = AbInfra.getInstance().getAllAdUnitNames()
        val maxAdUnitNames = ArrayList<String>()
        for (adUnitName in multiMediationAdUnits) {
            val mediationCode = MediationUtil.getMediationCodeForAdUnitName(adUnitName).uppercase()
            if (mediationCode == "MX") {
                maxAdUnitNames.add(adUnitName)
            }
        }
        for (adUnitName in maxAdUnitNames) {
            // substring(2, 4) needs at least four characters, so shorter names are skipped instead
            // of throwing.
            if (adUnitName.length < 4) {
                continue
            }
            val adUnitId = AbInfra.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName).trim().toString()
            if (adUnitId.isEmpty()) {
                continue
            }
            // Characters 2..4 of the ad unit name encode the ad type
            val adType = adUnitName.substring(2, 4).uppercase()
            when (adType) {
                "BN" -> bannerAdUnitIds.add(adUnitId)
                "IT" -> interstitialAdUnitIds.add(adUnitId)
                "RV" -> rewardedVideoAdUnitIds.add(adUnitId)
                "AO" -> appOpenAdUnitIds.add(adUnitId)
            }
        }
    }

    private fun loadSessionAdUnitsSingleMediation() {
        val mediationConfig = AdmonMediation.getInstance().mediation.mediationConfig
        val bannerConfigAdUnits = mediationConfig.getBannerAdUnit()
        val singleMediationDecisionMaker = BaseViewHelper.getSingleMediationDecisionMaker2(AdmonMediation.Companion)
        val confirmedClickController =
            singleMediationDecisionMaker?.maxController?.maxFeatureControllerInstance?.getConfirmedClick()

        // When the confirmed click controller exists, is enabled and has its alternate unit
        // active, that single alternate unit replaces all configured banner units; a null anywhere
        // in the controller chain falls back to the config.
        val bannerAdUnit = if (
            confirmedClickController != null &&
            confirmedClickController.isFeatureEnabled &&
            confirmedClickController.isAlternateAdUnitActive()
        ) {
            listOf(confirmedClickController.getAlternateAdUnit())
        } else {
            bannerConfigAdUnits
        }
        bannerAdUnitIds.addAll(bannerAdUnit)
        // Entries that are blank after trimming are removed, but kept entries are stored
        // untrimmed, so checkAndVerifyAdUnit must match their exact text.
        bannerAdUnitIds.removeAll { it.trim().isEmpty() }
        interstitialAdUnitIds.addAll(mediationConfig.getInterstitialAdUnit())
        interstitialAdUnitIds.removeAll { it.trim().isEmpty() }
        rewardedVideoAdUnitIds.addAll(mediationConfig.getVideoAdUnit())
        // The rewarded list merges the regular video units with the rewarded backfill units.
        rewardedVideoAdUnitIds.addAll(mediationConfig.getRvBackfillAdUnit())
        rewardedVideoAdUnitIds.removeAll { it.trim().isEmpty() }
        appOpenAdUnitIds.addAll(mediationConfig.getAppOpenAdUnit())
        appOpenAdUnitIds.removeAll { it.trim().isEmpty() }
    }

    /**
     * While the feature is off, every ID passes. While it is on, the ID must exactly equal an
     * entry in one of the lists, and each miss records a debug "skip" event. If
     * getSessionAdUnitIds has not run yet, the lists are empty and every ID is rejected.
     */
    fun checkAndVerifyAdUnit(adUnitId: String): Boolean {
        // Do not run this feature if feature is not actively enabled
        if (!isFeatureEnabled) {
            return true
        }
        val result = bannerAdUnitIds.contains(adUnitId) ||
                interstitialAdUnitIds.contains(adUnitId) ||
                rewardedVideoAdUnitIds.contains(adUnitId) ||
                appOpenAdUnitIds.contains(adUnitId)
        if (!result) {
            AdmonMediation.getInstance().mediation.trackDebug("SelectiveInit", "skip", adUnitId, "", "", "")
        }
        return result
    }

    fun getSessionAdUnitIds(): List<String> {
        // Clearing first stops repeated calls from stacking IDs from an earlier rebuild.
        bannerAdUnitIds.clear()
        interstitialAdUnitIds.clear()
        rewardedVideoAdUnitIds.clear()
        appOpenAdUnitIds.clear()

        val isMultiMediationEnabled = AdmonMediation.getInstance().mediation.getIsMultiMediationEnabled()
        if (isMultiMediationEnabled) {
            loadSessionAdUnitsMultiMediation()
        } else {
            loadSessionAdUnitsSingleMediation()
        }
        // The order is banner, interstitial, rewarded, then app open, and duplicates are kept.
        val sessionAdUnitIds: MutableList<String> = ArrayList()
        sessionAdUnitIds.addAll(bannerAdUnitIds)
        sessionAdUnitIds.addAll(interstitialAdUnitIds)
        sessionAdUnitIds.addAll(rewardedVideoAdUnitIds)
        sessionAdUnitIds.addAll(appOpenAdUnitIds)
        Logger.d("Mediation: Max: Feature:", "SelectiveInit: sessionAdUnitIds: $sessionAdUnitIds")
        return sessionAdUnitIds
    }


    override fun loadRuntime(): Boolean {
        return true
    }

    // INFO: Override
    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "SelectiveInit: initialize")
        updateEligibility()
    }

    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "SelectiveInit: updateEligibility")
        // Feature eligibility logic:
        val experimentVariant =
            BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_selective_init")
        // A variant of 0 leaves the flag unchanged, and any other value enables it; nothing here
        // resets it to false.
        if (experimentVariant == 0) {
            return
        }

        // Making the feature eligible
        FeatureHealth.checkEligibility("SelectiveInit", true, "", "")
        isFeatureEnabled = true
        Logger.d("Mediation: Max: Feature:", "SelectiveInit: feature enabled")
    }

    /**
     * This is gated by the config switch, not by isFeatureEnabled. Each list is joined with "@",
     * so ["a","b"] becomes "a@b" and an empty list becomes an empty string.
     */
    fun sendTracking() {
        val admonConfig = AdmonMediation.getInstance().admonConfig
        if (!admonConfig.featureSelectiveInitEnabled()) return

        val initMode = if (isFeatureEnabled) "selective_init" else "normal_init"
        val bannerIds = bannerAdUnitIds.joinToString("@")
        val interstitialIds = interstitialAdUnitIds.joinToString("@")
        val rewardedVideoIds = rewardedVideoAdUnitIds.joinToString("@")
        val appOpenIds = appOpenAdUnitIds.joinToString("@")
        AdmonMediation.getInstance().mediation.trackAd(
            "selective_init",
            initMode, bannerIds, interstitialIds, rewardedVideoIds, appOpenIds
        )
    }
}
