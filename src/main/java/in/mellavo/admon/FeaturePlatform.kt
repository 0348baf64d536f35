/*
 * Declares what an implementation must supply for ad-screen UI (force-close button, back-to-back
 * counter, loading black screen), BrightSdk opt-in and consent, UID2 token setup for each named
 * partner, and native force-close state.
 */
package `in`.mellavo.admon

import com.uid2.InitializationException
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import org.json.JSONException

@SuppressWarnings("LongParameterList")
interface FeaturePlatform {

    fun showForceCloseXButton(countDown: Int, adUnit: AdUnit, xButtonStartTime: Int)

    fun forceCloseAd()

    fun closeCurrentAd()

    fun hideAdCounterForBackToBack()

    fun showAdCounterForBackToBack(adCounter: Int)

    fun showAdLoadingBlackScreen()

    fun hideAdLoadingBlackScreen()

    // Brightdata integration
    fun optInForBrightSdk()

    fun optOutForBrightSdk()

    fun notifyBrightSdkForConsentPopup()

    val userOptInStatusForBrightSdk: Boolean

    fun initBrightSdk(): Boolean

    fun getUIDToken(): String?

    fun setUIDTokenFyber()

    fun setUIDTokenPubMatic()

    @Throws(JSONException::class)
    fun setUIDTokenInMobi()

    fun setConsentStatus(consent: Boolean)

    fun setUIDTokenAppLovin()

    fun setUIDTokenRenlaRix()

    fun setUIDTokenPrebid()

    fun updateUIDAdvertisingToken()

    /**
     * Java callers of initializeUID must catch or declare the UID2 InitializationException.
     */
    @Throws(InitializationException::class)
    fun initializeUID()

    fun onAdHiddenNative()

    fun getDidForceCloseAdNative(): Int

}
