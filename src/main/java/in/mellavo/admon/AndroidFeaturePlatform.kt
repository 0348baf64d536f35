/*
 * Adapts the FeaturePlatform interface to Android by forwarding most calls to a feature object or
 * to BrightSdk, and keeps no state itself. Force-close calls go to AndroidForceClose and
 * AndroidForceCloseV2, and token work goes to AndroidUIDIntegration. The ad counter and the black
 * loading screen are handled by AndroidBackToBackAds.
 */
package `in`.mellavo.admon

import com.brightsdk.BrightSdk
import com.uid2.InitializationException
import `in`.mellavo.admon.feature.AndroidBackToBackAds
import `in`.mellavo.admon.feature.AndroidForceClose
import `in`.mellavo.admon.feature.AndroidForceCloseV2
import `in`.mellavo.admon.feature.AndroidUIDIntegration
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import org.json.JSONException

class AndroidFeaturePlatform: FeaturePlatform {

    override fun forceCloseAd() {
        AndroidForceClose.forceCloseAd()
    }

    @Throws(InitializationException::class)
    override fun initializeUID() {
        AndroidUIDIntegration.initialize()
    }

    override fun getUIDToken(): String? {
        // The token is nullable and returned as it is, so callers must handle a missing token.
        return AndroidUIDIntegration.token
    }

    override fun updateUIDAdvertisingToken() {
        AndroidUIDIntegration.updateAdvertisingToken()
    }

    override fun setUIDTokenPrebid() {
        AndroidUIDIntegration.setTokenPrebid()
    }

    override fun setUIDTokenFyber() {
    }

    /**
     * Declared for Java callers in the same way, here for JSONException.
     */
    @Throws(JSONException::class)
    override fun setUIDTokenInMobi() {
        AndroidUIDIntegration.setTokenInMobi()
    }

    override fun setUIDTokenAppLovin() {
        AndroidUIDIntegration.setTokenAppLovin()
    }

    override fun setUIDTokenPubMatic() {
    }

    override fun setUIDTokenRenlaRix() {
        AndroidUIDIntegration.setTokenRenlaRix()
    }

    override fun hideAdCounterForBackToBack() {
        AndroidBackToBackAds.hideAdCounterForBackToBack()
    }

    override fun showAdCounterForBackToBack(adCounter: Int) {
        AndroidBackToBackAds.showAdCounterForBackToBack(adCounter)
    }

    override fun showAdLoadingBlackScreen() {
        AndroidBackToBackAds.showAdLoadingBlackScreen()
    }

    override fun hideAdLoadingBlackScreen() {
        AndroidBackToBackAds.hideAdLoadingBlackScreen()
    }

    override fun closeCurrentAd() {
        AndroidForceCloseV2.closeCurrentAd()
    }

    override fun showForceCloseXButton(
        countDown: Int,
        adUnit: AdUnit,
        xButtonStartTime: Int
    ) {
        // Countdown, ad unit and start time are passed through unchanged and are interpreted by
        // AndroidForceCloseV2.
        AndroidForceCloseV2.showForceCloseXButton(countDown, adUnit, xButtonStartTime)
    }

    override fun onAdHiddenNative() {
        AndroidForceCloseV2.onAdHiddenNative()
    }

    override fun getDidForceCloseAdNative(): Int {
        return AndroidForceCloseV2.getDidForceCloseAdNative()
    }

    /**
     * Starts the Bright SDK, which keeps the user's opt-in choice.
     */
    override fun initBrightSdk(): Boolean {
        // The Activity comes from AdmonMediationSettings, whose getter falls back to lastActivity
        // when no activity was set; the Boolean from BrightSdk.init is returned unchanged.
        return BrightSdk.init(AdmonMediationSettings.getInstance().activity)
    }

    /**
     * Read fresh from BrightSdk on every access; nothing is cached here.
     */
    override val userOptInStatusForBrightSdk: Boolean
        get() = BrightSdk.isOptedIn()

    override fun optInForBrightSdk() {
        BrightSdk.optIn()
    }

    override fun optOutForBrightSdk() {
        BrightSdk.optOut()
    }

    override fun notifyBrightSdkForConsentPopup() {
        BrightSdk.consentPopupShown()
    }

    override fun setConsentStatus(consent: Boolean) {
    }
}
