/*
 * Parses a colon-separated runtime string into four settings, and toString formats them back the
 * same way for health reporting.
 */
package `in`.mellavo.admon.feature.interstitial.adSurfacingInterstitial

import `in`.mellavo.admon.util.Logger

class AdSurfacingInterstitialRuntime {
	var interstitialStartPuzzle: Int = 0
	var interstitialPuzzleBucket: String = ""
	var interstitialFrequency: String = ""
	var interstitialCooldown: String = ""

	fun loadRuntime(runtimeData: String): Boolean {
		Logger.d("Feature:", "AdSurfacing: Interstitial: loadRuntime: runtimeData - $runtimeData")
		try {
			// For example, "5:a:b:c" gives start puzzle 5 and the strings a, b and c. Fields after
			// the fourth are ignored, and fewer than four returns false.
			val parts = runtimeData.split(":")
			if (parts.size < 4) return false

			// A first field that is not an integer throws before any field is assigned, so values
			// from earlier loads stay and false is returned.
			interstitialStartPuzzle = parts[0].toInt()
			interstitialPuzzleBucket = parts[1]
			interstitialFrequency = parts[2]
			interstitialCooldown = parts[3]

			Logger.d("Feature:", "AdSurfacing: Interstitial: interstitialStartPuzzle $interstitialStartPuzzle")
			Logger.d("Feature:", "AdSurfacing: Interstitial: interstitialPuzzleBucket $interstitialPuzzleBucket")
			Logger.d("Feature:", "AdSurfacing: Interstitial: interstitialFrequency $interstitialFrequency")
			Logger.d("Feature:", "AdSurfacing: Interstitial: interstitialCooldown $interstitialCooldown")

		} catch (e: Exception) {
			Logger.e("Feature:", "AdSurfacing: Interstitial: error while reading runtime values ", e)
			return false
		}
		return true
	}

	override fun toString(): String {
		return "$interstitialStartPuzzle:$interstitialPuzzleBucket:$interstitialFrequency:$interstitialCooldown"
	}
}
