/*
 * Sends interstitial feature work to two helpers. Session data goes to AdSurfacingInterstitial,
 * and its setup runs from initialize only when the config flag is on and P2E tuning is not active.
 * ITAvailableTracking is public so callers can send tracking directly.
 */
package `in`.mellavo.admon.feature.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.interstitial.adSurfacingInterstitial.AdSurfacingInterstitial
import `in`.mellavo.admon.feature.interstitial.itAvailableTracking.ITAvailableTracking
import kotlinx.serialization.json.JsonObject

class InterstitialFeatureController {
	private val adSurfacingInterstitial = AdSurfacingInterstitial()
	val itAvailableTracking = ITAvailableTracking()

	fun getSessionData(data: JsonObject): JsonObject {
		return adSurfacingInterstitial.getSessionData(data)
	}

	suspend fun initialize() {
		val isP2EActive = AdmonMediation.instance.featureController.getP2EAdTuning().isP2EActive()
		if (AdmonMediation.instance.admonConfig.featureAdSurfacingInterstitialEnabled() && !isP2EActive) {
			adSurfacingInterstitial.initialize()
		}
	}
}
