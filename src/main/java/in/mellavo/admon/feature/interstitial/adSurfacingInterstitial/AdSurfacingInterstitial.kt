/*
 * Loads an interstitial surfacing config chosen by an experiment variant and, once loaded, adds
 * its values to session data. initialize must run first: it calls loadRuntime and, only if that
 * succeeds, updateEligibility, which sets isFeatureEnabled. Until then getSessionData returns its
 * input unchanged.
 */
package `in`.mellavo.admon.feature.interstitial.adSurfacingInterstitial

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class AdSurfacingInterstitial : FeatureInterface {
	private val adSurfacingInterstitialRuntime: AdSurfacingInterstitialRuntime = AdSurfacingInterstitialRuntime()
	var isFeatureEnabled: Boolean = false
		private set

	fun getSessionData(data: JsonObject): JsonObject {
		// The parameter is shadowed so the merged object can replace it; if any exception is
		// thrown, the original input is returned.
		var data = data
		if (this.isFeatureEnabled) {
			try {
				val interstitialSessionData = mutableMapOf(
					"itsp" to JsonPrimitive(adSurfacingInterstitialRuntime.interstitialStartPuzzle),
					"itpb" to JsonPrimitive(adSurfacingInterstitialRuntime.interstitialPuzzleBucket),
					"itf" to JsonPrimitive(adSurfacingInterstitialRuntime.interstitialFrequency),
					"itcd" to JsonPrimitive(adSurfacingInterstitialRuntime.interstitialCooldown)
				)

				val json = JsonObject(interstitialSessionData)

				// A new object is built with "asi" added, and any existing "asi" entry is
				// replaced.
				val mutableData = data.toMutableMap()
				mutableData["asi"] = json
				data = JsonObject(mutableData)
			} catch (e: Exception) {
				Logger.e(
					"Feature:",
					"AdSurfacing: Interstitial: error in sending session data",
					e
				)
			}
		}
		return data
	}

	override suspend fun initialize() {
		// Initializing Interstitial Feature
		Logger.d("Feature:", "AdSurfacing: Interstitial: initialize")
		if (!loadRuntime()) return
		updateEligibility()
	}

	override fun loadRuntime(): Boolean {
		val runtimeVar1 = PrebidUtils.getRuntimeConfig(AdmonMediation, "interstitial_surfacing_var1")
		val runtimeVar2 = PrebidUtils.getRuntimeConfig(AdmonMediation, "interstitial_surfacing_var2")

		// Both runtime strings must be valid, whatever the variant, or the method returns false
		// before any runtime is loaded or health check is run.
		if (!MediationUtil.isValidString(runtimeVar1) || !MediationUtil.isValidString(runtimeVar2)) {
			return false
		}

		val variant = BaseViewHelper.getExperimentVariant2(AdmonMediation, "admon_inter_surfacing")
		// Variant 1 or 2 picks its string. Any other variant passes an empty string, which split
		// turns into a single part, so the runtime load fails and the feature is not enabled.
		val runtimeData = when (variant) {
			1 -> runtimeVar1
			2 -> runtimeVar2
			else -> "" // Any other variant gets no runtime data
		}

		val result = adSurfacingInterstitialRuntime.loadRuntime(runtimeData)
		FeatureHealth.checkRuntime("AdSurfacing_IT", result, runtimeData, adSurfacingInterstitialRuntime.toString())
		return result
	}

	override suspend fun updateEligibility() {
		Logger.d("Feature:", "AdSurfacing: Interstitial: updateEligibility")
		FeatureHealth.checkEligibility("AdSurfacing_IT", true, "", "")
		isFeatureEnabled = true
		Logger.d("Feature:", "AdSurfacing: Interstitial: feature enabled")
	}

}
