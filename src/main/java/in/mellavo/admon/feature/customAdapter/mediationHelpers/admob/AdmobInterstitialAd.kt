/*
 * Bridges AdMob's mediation interstitial contract to the ECA event manager in two stages. loadAd
 * reads "label" and "parameter" into fields and makes sure the shared manager in
 * PsAdmobCustomAdapter exists, creating it from the configuration's context if needed. It builds a
 * listener from EcaInterstitialAdListener with this adapter and the load callback, then asks the
 * manager to load. showAd reuses the same listener, label and unit ID, so it returns without
 * effect until loadAd has created the listener. Load errors reach callback.onFailure, while show
 * errors are only logged and reported.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaInterstitialAdListener
import `in`.mellavo.admon.util.Logger

/**
 * AdmobInterstitialAd - Adapter for AdMob Interstitial ads
 *
 * Handles interstitial ad loading and displaying through the ECA system.
 * Acts as a bridge between AdMob mediation and the ECA event manager.
 */
class AdmobInterstitialAd(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    // Ad configuration
    private var adUnitId: String = ""
    /**
     * Stored in fields so that showAd passes the same label and ad unit ID that the load used.
     */
    private var label: String = ""

    // Listener reference
    var ecaListener: EcaInterstitialAdListener? = null

    /**
     * Load the interstitial ad using ECA
     */
    fun loadAd() {
        try {
            Logger.d("customAdapter: ", "AdMob Interstitial: loadAd started")

            // Read server parameters
            label = adConfiguration.serverParameters.getString("label") ?: ""
            // A missing key becomes "", which fails the next check with code 1.
            adUnitId = adConfiguration.serverParameters.getString("parameter") ?: ""

            Logger.d("customAdapter: ", "AdMob Interstitial: Server params - Label: $label, AdUnit: $adUnitId")

            // Returning here leaves ecaListener null, so a later showAd does nothing.
            if (adUnitId.isEmpty()) {
                Logger.d("customAdapter: ", "AdMob Interstitial: Invalid ad unit ID")
                callback.onFailure(AdError(1, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Check if event manager is initialized
            var eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            // The first request of any ad type may create the shared manager here.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Interstitial: ECA manager not initialized, initializing now")
                PsAdmobCustomAdapter.initializeEventManager(adConfiguration.getContext())
                eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            }

            // Re-checked because initialization can still leave no manager; this is code 2.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Interstitial: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }

            // Create ECA interstitial listener
            ecaListener = EcaInterstitialAdListener().getInterstitialAdListener(this, callback)

            Logger.d("customAdapter: ", "AdMob Interstitial: Calling ECA loadInterstitialAd")
            // The load result comes back through the listener, which was given both this adapter
            // and callback.
            eventManager.loadInterstitialAd(ecaListener, label, adUnitId)

        } catch (e: Exception) {
            Logger.d("customAdapter: ", "AdMob Interstitial: Exception in loadAd: ${e.message}")
            AdmonMediation.reportException(e)
            // Any setup exception still ends the load, with code 3.
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }

    /**
     * Show the interstitial ad
     */
    override fun showAd(context: Context) {
        try {
            Logger.d("customAdapter: ", "AdMob Interstitial: showAd called")

            // Unlike loadAd, this does not create a missing manager; it returns without notifying
            // anything.
            val eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Interstitial: ECA manager not available for show")
                return
            }

            // Null when loadAd stopped before creating the listener; show then returns quietly.
            val listener = ecaListener ?: return
            Logger.d("customAdapter: ", "AdMob Interstitial: Calling ECA showInterstitialAd")
            eventManager.showInterstitialAd(listener, label, adUnitId)
        } catch (e: Exception) {
            // Show failures are reported but not passed to any AdMob callback.
            Logger.d("customAdapter: ", "AdMob Interstitial: Exception in showAd: ${e.message}")
            AdmonMediation.reportException(e)
        }
    }

}
