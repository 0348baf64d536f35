/*
 * Connects the Prebid ad source to the mediation layer. Banner load, show and hide requests all go
 * to one lazily created PrebidBannerController. Load, failure, revenue and click callbacks are
 * logged and forwarded to the decision maker under the Prebid source constant. Incoming CPM values
 * are divided by 1000 before they are forwarded. SDK state is read from the global prebid manager,
 * which may be null.
 */
package `in`.mellavo.admon.adSources.prebid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.banner.PrebidBannerController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.constants.MediationConstants

class PrebidAds(private val decisionMaker: MultiMediationDecisionMaker) {

    private var prebidBannerController: PrebidBannerController? = null

    /**
     * Creates the controller on the first call and returns the same instance afterwards; it
     * receives this object and the injected decision maker.
     */
    fun getPrebidBannerController(): PrebidBannerController {
        if (prebidBannerController == null) {
            prebidBannerController = PrebidBannerController(this, decisionMaker)
        }
        return prebidBannerController as PrebidBannerController
    }

    // MARK: - SDK Lifecycle

    fun getSdkInitStatus(): Boolean {
        // Returns false when the prebid manager is null, as well as when the SDK is not yet
        // initialised.
        return AdmonMediation.instance.featureController.prebidManager?.isSdkInitialized == true
    }

    /**
     * Starts Prebid SDK initialisation when eligible; returns true only if the SDK is already initialised.
     */
    fun initialize(): Boolean {
        val prebidManager = AdmonMediation.instance.featureController.prebidManager
        if (prebidManager?.isPrebidEligible == true) {
            if (prebidManager.isSdkInitialized) {
                return true
            }
            // This only starts initialisation, and the method still returns false afterwards, so a
            // false result covers both the ineligible case and the still-initialising case.
            prebidManager.initialisePrebidSdk()
        }
        return false
    }

    // MARK: - Ad loading

    suspend fun requestAdUnit(adUnit: AdUnit): Boolean {
        // Only banner ad units are supported; any other type returns false without creating the
        // controller.
        return if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            getPrebidBannerController().loadBannerAd(adUnit)
        } else {
            false
        }
    }

    // MARK: - Ad showing

    fun showAd(adUnit: AdUnit): Boolean {
        // Uses the same banner-only rule as loading.
        return if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            getPrebidBannerController().showAd(adUnit)
        } else {
            false
        }
    }

    fun hideBanner(adUnitName: String): Boolean {
        return getPrebidBannerController().hideBannerAd(adUnitName)
    }

    fun onSdkInitialized() {
        // Reports through the global mediation's decision maker, not the constructor-injected one;
        // nothing happens if that is null.
        AdmonMediation.instance.mediation.multiMediationDecisionMaker?.onMediationSdkInitialized(MediationConstants.AD_MEDIATION_SOURCE_PREBID)
    }

    fun onAdLoaded(adUnitName: String, cpm: Double, bidData: PrebidData?) {
        Logger.d("Feature:", "prebidAds: onAdLoaded: $adUnitName cpm=$cpm")
        // Missing bid data becomes empty strings, and the creative id fills two arguments.
        decisionMaker.updateAdInfo(
            adUnitName,
            bidData?.winningBidder ?: "",
            "",
            bidData?.creativeId ?: "",
            bidData?.creativeId ?: "",
            null
        )
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        if (adUnit != null && bidData != null) {
            adUnit.setPrebidData(bidData)
            adUnit.setPrebidInfo(
                bidData.winningBidder + "@" + bidData.adDomain + "@" + bidData.creativeId +
                    "@" + bidData.cat + "@" + bidData.dimensions + "@" +
                    bidData.nurlPresent + "@" + bidData.burlPresent + "@" + bidData.lurlPresent
            )
        }
        // Converts the per-thousand CPM into a per-impression value, so 2.5 becomes 0.0025.
        decisionMaker.onAdLoaded(MediationConstants.AD_MEDIATION_SOURCE_PREBID, adUnitName, cpm / 1000.0)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger.d("Feature:", "prebidAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(MediationConstants.AD_MEDIATION_SOURCE_PREBID, adUnitName, errorString)
    }

    fun onRevenuePaid(adUnitName: String, cpmStr: String) {
        // Text that cannot be parsed counts as zero revenue; "1.2" yields 0.0012.
        val revenue = (cpmStr.toDoubleOrNull() ?: 0.0) / 1000.0
        val revenueString = MediationUtil.toNonScientificString(revenue)
        Logger.d("Feature:", "prebidAds: onRevenuePaid: $adUnitName revenue=$revenue")
        // Revenue is passed both as a number and as its formatted string, labelled as a banner
        // from prebid.
        decisionMaker.onRevenuePaid(
            6, adUnitName, revenue, true,
            revenueString, "", "BANNER", "prebid"
        )
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("Feature:", "prebidAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(MediationConstants.AD_MEDIATION_SOURCE_PREBID, adUnitName)
    }

    fun onAppPause() {
        getPrebidBannerController().onAppPause()
    }

    fun onAppResume() {
        getPrebidBannerController().onAppResume()
    }
}
