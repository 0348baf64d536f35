package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.model.adUnitModel.AdUnit

/**
 * Every member has a default body, so an ad type overrides only what its network supports.
 * Unoverridden queries report nothing created, loaded or available.
 */
interface AdTypeInterface {
    fun getNumberOfAdUnitsInitialised(): Int = 0 //Return number of initialized adunits
    /**
     * The default builds a new empty map on each call, so changes made to the returned map are not
     * kept.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnit?> = HashMap()
    fun onAdLoadFailed(adUnit: AdUnit)  {}
    /**
     * Create an AdUnit of this ad type
     * @param name The unique name associated with this AdUnit (A placement name sometimes)
     * @param adUnitId The ad unit id of this AdUnit. Can be null
     *
     * @return Constructed AdUnit object. Can be null if we cant construct.
     */
    fun createAdUnit(name: String, adUnitId: String?): AdUnit? {
        // A null result means this type cannot build the unit, and callers must handle it.
        return null
    }
    /**
     * Check if the AdUnit is loaded and is ready to show
     * @param adUnitName The name associated with this adUnit
     * @return false by default. Should be overridden by network if check can be made
     */
    fun isAvailable(adUnitName: String): Boolean = false


    /**
     * Show the adUnit
     * @param adUnitName The unique name (sometime in case of app lovin) associated with this adUnit
     * @return if the adunit was available and show was triggered successfully
     */
    fun show(adUnitName: String): Boolean = false

    /**
     * Load an already created adUnit
     * @param adUnitName The unique name (sometime in case of app lovin) associated with this adUnit
     * @param reason the reason for loading
     *
     */
    fun loadAd(
        adUnitName: String,
        reason: String
    ) : Boolean = false

    /**
     * Called when an adUnit is loaded successfully.
     * @param  loadedAdUnit The loadedAdUnit AdUnit
     */
    fun onAdLoaded(loadedAdUnit: AdUnit) {}

    /**
     * Returns the names of the ad units that have to be initialized from the given list
     * @param  adUnitsToInit The ad unit names requested for init
     */
    fun getAdUnitNamesToInit(
        adUnitsToInit: List<String>
    ): List<String> {
        // The default selects no names, so nothing is initialized unless this is overridden.
        return ArrayList()
    }

    /**
     * Returns the AdUnit for the given ad unit id, if any.
     * Will be overridden if needed by network class
     */
    fun getAdUnitForAdUnitId(adUnitId : String): AdUnit? { return null }


    /**
     * Returns the AdUnit for the given name, if any.
     * Will be overridden if needed by network class
     */
    fun getAdUnitForName(adUnitName: String): AdUnit? { return null }



    /**
     * The default gives no delays, even when names are passed in.
     */
    fun getAdUnitInitDelays(adUnitsToInit: List<String>) : List<Int>{
        return listOf()
    }

    /**
     * Called after the ad units are initialized
     */
    suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {}

    /**
     * Used to get ad unit names that need to be checked for timeout destroy
     */
    open fun getAdUnitNamesToTimeoutDestroy(): List<String> {
        return listOf()
    }

    fun getInitializedPlacementNames(): List<String>  {
        return listOf()
    }

    /**
     * Overriden by classes to return number of loaded AdUnits.
     *
     * @param shouldConsiderPostBidAdUnits should we count postbid adUnits also ?
     */

    fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits : Boolean): Int {
        // The default is 0 whether or not postbid units are counted.
        return 0
    }
    /*
     * Creating and loading of an AdUnit of this AdType from scratch
     * @param trackingData additional prop. Can be empty
     */

    suspend fun initializeAdUnit( adUnitName : String,
                          trackingData: String,
                          sendInitTracking: Boolean,
                          timeToInitialize: Int = 30) {}

    /**
     * Send init tracking call
     */
    fun sendInitTracking(
        trackF: String,
        trackG: String,
        trackS: String
    ) {
    }

    fun sendDestroyTracking( status : String,
                             reason : String,
                             trackG : String,
                             adUnit : AdUnit,
                             gamePlacement : Int) {
    }

    /**
     * This is a suspend function, so it can only be called from a coroutine. The default destroys
     * nothing.
     */
    suspend fun destroyAd(adUnit: AdUnit, reason : String) {}
    /**

     * Logic that needs to be done when Ad is displayed( Any additional tracking , Posting or updating stats)
     * @param  adUnitName adUnitName
     */

    fun onAdDisplayedLogic(adUnitName: String)  {}
    fun onAdDisplayedProperties(adUnit: AdUnit) {}

    fun onAdClickedLogic(adUnitName : String) {}
    fun onAdClickedProperties(adUnit: AdUnit) {}


    fun onAdDisplayFailedLogic(adUnitName : String, error: String) {}
    fun onAdDisplayFailedProperties(adUnit: AdUnit) {}

    fun onUserRewardedLogic(adUnitName : String) {}
    /**
     * This takes the unit name, unlike the other Properties hooks, which take the AdUnit.
     */
    fun onUserRewardedProperties(adUnitName : String) {}

    fun onAdHiddenLogic(adUnitName: String) {}
    fun onAdHiddenProperties(adUnit: AdUnit) {}


    /**
     * Sets the AdTypeController (either normal and Cache)  for this AdType
     */
    fun setCachingController(adTypeController: AdTypeController) {}

    /**
     * Used as debug to get cpm data for all its adunits.
     * Not all networks will store cpm data for events
     */
    fun getCPMDataForAllAdUnits(): String {
        // An empty string means no CPM data is stored.
        return ""
    }

    /**
     * The default does nothing, so without overrides the name-to-AdUnit map always stays empty.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnit?) {}
}
