/*
 * Declares the callbacks that report a banner view's load, display, click and hide events back to
 * its caller.
 */
package `in`.mellavo.admon.feature.customAdapter.interfaces

interface EcaBannerAdListener {
    fun onAdViewAdLoaded(view: Any?, extraInfo: Map<String, String>?)
    fun onAdViewAdLoadFailed(errorCode: Int)

    fun onAdViewAdDisplayed()
    fun onAdViewAdDisplayFailed(errorCode: Int)

    fun onAdViewAdClicked()
    fun onAdViewAdHidden()
}
