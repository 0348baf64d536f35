/*
 * Runs the banner position experiment. loadRuntime picks the user's variant, reads the runtime
 * string for variant 1 or any other non-zero variant, and parses it into BannerPositionRuntime,
 * whose bottom padding is exposed through flexiBottomPadding. Only when that succeeds does
 * updateEligibility enable the feature and decide whether this user sends tracking. That decision
 * is stored in applicationData along with the fraction it was rolled against. Control users
 * (variant 0) never reach that step; they get a separate control-tracking flag instead, which
 * callers clear through resetControlTracking.
 */
package `in`.mellavo.admon.feature.banner.bannerPosition

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class BannerPosition : FeatureInterface {
    private val bannerPositionRuntime = BannerPositionRuntime()
    var isFeatureEnabled = false
        private set
    var userVariant: Int = 0
        private set
    /**
     * Stays false for control users, because computeTrackingEligibility is reached only through
     * updateEligibility.
     */
    private var shouldSendTracking: Boolean = false

    /**
     * Starts true and is set true again for control users in loadRuntime. resetControlTracking is
     * the only place that clears it.
     */
    private var shouldSendControlTracking: Boolean = true
    private var trackingEligibilityChecked: Boolean = false

    /**
     * The checked flag makes this a one-time roll per instance, so later updateEligibility calls
     * keep the first result.
     */
    private fun computeTrackingEligibility() {
        if (trackingEligibilityChecked) {
            return
        }
        trackingEligibilityChecked = true

        val currentFraction = AdmonMediation.getInstance().applicationData.bannerPositionTrackingFraction
        // Reusing the stored flag keeps a user's tracking decision the same across sessions while
        // the fraction is unchanged.
        if (currentFraction == bannerPositionRuntime.trackingFraction) {
            // Same fraction as stored, reuse the stored eligibility
            shouldSendTracking = AdmonMediation.getInstance().applicationData.bannerPositionTrackingFlag == 1
            BaseViewHelper.logStringWithBoolean("BannerPosition: using stored tracking eligibility: ", shouldSendTracking, Logger, "Feature:")
        } else {
            // Fraction changed, roll eligibility again and store it
            val random = (0..100).random().toDouble() / 100.0
            shouldSendTracking = bannerPositionRuntime.trackingFraction > 0.0 &&
                    random <= bannerPositionRuntime.trackingFraction.toDouble()
            AdmonMediation.getInstance().applicationData.bannerPositionTrackingFraction =
                bannerPositionRuntime.trackingFraction.toDouble()
            AdmonMediation.getInstance().applicationData.bannerPositionTrackingFlag =
                if (shouldSendTracking) 1 else 0
            BaseViewHelper.logStringWithBoolean("BannerPosition: computed tracking eligibility: ", shouldSendTracking, Logger, "Feature:")
        }
    }

    val flexiBottomPadding: Double
        get() = bannerPositionRuntime.flexiBottomPadding

    override suspend fun initialize() {
        Logger.d("Feature:", "BannerPosition: initialize")
        if (!AdmonMediation.getInstance().admonConfig.featureBannerPositioningEnabled()) {
            Logger.d("Feature:", "BannerPosition: feature not enabled by game")
            return
        }
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
    }

    fun isControlVariant(): Boolean = userVariant == 0

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "BannerPosition: updateEligibility")
        computeTrackingEligibility()

        val eligible = true
        FeatureHealth.checkEligibility(
            "BannerPosition",
            eligible,
            userVariant.toString(),
            shouldSendTracking.toString()
        )

        if (eligible) {
            isFeatureEnabled = true
            BaseViewHelper.logStringWithInt("BannerPosition: feature enabled for variant ", userVariant, Logger, "Feature:")
        }
    }

    override fun loadRuntime(): Boolean {
        // A variant of 0 returns false before any runtime is read, so the feature stays disabled
        // and the runtime keeps its defaults.
        userVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_banner_position")

        if (userVariant == 0) {
            Logger.d("Feature:", "BannerPosition: user in control variant, tracking enabled once per session")
            shouldSendControlTracking = true
            return false
        }

        val runtimeData = PrebidUtils.getRuntimeConfig(
            AdmonMediation.Companion,
            if (userVariant == 1) "admon_banner_position_var1_ios" else "admon_banner_position_var2_ios"
        )

        if (!MediationUtil.isValidString(runtimeData)) {
            Logger.d("Feature:", "BannerPosition: invalid runtime data")
            return false
        }

        // Variant 1 parses only the tracking fraction; every other non-zero variant expects
        // "fraction:padding".
        val runtimeLoaded = if (userVariant == 1) {
            bannerPositionRuntime.loadRuntimeVar1(runtimeData)
        } else {
            bannerPositionRuntime.loadRuntimeVar2(runtimeData)
        }

        FeatureHealth.checkRuntime(
            "BannerPosition",
            runtimeLoaded,
            runtimeData,
            bannerPositionRuntime.toString()
        )

        return runtimeLoaded
    }

    fun resetControlTracking() {
        shouldSendControlTracking = false
        Logger.d("Feature:", "BannerPosition: control tracking sent, flag reset")
    }

    fun shouldSendControlTracking(): Boolean = shouldSendControlTracking

    fun shouldSendTracking(): Boolean = shouldSendTracking
}
