/*
 * Declares the callbacks that report an interstitial's load and display results, clicks and
 * hiding, with optional extra info.
 */
package `in`.mellavo.admon.feature.customAdapter.interfaces

interface EcaInterstitialAdListener {
    fun onInterstitialAdLoaded(extraInfo: Map<String, String>?)
    fun onInterstitialAdLoadFailed(errorCode: Int)

    fun onInterstitialAdDisplayed(extraInfo: Map<String, String>?)
    fun onInterstitialAdDisplayFailed(errorCode: Int)

    fun onInterstitialAdClicked()
    fun onInterstitialAdHidden()
}
