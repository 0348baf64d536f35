/*
 * Adapts AdMob's mediation banner contract to the ECA event manager. loadAd reads the "label" and
 * "parameter" server values and makes sure PsAdmobCustomAdapter holds a shared event manager,
 * creating it from the configuration's context if none exists yet. It then hands the manager a
 * listener built by EcaBannerAdListener. When that listener delivers a view, the view is stored.
 * On the first delivery only, AdMob is told of the success and the returned banner callback is
 * passed back to the listener. getView throws unless a view has already arrived.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaBannerAdListener
import `in`.mellavo.admon.util.Logger

/**
 * AdmobBannerAd - Adapter for AdMob Banner ads
 *
 * Handles banner ad loading and displaying through the ECA system.
 * Acts as a bridge between AdMob mediation and the ECA event manager.
 */
class AdmobBannerAd(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {

    // Current view and callback references
    private var bannerView: View? = null
    /**
     * Holds the value returned by callback.onSuccess on the first load; the same reference is
     * handed to the listener so it can forward later banner events.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null
    /**
     * Ensures onSuccess is reported at most once, even if the listener delivers several views;
     * later views still replace bannerView.
     */
    private var isAdLoaded = false
    /**
     * Kept as a field because the load lambda must reach the listener after creation to give it
     * the banner callback.
     */
    private var ecaListener: EcaBannerAdListener? = null

    /**
     * Store the given banner view
     */
    private fun setView(view: View) {
        this.bannerView = view
        Logger.d("customAdapter: ", "AdMob Banner: View set successfully")
    }

    /**
     * Load the banner ad using ECA
     */
    fun loadAd() {
        try {
            Logger.d("customAdapter: ", "AdMob Banner: loadAd started")

            // Read server parameters
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            // A missing key becomes "", which the next check rejects with code 1; an empty label
            // is passed on as is.
            val adUnitId = adConfiguration.serverParameters.getString("parameter") ?: ""

            Logger.d("customAdapter: ", "AdMob Banner: Server params - Label: $label, AdUnit: $adUnitId")

            if (adUnitId.isEmpty()) {
                Logger.d("customAdapter: ", "AdMob Banner: Invalid ad unit ID")
                callback.onFailure(AdError(1, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Check if event manager is initialized
            var eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            // Lazy setup here means whichever ad request comes first can create the shared
            // manager.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Banner: ECA manager not initialized, initializing now")
                PsAdmobCustomAdapter.initializeEventManager(adConfiguration.getContext())
                eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            }

            // Checked again because initialization may still leave no manager, which is reported
            // with code 2.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Banner: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }

            // Create ECA banner listener
            ecaListener = EcaBannerAdListener().getBannerAdListener(callback) { view ->
                Logger.d("customAdapter: ", "AdMob Banner: Ad loaded successfully, view received")
                setView(view)
                if (!isAdLoaded) {
                    isAdLoaded = true
                    // Notify callback of successful load
                    bannerAdCallback = callback.onSuccess(this)
                    // Must follow onSuccess, since the listener can only forward events once it
                    // holds the callback that call returned.
                    ecaListener?.setAdmobBannerAdCallback(bannerAdCallback)
                }
            }

            Logger.d("customAdapter: ", "AdMob Banner: Calling ECA loadAdView")
            // No result is produced here; success comes back through the lambda above, and the
            // listener also holds callback.
            eventManager.loadAdView(ecaListener, label, adUnitId)

        } catch (e: Exception) {
            // A setup exception is reported to AdmonMediation and still ends the load with code 3.
            Logger.d("customAdapter: ", "AdMob Banner: Exception in loadAd: ${e.message}")
            AdmonMediation.reportException(e)
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }

    /**
     * Get the current loaded view
     */
    override fun getView(): View {
        Logger.d("customAdapter: ", "AdMob Banner: getView called, view available: ${bannerView != null}")
        // Throws when AdMob asks before any view was stored, for example after a failed load.
        return bannerView ?: throw IllegalStateException("Banner view not available")
    }
}
