package `in`.mellavo.admon.model

import `in`.mellavo.admon.model.adUnitModel.AdUnit

/**
 * used to get details for interstitial and video placement model
 */

interface FullScreenAdModelInterface {
    /**
     * This suspends, so it must be called from a coroutine.
     */
    suspend fun initializeAdUnits()

    fun isAvailable(placementName: String): Boolean

    /*
     Returns true if loaded successfully
    */
    fun load(placementName: String): Boolean

    /**
     * reason defaults to an empty string, so callers may leave it out.
     */
    fun reload(placementName: String, gamePlacement: Int, reason: String = "")

    /*
    get cpm revenue data as string
    */
    fun getCPMDataForAllAdUnits(): String

    /*
    Returns true if shown successfully
    */
    fun show(placementName: String): Boolean

    /*
    Returns true if hidden successfully
    */
    fun hide(): Boolean

    /*
    returns loaded ad units count
    */
    fun getLoadedAdUnitCount(): Int

    /**
     * The maximum applicable count and the initialised count are reported separately and need not
     * match.
     */
    fun getMaxApplicableAdUnits(): Int
    fun getNumberOfAdUnitsInitialised(): Int

    // -----------------------------  listener callbacks starts  -------------------------------
    /*
    called when the user should be rewarded for watching to a rewarded ad
    */
    fun onUserRewardedLogic(adUnitName: String)

    /**
     * Every event has a Logic hook and a Properties hook. The reward pair has no default body, so
     * every implementation must define both.
     */
    fun onUserRewardedProperties(adUnitName: String)

    /*
    called when fullscreen ad starts to show on screen
    */
    fun onAdDisplayedLogic(adUnitName: String){

    }
    /**
     * This and the other event hooks default to doing nothing, so implementers override only the
     * events they handle.
     */
    fun onAdDisplayedProperties(adUnitName: String){

    }

    /*
    called when ad is clicked by user
    */
    fun onAdClickedLogic(adUnitName: String){

    }
    fun onAdClickedProperties(adUnitName: String){

    }

    /*
    called when an ad has been hidden from view by user
    */
    fun onAdHiddenLogic(adUnitName: String, waterfallName: String){
    }
    fun onAdHiddenProperties(adUnitName: String){

    }

    /*
    called when an ad failed to display
    */
    fun onAdDisplayFailedLogic(adUnitName: String, error: String){

    }
    fun onAdDisplayFailedProperties(adUnitName: String){

    }

    /*
    called when an error occurred while requesting/loading an ad
    */
    fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?){}

    /**
     * Unlike load failures, this callback gets no waterfall name.
     */
    fun onAdLoaded(adUnitName: String){}

    fun resetInterpretedAdType(){}

    fun setInterpretedAdType(placementName: String, interpretedAdType: Int){}

    /**
     * This defaults to null, so callers must handle null even for a known ID unless the model
     * overrides it.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return null
    }

    fun updateAdUnit(placementName: String, adUnitIds: List<String>)

    fun getNameForAdUnitId(adUnitId: String): String?{
        return null
    }
}
