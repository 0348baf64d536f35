/*
 * Starts the banner features at startup. Each feature is gated by its own config switch, except
 * the request tracking fraction, which always initializes. Session data and runtime updates are
 * forwarded to the ad-surfacing banner.
 */
package `in`.mellavo.admon.feature.banner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.banner.adSurfacingBanner.AdSurfacingBanner
import `in`.mellavo.admon.feature.banner.bannerPosition.BannerPosition
import `in`.mellavo.admon.feature.banner.bannerRequestTrackingFraction.BannerRequestTrackingFraction
import `in`.mellavo.admon.feature.banner.flutterBannerFlowV2.FlutterBannerFlowV2

import kotlinx.serialization.json.JsonObject

class BannerFeatureController {
    private val adSurfacingBanner = AdSurfacingBanner()

    val bannerRequestTrackingFraction = BannerRequestTrackingFraction()
    val flutterBannerFlowV2 = FlutterBannerFlowV2()
    val bannerPosition = BannerPosition()

    fun getSessionData(data: JsonObject): JsonObject {
        return adSurfacingBanner.getSessionData(data)
    }

    /**
     * BannerPosition.initialize rechecks the same positioning switch, so the outer check here only
     * decides whether the call is made.
     */
    suspend fun initialize() {
        if (AdmonMediation.getInstance().admonConfig.featureAdSurfacingBannerEnabled()) {
            adSurfacingBanner.initialize()
        }
        if (AdmonMediation.getInstance().admonConfig.featureFlutterBannerFlowV2Enabled()) {
            flutterBannerFlowV2.initialize()
        }
        bannerRequestTrackingFraction.initialize()
        if (AdmonMediation.getInstance().admonConfig.featureBannerPositioningEnabled()) {
            bannerPosition.initialize()
        }
    }

    /**
     * Only an ad-surfacing banner that is already enabled is reloaded. One that never enabled
     * stays off until initialize runs again.
     */
    suspend fun onRuntimeUpdated() {
        if (adSurfacingBanner.isFeatureEnabled) {
            adSurfacingBanner.initialize()
        }
    }
}
