/*
 * Relays banner events from the ECA interface to either a MAX MaxAdViewAdapterListener or AdMob
 * mediation callbacks. One of the two getBannerAdListener overloads chooses the target side. It
 * stores that side's callbacks, clears the other side's fields and returns this same instance, so
 * one object serves one mediation at a time. Every event method logs and then calls only the
 * non-null callbacks, so events aimed at a cleared side do nothing. The AdMob event callback is
 * supplied separately through setAdmobBannerAdCallback; until then, impressions, clicks and opens
 * or closes reach nothing on the AdMob side.
 */
package `in`.mellavo.admon.feature.customAdapter.adTypeListeners

import android.os.Bundle
import android.view.View

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback

import `in`.mellavo.admon.util.Logger

/**
 * Banner ad listener for both MAX and AdMob mediation.
 * Forwards events to MaxAdViewAdapterListener and MediationBannerAdCallback.
 */
class EcaBannerAdListener : `in`.mellavo.admon.feature.customAdapter.interfaces.EcaBannerAdListener {

    @Volatile
    private var maxAdViewListener: MaxAdViewAdapterListener? = null
    /**
     * Receives impression, click, open and close reports. It is set only by
     * setAdmobBannerAdCallback and is cleared by the MAX overload.
     */
    private var admobBannerAdCallback: MediationBannerAdCallback? = null
    /**
     * Within this class it is used only to report load failures. A successful load goes through
     * admobBannerCallback instead.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>? = null
    /**
     * Receives the loaded View on success. It is the only AdMob-side path for a successful load.
     */
    private var admobBannerCallback: ((View) -> Unit)? = null

    /**
     * Gets a banner ad listener for MAX mediation.
     */
    fun getBannerAdListener(listener: MaxAdViewAdapterListener?): EcaBannerAdListener {
        Logger.d("customAdapter: ", "ECA: Banner: getBannerAdListener for Max mediation")
        // Clearing all three AdMob fields means a later event cannot reach a previously configured
        // AdMob request.
        this.maxAdViewListener = listener
        this.admobLoadCallback = null
        this.admobBannerAdCallback = null
        this.admobBannerCallback = null
        return this
    }

    /**
     * Gets a banner ad listener for AdMob mediation.
     */
    fun getBannerAdListener(
        loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        admobCallback: (View) -> Unit
    ): EcaBannerAdListener {
        Logger.d("customAdapter: ", "ECA: Banner: getBannerAdListener for AdMob mediation")
        this.admobLoadCallback = loadCallback
        this.admobBannerCallback = admobCallback
        // admobBannerAdCallback is left as it was here, so one set earlier stays active for this
        // instance.
        this.maxAdViewListener = null
        return this
    }

    /**
     * A null view, or any object that is not a View, takes the failure branch. Both sides then get
     * code -5001, and the AdMob failure carries the message "Invalid view".
     */
    override fun onAdViewAdLoaded(view: Any?, extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdLoaded")

        // Only a View can be forwarded to the mediation callbacks
        if (view != null && view is View) {
            // If we have extra info from ECA, convert it to Bundle and call with bundle parameter
            if (extraInfo != null && extraInfo.isNotEmpty()) {
                // Each map entry becomes a string extra. For example, {"k" to "v"} yields a bundle
                // with k = "v". A null or empty map uses the MAX call without a bundle.
                val bundle = Bundle()
                extraInfo.forEach { (key, value) ->
                    bundle.putString(key, value)
                }
                maxAdViewListener?.onAdViewAdLoaded(view, bundle)
            } else {
                maxAdViewListener?.onAdViewAdLoaded(view)
            }
            
            // If we have AdMob callback, forward the view
            admobBannerCallback?.invoke(view)
        } else {
            // Handle case where view is null or invalid
            maxAdViewListener?.onAdViewAdLoadFailed(MaxAdapterError(-5001))
            // Both sides receive the same -5001 code, so a failed MAX load and a failed AdMob load
            // look alike.
            admobLoadCallback?.onFailure(AdError(-5001, "Invalid view", "ADMON"))
        }
    }

    override fun onAdViewAdLoadFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdLoadFailed with errorCode: $errorCode")
        maxAdViewListener?.onAdViewAdLoadFailed(MaxAdapterError(errorCode))
        // The caller's error code reaches both sides unchanged. AdMob additionally gets a fixed
        // message and the domain "ADMON".
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load banner ad", "ADMON"))
    }

    override fun onAdViewAdDisplayed() {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayed")
        maxAdViewListener?.onAdViewAdDisplayed()
        admobBannerAdCallback?.reportAdImpression()
    }

    override fun onAdViewAdDisplayFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode")
        // Display failures go only to MAX; nothing on the AdMob side is called for them.
        maxAdViewListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode))
    }

    override fun onAdViewAdClicked() {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdClicked")
        maxAdViewListener?.onAdViewAdClicked()
        // A single click is reported to AdMob as three events in order: clicked, opened, and left
        // application.
        admobBannerAdCallback?.reportAdClicked()
        admobBannerAdCallback?.onAdOpened()
        admobBannerAdCallback?.onAdLeftApplication()
    }

    override fun onAdViewAdHidden() {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdHidden")
        maxAdViewListener?.onAdViewAdHidden()
        // On the AdMob side, hiding the banner is reported as onAdClosed.
        admobBannerAdCallback?.onAdClosed()
    }

    /**
     * Overload: onAdViewAdDisplayed with bundle for MAX mediation.
     */
    fun onAdViewAdDisplayed(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayed with bundle")
        // A null bundle falls back to the MAX call without arguments. The AdMob impression is
        // reported either way.
        if (bundle != null) {
            maxAdViewListener?.onAdViewAdDisplayed(bundle)
        } else {
            maxAdViewListener?.onAdViewAdDisplayed()
        }
        admobBannerAdCallback?.reportAdImpression()
    }

    /**
     * Overload: onAdViewAdClicked with bundle for MAX mediation.
     */
    fun onAdViewAdClicked(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdClicked with bundle")
        if (bundle != null) {
            maxAdViewListener?.onAdViewAdClicked(bundle)
        } else {
            maxAdViewListener?.onAdViewAdClicked()
        }
        // This is the same three-step AdMob click sequence as the overload without a bundle.
        admobBannerAdCallback?.reportAdClicked()
        admobBannerAdCallback?.onAdOpened()
        admobBannerAdCallback?.onAdLeftApplication()
    }

    /**
     * Overload: onAdViewAdHidden with bundle for MAX mediation.
     */
    fun onAdViewAdHidden(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdHidden with bundle")
        if (bundle != null) {
            // MAX gets the bundle when one is present. AdMob always gets onAdClosed.
            maxAdViewListener?.onAdViewAdHidden(bundle)
        } else {
            maxAdViewListener?.onAdViewAdHidden()
        }
        admobBannerAdCallback?.onAdClosed()
    }

    /**
     * Overload: onAdViewAdDisplayFailed with bundle for MAX mediation.
     */
    fun onAdViewAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode and bundle")
        // Display failures with a bundle still reach only MAX.
        if (bundle != null) {
            maxAdViewListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        } else {
            maxAdViewListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode))
        }
    }

    /**
     * Called when ad view is expanded.
     */
    fun onAdViewAdExpanded(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdExpanded with bundle")
        if (bundle != null) {
            maxAdViewListener?.onAdViewAdExpanded(bundle)
        } else {
            maxAdViewListener?.onAdViewAdExpanded()
        }
        // Expansion is reported to AdMob as onAdOpened, and collapse as onAdClosed.
        admobBannerAdCallback?.onAdOpened()
    }

    /**
     * Called when ad view is collapsed (without bundle).
     */
    fun onAdViewAdCollapsed() {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdCollapsed")
        maxAdViewListener?.onAdViewAdCollapsed()
        // The collapse overload without a bundle always uses the MAX call without arguments.
        admobBannerAdCallback?.onAdClosed()
    }

    /**
     * Called when ad view is expanded (without bundle).
     */
    fun onAdViewAdExpanded() {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdExpanded")
        maxAdViewListener?.onAdViewAdExpanded()
        admobBannerAdCallback?.onAdOpened()
    }

    /**
     * Called when ad view is collapsed.
     */
    fun onAdViewAdCollapsed(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Banner: onAdViewAdCollapsed with bundle")
        if (bundle != null) {
            maxAdViewListener?.onAdViewAdCollapsed(bundle)
        } else {
            maxAdViewListener?.onAdViewAdCollapsed()
        }
        // A null bundle falls back to the MAX call without a bundle. The AdMob close is still
        // reported.
        admobBannerAdCallback?.onAdClosed()
    }

    /**
     * Sets the AdMob MediationBannerAdCallback.
     */
    fun setAdmobBannerAdCallback(callback: MediationBannerAdCallback?) {
        // Passing null stops all forwarding of impressions, clicks, opens and closes to AdMob.
        this.admobBannerAdCallback = callback
    }
}
