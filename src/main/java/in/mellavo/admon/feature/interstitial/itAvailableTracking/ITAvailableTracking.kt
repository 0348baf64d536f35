/*
 * Sends a puzzle_clear tracking event for an interstitial ad unit. It packs interstitial
 * availability, cooldown status and online state into one @-joined string, and scaled revenue,
 * request age and puzzle clear time into another.
 */
package `in`.mellavo.admon.feature.interstitial.itAvailableTracking

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.MediationUtil

class ITAvailableTracking {
	suspend fun sendTracking(adUnit: AdUnit, coolDownStatus: Boolean) {
		val withdrawINCash = AdmonMediation.instance.applicationData.puzzleType
		val runtimeData = (if (AdmonMediation.instance.mediation.isInterstitialAvailable(false)) "available" else "not_available") +
				"@" + coolDownStatus +
				"@" + DeviceUtil.isOnline()
		// Revenue is multiplied by 1000 before it is formatted with "%.2f".
		val retryData = "${MediationUtil.formatStringDouble(
			adUnit.revenue * 1000,
			"%.2f"
		)}@${adUnit.adTimeSinceRequest}@${AdmonMediation.instance.applicationData.puzzleClearTime}"

		AdmonMediation.instance.mediation.trackAd(
			"interstitial",
			"puzzle_clear",
			withdrawINCash,
			runtimeData,
			retryData,
			adUnit.adUnitId
		)
	}
}
