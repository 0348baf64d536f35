package `in`.mellavo.admon.networks

/**
 * Contract each ad network adapter implements. A true result from a load method only means the
 * request was queued. The outcome comes later through the NetworkCallbackInterface passed to
 * initialize or to the load call. The per-type methods take the same Int adType codes.
 */
interface NetworkInterface {

    // returns the dynamic request id
    fun getRequestId(): Int;

    //return true/false on initialize
    fun initialize(
        networkCallbacks: NetworkCallbackInterface
    ): Boolean;


    // return true if ad request is successfully queued, false otherwise
    fun loadBannerAd(
        networkPlacementId:  String
    ): Boolean;

    // return true if ad request is successfully queued, false otherwise
    fun loadInterstitialAd(
        networkPlacementId:  String,
        requestFloor:        Double,
        requestId:           Int,
        networkCallbacks:    NetworkCallbackInterface,
        floorType:           String,
    ): Boolean;

    // return true if ad request is successfully queued, false otherwise
    fun loadRewardedAd(
        networkPlacementId:  String,
        requestFloor:        Double,
        requestId:           Int,
        networkCallbacks:    NetworkCallbackInterface,
        floorType:           String
    ): Boolean;


    // return true if ad is shown, false otherwise
    fun showBannerAd(
        networkPlacementId:  String
    ): Boolean;

    // return true if ad is shown, false otherwise
    fun showInterstitialAd(
        networkPlacementId:  String
    ): Boolean;

    // return true if ad is shown, false otherwise
    fun showRewardedAd(
        networkPlacementId:  String
    ): Boolean;

    // returns true if ad is loaded else false
    fun isAdLoaded(adType: Int): Boolean;

    // returns true if ad is active else false
    fun isAdActive(adType: Int): Boolean;

    // destroys/disposes current loaded/active ad
    fun destroy(adType: Int);

    // returns the revenue of the ad of the given type
    fun getRevenue(adType: Int): Double;

    // sends the loss notification for the given ad type
    fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double);
}
