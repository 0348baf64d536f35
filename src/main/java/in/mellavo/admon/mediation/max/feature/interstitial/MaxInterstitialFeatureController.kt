/*
 * Connects interstitial impressions to ITCachingV3: each impression updates its revenue cache and
 * may start a background eligibility check.
 */
package `in`.mellavo.admon.mediation.max.feature.interstitial

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.feature.interstitial.itCachingV3.ITCachingV3
import `in`.mellavo.admon.util.ExecutorUtil

class MaxInterstitialFeatureController {

    val itCachingV3 = ITCachingV3()

    suspend fun initialize() {
        // Because this compares with == false, a null anywhere in the chain skips initialization,
        // just as an enabled ad type does.
        if (AdmonMediation.instance.admonConfig.featureITCachingV3Enabled()
            && BaseViewHelper.getSingleMediationDecisionMaker2(AdmonMediation.Companion)
                ?.maxController?.interstitialController?.interstitialAdType?.isFeatureEnabled == false
        ) {
            itCachingV3.initialize()
        }

    }

    fun onInterstitialImpressionReceived(revenue: Double) {
        itCachingV3.updateRevenueCache(revenue)
        // Once dynamic bids are enabled, impressions stop starting the eligibility check.
        if (itCachingV3.isFeatureEnabled && !itCachingV3.isDynamicBidsEnabled) {
            // do not await
            ExecutorUtil.launchDefault({
                itCachingV3.updateDynamicBidsEligibility()
            })
        }
    }
}
