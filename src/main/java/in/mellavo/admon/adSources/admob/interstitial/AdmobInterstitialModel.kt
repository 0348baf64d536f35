/*
 * Wraps one AdMob interstitial for a single named ad unit and forwards every load, display and
 * revenue event to the controller, tagged with adUnitName. Loading and showing are posted to the
 * UI thread of the activity held in AdmonMediationSettings. When an ad loads, the display and
 * revenue listeners are attached to it before the controller is told. The three callback objects
 * are built lazily and cached in fields. destroyInterstitialAd clears the ad, those caches and the
 * flags; it runs before each load and after a load failure, a show failure or a dismissal.
 */
package `in`.mellavo.admon.adSources.admob.interstitial

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

class AdmobInterstitialModel(
    private val interstitialController: AdmobInterstitialController,
    private val adUnitName: String,
) {

    /**
     * Volatile makes writes to the ad visible across threads: it is set on the UI thread but read
     * from the caller of show and from the dismissal handler on a background executor.
     */
    @Volatile
    private var interstitialAd: InterstitialAd? = null
    /**
     * Only onAdLoaded sets this to true, and destroyInterstitialAd resets it; showInterstitialAd
     * needs it together with a non-null ad.
     */
    private var isLoaded = false
    private var isCurrentlyBeingShown = false
    /**
     * These caches are cleared by destroyInterstitialAd, so the next getter call builds and stores
     * a fresh object.
     */
    private var loadCallbacks: InterstitialAdLoadCallback? = null
    private var displayCallbacks: FullScreenContentCallback? = null
    private var revenueCallbacks: OnPaidEventListener? = null

    /** ---------------- CALLBACK BUILDERS ---------------- */

    private fun getLoadCallbacks() = loadCallbacks ?: object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Logger.d("MultiMediation:", "admob: interstitial: onAdLoaded")
            // The ad is stored and its listeners are attached before the controller hears of the
            // load, so a show started from that notification finds them in place.
            this@AdmobInterstitialModel.interstitialAd = interstitialAd
            isLoaded = true
            isCurrentlyBeingShown = false
            this@AdmobInterstitialModel.interstitialAd?.fullScreenContentCallback =
                getDisplayCallbacks()
            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(
                this@AdmobInterstitialModel.interstitialAd?.getResponseInfo()
            )
            this@AdmobInterstitialModel.interstitialAd?.onPaidEventListener =
                getRevenueCallbacks()
            interstitialController.onAdLoaded(adUnitName, adInfo)
            System.gc()

        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            Logger.d("MultiMediation:", "admob: interstitial: onAdFailedToLoad: $adUnitName error: ${adError.message}")
            // Resets the flags and caches before the controller is notified, so a retry from the
            // controller starts from a clean state.
            destroyInterstitialAd()
            interstitialController.onAdFailedToLoad(adUnitName, adError.message)

        }
    }.also { loadCallbacks = it }

    private fun getDisplayCallbacks() = displayCallbacks ?: object : FullScreenContentCallback() {
        override fun onAdClicked() {
            Logger.d("MultiMediation:", "admob: interstitial: onAdClicked")
            interstitialController.onAdClicked(adUnitName)

        }

        override fun onAdShowedFullScreenContent() {
            Logger.d("MultiMediation:", "admob: interstitial: onAdShowedFullScreenContent")
            isCurrentlyBeingShown = true
            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(
                interstitialAd?.getResponseInfo()
            )
            interstitialController.onAdOpened(adUnitName, adInfo)

        }

        override fun onAdDismissedFullScreenContent() {
            // The dismissal work runs on a background executor; the ad reference itself is cleared
            // later, when destroyInterstitialAd posts its cleanup to the UI thread.
            ExecutorUtil.launchDefault({
                Logger.d("MultiMediation:", "admob: interstitial: onAdDismissedFullScreenContent")
                destroyInterstitialAd()
                interstitialController.onAdClosed(adUnitName)

            })
        }

        override fun onAdImpression() {
            Logger.d("MultiMediation:", "admob: interstitial: onAdImpression")
            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(
                interstitialAd?.getResponseInfo()
            )
            interstitialController.onAdImpression(adUnitName, adInfo)

        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Logger.d("MultiMediation:", "admob: interstitial: onAdFailedToShowFullScreenContent: ${adError.message}")
            // Cleanup runs before the controller is notified, just as on a load failure.
            destroyInterstitialAd()
            interstitialController.onAdDisplayFailed(adUnitName, adError.message)

        }
    }.also { displayCallbacks = it }

    private fun getRevenueCallbacks() = revenueCallbacks ?: OnPaidEventListener { adValue ->
        Logger.d("MultiMediation:", "adRevenueReceived for interstitial")
        val adInfo = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
        // Precision types not listed here fall back to UNKNOWN.
        val precision = when (adValue.precisionType) {
            AdValue.PrecisionType.UNKNOWN -> MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
            AdValue.PrecisionType.ESTIMATED -> MediationConstants.Companion.REVENUE_PRECISION.ESTIMATED
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> MediationConstants.Companion.REVENUE_PRECISION.PUBLISHER_PROVIDED
            AdValue.PrecisionType.PRECISE -> MediationConstants.Companion.REVENUE_PRECISION.PRECISE
            else -> MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
        }
        Logger.d("MultiMediation:", "adRevenueReceived value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}")
        // valueMicros is converted to whole currency units, for example 2500000 micros becomes
        // 2.5.
        interstitialController.onRevenuePaid(adUnitName, adValue.valueMicros.toDouble() / 1000000.0, adInfo, precision)

    }.also { revenueCallbacks = it }

    /** ---------------- CORE LOGIC ---------------- */

    fun destroyInterstitialAd() {
        Logger.d("MultiMediation:", "admob: interstitial: destroyInterstitialAd")
        try {
            val activity = AdmonMediationSettings.instance.activity
            // A null activity throws here, which sends control to the direct cleanup in the catch
            // block on the current thread. Otherwise the cleanup is posted to the UI thread, so
            // the ad can still be non-null after this method returns, even though the fields below
            // reset at once.
            activity!!.runOnUiThread {
                interstitialAd?.fullScreenContentCallback = null
                interstitialAd?.onPaidEventListener = null
                interstitialAd = null
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "admob: interstitial: Error during destroy, forcing cleanup", e)
            try {
                interstitialAd?.fullScreenContentCallback = null
                interstitialAd?.onPaidEventListener = null
                interstitialAd = null
            } catch (ex: Exception) {
                Logger.d("MultiMediation:", "admob: interstitial: Critical cleanup error: ${ex.message}")
            }
        }
        // Dropping the cached callbacks means a later load gets new callback objects.
        loadCallbacks = null
        displayCallbacks = null
        revenueCallbacks = null
        isLoaded = false
        isCurrentlyBeingShown = false
        System.gc()

    }

    fun loadInterstitialAd(adUnit: AdUnit): Boolean {
        return try {
            // With no activity, the method returns false without touching any state.
            val activity = AdmonMediationSettings.instance.activity ?: return false
            activity.runOnUiThread {
                val adRequest =
                    AdmobFunctionality.createAdRequestWithConsentParams(
                        adUnit.cpmFloor,
                        adUnit.floorType,
                        adUnitName,
                    ).build()
                // Destroy runs before getLoadCallbacks is evaluated, so the fresh callback it
                // builds is the one cached for this request.
                destroyInterstitialAd()
                InterstitialAd.load(activity, adUnit.adUnitId, adRequest, getLoadCallbacks())

            }
            // True only means the request was posted; whether it loaded is reported later through
            // the controller callbacks.
            true

        } catch (e: Exception) {
            destroyInterstitialAd()
            Logger.d("MultiMediation:", "admob: interstitial: error - ${e.message}")
            false
        }
    }

    fun showInterstitialAd(): Boolean {
        Logger.d("MultiMediation:", "admob: interstitial: gotShowCall to interstitial: $adUnitName")

        // Refuses to show unless a load has completed and no destroy has run since.
        if (interstitialAd == null || !isLoaded) return false

        return try {
            val activity = AdmonMediationSettings.instance.activity ?: return false
            activity.runOnUiThread {
                try {
                    System.gc()
                    Logger.d("MultiMediation:", "admob: interstitial: showing interstitial ad")
                    interstitialAd?.show(activity)
                    // The flag is set right after the show call returns;
                    // onAdShowedFullScreenContent sets it again when the SDK confirms the ad is on
                    // screen.
                    isCurrentlyBeingShown = true

                } catch (e: Exception) {
                    Logger.d("MultiMediation:", "admob: interstitial: gotShowCall to interstitial: exception: $e")
                    destroyInterstitialAd()
                }
            }
            // True means the show was posted. An exception inside the UI block only triggers
            // destroy, and the caller is not told.
            true
        } catch (e: Exception) {
            Logger.d("MultiMediation:", "admob: interstitial: gotShowCall to interstitial: exception $e")
            destroyInterstitialAd()
            false
        }
    }

    fun isInterstitialLoaded(): Boolean = isLoaded


    /**
     * Returns null when no ad is held, for example after destroy.
     */
    fun getResponseId(): String? = interstitialAd?.responseInfo?.responseId
}
