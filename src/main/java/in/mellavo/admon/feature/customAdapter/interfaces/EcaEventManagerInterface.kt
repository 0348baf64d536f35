/*
 * Declares the entry points for loading banner, interstitial and rewarded ads and showing
 * full-screen ones. Each call is keyed by a PS placement id and an ad unit id, and results come
 * back through the listener passed in. initialize reports success as a Boolean.
 */
package `in`.mellavo.admon.feature.customAdapter.interfaces

interface EcaEventManagerInterface {
    fun loadAdView(bannerEventListener: EcaBannerAdListener?, psPlacementId: String?, adUnitId: String?)
    fun loadInterstitialAd(interstitialEventListener: EcaInterstitialAdListener?, psPlacementId: String?, adUnitId: String?)
    fun loadRewardedAd(rewardedEventListener: EcaRewardedAdListener?, psPlacementId: String?, adUnitId: String?)

    fun showInterstitialAd(interstitialEventListener: EcaInterstitialAdListener?, psPlacementId: String?, adUnitId: String?)
    fun showRewardedAd(rewardedEventListener: EcaRewardedAdListener?, psPlacementId: String?, adUnitId: String?)

    fun initialize(activity: Any?): Boolean

}
