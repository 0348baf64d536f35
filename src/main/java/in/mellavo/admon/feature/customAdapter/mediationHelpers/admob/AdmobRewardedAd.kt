/*
 * Bridges AdMob's mediation rewarded contract to the ECA event manager. loadAd validates the
 * "parameter" server value and makes sure the shared manager in PsAdmobCustomAdapter exists,
 * creating it from the configuration's context if missing. It builds a listener from
 * EcaRewardedAdListener with this adapter and the load callback, then asks the manager to load.
 * showAd reads the label and unit ID again from the same configuration and reuses the stored
 * listener. Because of that, a show only proceeds after loadAd has created a listener. Load errors
 * go to callback.onFailure, while show errors are only logged and reported.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaRewardedAdListener
import `in`.mellavo.admon.util.Logger

/**
 * AdmobRewardedAd - Adapter for AdMob Rewarded ads
 *
 * Handles rewarded ad loading and displaying through the ECA system.
 * Acts as a bridge between AdMob mediation and the ECA event manager.
 */
class AdmobRewardedAd(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    // Listener reference
    var ecaListener: EcaRewardedAdListener? = null

    /**
     * Load the rewarded ad using ECA
     */
    fun loadAd() {
        try {
            Logger.d("customAdapter: ", "AdMob Rewarded: loadAd started")

            // Read server parameters
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            // A missing key becomes "", which the next check rejects.
            val adUnitId = adConfiguration.serverParameters.getString("parameter") ?: ""

            Logger.d("customAdapter: ", "AdMob Rewarded: Server params - Label: $label, AdUnit: $adUnitId")

            // Failing here with code 1 leaves ecaListener null, so showAd later does nothing.
            if (adUnitId.isEmpty()) {
                Logger.d("customAdapter: ", "AdMob Rewarded: Invalid ad unit ID")
                callback.onFailure(AdError(1, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Check if event manager is initialized
            var eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            // Lazy creation lets this adapter work even if no other request set up the manager.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Rewarded: ECA manager not initialized, initializing now")
                PsAdmobCustomAdapter.initializeEventManager(adConfiguration.getContext())
                eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            }

            // Code 2 covers an initialization that still produced no manager.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Rewarded: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }

            // Create ECA rewarded listener
            ecaListener = EcaRewardedAdListener().getRewardedAdListener(this, callback)

            Logger.d("customAdapter: ", "AdMob Rewarded: Calling ECA loadRewardedAd")
            // The outcome is delivered through the listener, which holds this adapter and
            // callback.
            eventManager.loadRewardedAd(ecaListener, label, adUnitId)

        } catch (e: Exception) {
            Logger.d("customAdapter: ", "AdMob Rewarded: Exception in loadAd: ${e.message}")
            AdmonMediation.reportException(e)
            // Setup exceptions still end the load, with code 3.
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }

    /**
     * Show the rewarded ad
     */
    override fun showAd(context: Context) {
        try {
            Logger.d("customAdapter: ", "AdMob Rewarded: showAd called")

            val eventManager = PsAdmobCustomAdapter.getEcaEventManager()
            // No initialization is attempted here; a missing manager makes show a silent no-op.
            if (eventManager == null) {
                Logger.d("customAdapter: ", "AdMob Rewarded: ECA manager not available for show")
                return
            }

            // Read again from the same configuration rather than stored, so the values match what
            // loadAd used.
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val adUnitId = adConfiguration.serverParameters.getString("parameter") ?: ""
            // Null if loadAd never created a listener; the show is then skipped.
            val listener = ecaListener ?: return
            Logger.d("customAdapter: ", "AdMob Rewarded: Calling ECA showRewardedAd")
            eventManager.showRewardedAd(listener, label, adUnitId)
        } catch (e: Exception) {
            Logger.d("customAdapter: ", "AdMob Rewarded: Exception in showAd: ${e.message}")
            // Exceptions are reported only; no AdMob callback learns of the failed show.
            AdmonMediation.reportException(e)
        }
    }

}
