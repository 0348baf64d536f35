/*
 * Routes interstitial ad events from one listener interface to either AppLovin MAX or Google AdMob
 * mediation callbacks. One of the two getInterstitialAdListener overloads picks the target by
 * storing that side's listener or callbacks and clearing the other side's, then returns this same
 * instance. Each event method forwards through null-safe calls, so an event with no stored target
 * is only logged. AdMob's per-ad callback exists only after a load-success event has passed the ad
 * to onSuccess, so AdMob sees display, click and close events only after such a load.
 */
package `in`.mellavo.admon.feature.customAdapter.adTypeListeners

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import `in`.mellavo.admon.util.Logger

class EcaInterstitialAdListener : `in`.mellavo.admon.feature.customAdapter.interfaces.EcaInterstitialAdListener {

    /**
     * Marked volatile so a listener stored by a getInterstitialAdListener call on one thread is
     * visible to event methods running on another.
     */
    @Volatile
    private var maxInterstitialListener: MaxInterstitialAdapterListener? = null
    /**
     * Receives either the load failure or the success that yields admobInterstitialAdCallback.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>? = null
    /**
     * Null until a load-success event stores the result of onSuccess; every show-time AdMob call
     * goes through this field.
     */
    private var admobInterstitialAdCallback: MediationInterstitialAdCallback? = null
    /**
     * If this is null, onSuccess is never called even when a load callback is present.
     */
    private var admobMediationInterstitialAd: MediationInterstitialAd? = null

    /**
     * AdMob mode: clears the MAX listener but leaves admobInterstitialAdCallback as is, so a
     * callback from an earlier successful load keeps receiving events until the next load success
     * replaces it.
     */
    fun getInterstitialAdListener(
        mediationInterstitialAd: MediationInterstitialAd?,
        loadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ): EcaInterstitialAdListener {
        Logger.d("customAdapter: ", "ECA: Interstitial: getInterstitialAdListener for AdMob mediation")
        this.admobMediationInterstitialAd = mediationInterstitialAd
        this.admobLoadCallback = loadCallback
        this.maxInterstitialListener = null
        return this
    }

    /**
     * MAX mode: clears all three AdMob fields so later events reach MAX only.
     */
    fun getInterstitialAdListener(listener: MaxInterstitialAdapterListener?): EcaInterstitialAdListener {
        Logger.d("customAdapter: ", "ECA: Interstitial: getInterstitialAdListener for Max mediation")
        this.maxInterstitialListener = listener
        this.admobLoadCallback = null
        this.admobInterstitialAdCallback = null
        this.admobMediationInterstitialAd = null
        return this
    }

    override fun onInterstitialAdClicked() {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdClicked")
        maxInterstitialListener?.onInterstitialAdClicked()
        admobInterstitialAdCallback?.reportAdClicked()
    }

    override fun onInterstitialAdHidden() {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdHidden")
        maxInterstitialListener?.onInterstitialAdHidden()
        admobInterstitialAdCallback?.onAdClosed()
    }

    /**
     * The same error code is wrapped unchanged for both SDKs, with "ADMON" as the AdError domain.
     */
    override fun onInterstitialAdDisplayFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode")
        maxInterstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode))
        admobInterstitialAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }

    override fun onInterstitialAdDisplayed(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed")
        // A null or empty map takes the no-argument overload; otherwise each entry is copied as a
        // string, so a two-entry map becomes a Bundle with those two keys.
        if (extraInfo.isNullOrEmpty()) {
            maxInterstitialListener?.onInterstitialAdDisplayed()
        } else {
            val bundle = Bundle()
            for ((key, value) in extraInfo) {
                bundle.putString(key, value)
            }
            maxInterstitialListener?.onInterstitialAdDisplayed(bundle)
        }
        // Impression is reported before onAdOpened on the AdMob side.
        admobInterstitialAdCallback?.reportAdImpression()
        admobInterstitialAdCallback?.onAdOpened()
    }

    /**
     * Load failures go to the load callback, not the show callback, which does not exist yet at
     * this stage.
     */
    override fun onInterstitialAdLoadFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoadFailed with errorCode: $errorCode")
        maxInterstitialListener?.onInterstitialAdLoadFailed(MaxAdapterError(errorCode))
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load interstitial ad", "ADMON"))
    }

    override fun onInterstitialAdLoaded(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded")
        if (extraInfo.isNullOrEmpty()) {
            maxInterstitialListener?.onInterstitialAdLoaded()
        } else {
            val bundle = Bundle()
            for ((key, value) in extraInfo) {
                bundle.putString(key, value)
            }
            maxInterstitialListener?.onInterstitialAdLoaded(bundle)
        }

        // Needs both the ad and the load callback; the callback returned by onSuccess is kept for
        // later events, and each repeated load event calls onSuccess again and replaces it.
        admobMediationInterstitialAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialAdCallback = it.onSuccess(ad) }
        }
    }

    /**
     * The Bundle overloads are not interface overrides; a null bundle falls back to MAX's
     * no-argument call, and AdMob never receives bundle contents.
     */
    fun onInterstitialAdClicked(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdClicked with bundle")
        if (bundle == null) {
            maxInterstitialListener?.onInterstitialAdClicked()
        } else {
            maxInterstitialListener?.onInterstitialAdClicked(bundle)
        }
        admobInterstitialAdCallback?.reportAdClicked()
    }

    fun onInterstitialAdDisplayed(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed with bundle")
        if (bundle == null) {
            maxInterstitialListener?.onInterstitialAdDisplayed()
        } else {
            maxInterstitialListener?.onInterstitialAdDisplayed(bundle)
        }
        admobInterstitialAdCallback?.reportAdImpression()
        admobInterstitialAdCallback?.onAdOpened()
    }

    fun onInterstitialAdHidden(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdHidden with bundle")
        if (bundle == null) {
            maxInterstitialListener?.onInterstitialAdHidden()
        } else {
            maxInterstitialListener?.onInterstitialAdHidden(bundle)
        }
        admobInterstitialAdCallback?.onAdClosed()
    }

    /**
     * Same AdMob hand-off as the map-based load method; the bundle only chooses the MAX overload.
     */
    fun onInterstitialAdLoaded(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded with bundle")
        if (bundle == null) {
            maxInterstitialListener?.onInterstitialAdLoaded()
        } else {
            maxInterstitialListener?.onInterstitialAdLoaded(bundle)
        }

        admobMediationInterstitialAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialAdCallback = it.onSuccess(ad) }
        }
    }

    /**
     * The bundle only decides which MAX overload is called; AdMob receives the same error whether
     * or not it is present.
     */
    fun onInterstitialAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode and bundle")
        if (bundle == null) {
            maxInterstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode))
        } else {
            maxInterstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        }
        admobInterstitialAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }

    /**
     * Behaves like the map-based variant given a null or empty map.
     */
    fun onInterstitialAdDisplayed() {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed")
        maxInterstitialListener?.onInterstitialAdDisplayed()
        admobInterstitialAdCallback?.reportAdImpression()
        admobInterstitialAdCallback?.onAdOpened()
    }

    /**
     * Behaves like the map-based variant with no extra info, including the AdMob onSuccess
     * hand-off.
     */
    fun onInterstitialAdLoaded() {
        Logger.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded")
        maxInterstitialListener?.onInterstitialAdLoaded()

        admobMediationInterstitialAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialAdCallback = it.onSuccess(ad) }
        }
    }

}
