/*
 * Manages one audio icon ad unit from creation to release. initLogoAds picks the staging or
 * production placement id from the cached test-mode flag, builds the AdUnit on the current
 * activity and positions it for the given game and UI variant. updateLogoAds and forceCloseAd use
 * the unit with `!!`, so they need a successful initLogoAds first. destroyAd clears both the unit
 * and the flag, which lets a later initLogoAds build a fresh unit.
 */
package `in`.mellavo.admon.audio.oblatec

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit

class OblatecLogo {

    private var isInitialized = false
    private var adUnit: AdUnit? = null
    private val oblatecGamePosition: OblatecGamePosition = OblatecGamePosition()


    /**
     * Returns false when there is no unit or when removing or releasing it throws; in the throwing
     * case the reference and flag stay as they were.
     */
    fun destroyAd(): Boolean {
        if (adUnit == null) return false
        Logger.d("Audio:", "Oblatec: destroyAd (logo)")
        try {
            adUnit!!.removeAd()
            adUnit!!.release()
            adUnit = null
            isInitialized = false
            return true
        } catch (err: Exception) {
            Logger.e("Audio:", "Oblatec: exception while destroying ad", err)
            return false
        }
    }

    fun forceCloseAd() {
        Logger.d("Audio:", "Oblatec: forceCloseAd (logo)")
        adUnit!!.removeAd()
    }

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    fun initLogoAds(adListener: AdListener?, gameId: Int, uiVariant: Int) {
        // Repeated calls do nothing until destroyAd resets the flag, so the listener and position
        // passed later are ignored.
        if (isInitialized) {
            return
        }
        val placementId: String = if (AdmonMediation.instance.applicationData.cachedTestMode) {
            GameSpecificUtil.oblatecPlacementIdStaging()
        } else {
            GameSpecificUtil.oblatecPlacementIdProd()
        }
        // The flag is not yet set here, so a rejected placement id lets a later call try again.
        if (!MediationUtil.isValidString(placementId)) return
        isInitialized = true

        adUnit = AdUnit(
            AdmonMediationSettings.instance.activity!!, AdUnit.PlacementType.AudioIconAd, adListener, placementId)
        oblatecGamePosition.setLogoPosition(adUnit!!, gameId, uiVariant)
    }

    fun updateLogoAds(gameId: Int, uiVariant: Int) {
        oblatecGamePosition.setLogoPosition(adUnit!!, gameId, uiVariant)
    }

    fun isAdAvailable(): Boolean {
        return adUnit?.isAdAvailable ?: false
    }

    /**
     * Posts to the UI thread; does nothing when there is no activity or no unit.
     */
    fun showAd() {
        AdmonMediationSettings.instance.activity?.runOnUiThread { adUnit?.showAd() }
    }

}
