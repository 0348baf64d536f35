package `in`.mellavo.admon.model

import `in`.mellavo.admon.model.adUnitModel.AdUnit

/**
 * Interstitial, rewarded video and mid-puzzle each have an availability check, a show call and a
 * list of placement names.
 */
interface MediationInterface {

    /**
     * Feature setup suspends while mediationInitialize does not, so the two are started
     * separately.
     */
    suspend fun featureInitialize()

    fun getFeatureControllerInstance(): FeatureControllerInterface

    /*
      called whenever app is put to background/foreground
    */
    fun onAppPause()

    /**
     * onActualResume lets implementations tell a real foreground return from other resume calls.
     */
    fun onAppResume(onActualResume: Boolean)

    /*
      initializes mediation according to consent status provided
    */
    fun mediationInitialize(hasConsent: Boolean)

    fun showBanner(): Boolean

    fun hideBanner(): Boolean

    fun isAnyFullScreenAdPlaying(): Boolean

    /*
      Used for grant user consent for personalized ads
    */
    fun grantConsent()

    /*
      Used for revoke user consent for personalized ads
    */
    fun revokeConsent()

    fun updateUserIdentifier(userId: String)

    /*
    Used for showing the mediation debugger
    */
    fun showMediationDebugger()

    fun isInterstitialPlacementAvailable(): Boolean

    fun showInterstitialPlacement(): Boolean

    fun getInterstitialPlacementNames(): List<String>

    fun isRewardedVideoPlacementAvailable(): Boolean

    fun showRewardedVideoPlacement(): Boolean

    fun getRewardedVideoPlacementNames(): List<String>

    fun showMidPuzzlePlacement(): Boolean

    fun isMidPuzzlePlacementAvailable(): Boolean

    fun getMidPuzzlePlacementNames(): List<String>

    /**
     * This is nullable, so callers must handle an ID that matches no unit.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?

    fun getRewardedVideoAdTypeNames(): List<String>

    fun getInterstitialAdTypeNames(): List<String>
}
