/*
 * Connects the app's mediation layer to the Oblatec SDK through one process-wide object.
 * initialize registers an init callback and builds the ad listener. It then starts the SDK on the
 * UI thread, but only once consent has been recorded and the key is valid. On success the callback
 * applies user identifiers, creates the logo ads with the listener and then notifies the
 * controller. show, isAdAvailable, destroy and forceCloseAd act on the shared OblatecLogo and do
 * nothing or return false until it reports initialized, while pause, resume and the consent calls
 * go straight to the SDK.
 */
package `in`.mellavo.admon.audio.oblatec

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData
import io.oblatec.sdk.common.SdkInitializationListener

/**
 * Single owner of the Oblatec SDK setup and of the one logo ad object. Every SDK callback is
 * forwarded to the oblatecController reached through AdmonMediation.
 */
object AndroidOblatecMediation
{
    // Becomes true once either grantConsent or revokeConsent runs. The UI-thread block in
    // initialize returns without starting the SDK while this is still false, so a consent call has
    // to happen before that block executes.
    private var consentChecked = false
    // Stored by initialize and reused by destroy when it rebuilds the logo ads; updateLogoAds
    // takes its own variant and leaves this field unchanged.
    private var uiVariant = 0
    // The only logo ad wrapper; it is created once with the object and re-initialized in place
    // rather than replaced.
    private val oblatecLogo = OblatecLogo()
    // Null until initAdListener runs; after that the same listener instance is passed to every
    // initLogoAds call.
    private var oblatecListener: AdListener? = null

    fun initialize(key: String, uiVariant: Int)
    {
        // Saved first so that destroy can reuse it later; the success callback below captures the
        // uiVariant parameter directly.
        this.uiVariant = uiVariant
        
        // Initialize the listener
        OblatecSDK.setOnInitializationListener(object : SdkInitializationListener {
            // Only forwards the SDK's error code and message; nothing here retries, and the logo
            // ads stay uninitialized.
            override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
                val controller = AdmonMediation
                        .instance
                        .audioMediation
                        .audioController
                        .oblatecController
                controller.onInitializationFailed(errorCode, errorMessage)
            }

            override fun onInitializationSucceed() {
                // The token is looked up under the "od" key and attached as a custom attribute
                // only when MediationUtil.isValidString accepts it; otherwise no attribute is set.
                val uidToken =
                    AdmonMediation.instance.featureController.getUIDIntegration().getUidToken(
                        "od"
                    )
                if (MediationUtil.isValidString(uidToken)) {
                    Logger.d(
                        "Audio:",
                        "UIDIntegration: Oblatec: UID token set for Oblatec"
                    )
                    OblatecSDK.addCustomAttribute("uidapi.com", uidToken)
                }

                // The cached sync id becomes the publisher user ID under the same validity check;
                // both identifiers are applied before the logo ads are created below.
                val publisherId =
                    AdmonMediation.instance.applicationData.cachedSyncId
                if (MediationUtil.isValidString(publisherId)) {
                    Logger.d(
                        "Audio:",
                        "Oblatec: sync id set for Oblatec"
                    )
                    OblatecSDK.setPublisherUserID(publisherId)
                }
                // initAdListener has already built oblatecListener before the SDK starts, so it is
                // non-null here.
                oblatecLogo.initLogoAds(
                    oblatecListener,
                    BaseViewHelper.getCachedGameId2(AdmonMediation),
                    uiVariant
                )
                // The controller is told that initialization finished only after initLogoAds has
                // returned.
                var controller = AdmonMediation
                        .instance
                        .audioMediation
                        .audioController
                        .oblatecController
                controller.onInitializationFinished()
            }
        })

        // Must run before initialization can succeed, because the success callback hands
        // oblatecListener to the logo ads.
        initAdListener()
        // initialize expects the activity to be set: the !! below throws if it is null, after the
        // SDK listener and ad listener have already been registered.
        val activity = AdmonMediationSettings.instance.activity
        // The SDK itself is initialized on the UI thread once consent is known
        activity!!.runOnUiThread {
            // Both checks run when the block executes, not when initialize is called. If either
            // fails, this call leaves the SDK uninitialized and nothing here schedules another
            // attempt.
            if (!consentChecked || !MediationUtil.isValidString(key)) {
                return@runOnUiThread
            }
            try {
                Logger.d("Audio:", "Oblatec: initializing SDK")
                // The activity is read again at run time; any exception from this read or from the
                // SDK's initialize, including a NullPointerException from the !!, is caught and
                // logged below.
                val currentActivity = AdmonMediationSettings.instance.activity
                OblatecSDK.initialize(currentActivity!!, key)
            } catch (e: Exception) {
                Logger.e(
                    "Audio:",
                    "\u030cException in initializing Oblatec SDK",
                    e
                )
            }
        }
    }

    /**
     * Shows the logo ad on the UI thread if the logo ads are initialized
     */
    fun show()
    {
        // Before SDK initialization succeeds, show does nothing; with a null activity the safe
        // call skips showing as well.
        if (oblatecLogo.getIsInitialized())
        {
            val activity = AdmonMediationSettings.instance.activity
            activity?.runOnUiThread { oblatecLogo.showAd() }
        }
    }

    /**
     * To check if ad is available or not
     *
     */
     val isAdAvailable: Boolean
        get()
        {
            // Before initialization this reports false without consulting the logo ads.
            if (oblatecLogo.getIsInitialized())
            {
                return oblatecLogo.isAdAvailable()
            }
            return false
        }

    /**
     * Destroy the ads if used any
     */
     fun destroy(shouldInitialize: Boolean): Boolean {

        // Returns false when the logo ads are not initialized. Otherwise it returns destroyAd's
        // result, and re-initializes with the stored listener, cached game id and stored variant
        // only when destroyAd succeeded and shouldInitialize is true.
        if (oblatecLogo.getIsInitialized()) {

            val result = oblatecLogo.destroyAd()
            if (result) {
                if (shouldInitialize) {
                    oblatecLogo.initLogoAds(
                        oblatecListener,
                        BaseViewHelper.getCachedGameId2(AdmonMediation),
                        uiVariant
                    )
                }
            }
            return result
        }
        return false
    }

    /**
     * To force close the ads
     *
     */
     fun forceCloseAd() {
        // Does nothing before the logo ads are initialized.
        if (oblatecLogo.getIsInitialized()) {
            oblatecLogo.forceCloseAd()
        }
    }

    /**
     * To resume the ads
     */
     fun resumeAd() {
        // Unlike show, destroy and forceCloseAd, pause and resume go straight to the SDK without
        // checking initialization.
        OblatecSDK.onResume()
    }

    /**
     * To pause the ads
     */
     fun pauseAd() {
        OblatecSDK.onPause()
    }

    /**
     * Creates the listener that forwards the ad callbacks to the Oblatec controller
     */
    private fun initAdListener()
    {
        // Every callback looks the controller up again through AdmonMediation.instance at call
        // time instead of keeping a reference.
        oblatecListener = object : AdListener
        {
            override fun onAvailabilityChanged(
                isAdAvailable: Boolean,
                adData: AdData
            )
            {
                // Of adData, only the eCPM is forwarded.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onAvailabilityChanged(isAdAvailable, adData.ecpm)

            }

            override fun onClick()
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onClick()
            }

            // The close reason is dropped; the controller's onClose takes no argument.
            override fun onClose(closeReason: AdUnit.CloseReason)
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onClose()
            }

            override fun onImpression(impressionData: ImpressionData)
            {
                // placementType is passed in its toString form, together with the placement ID,
                // session ID and payable amount.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onImpression(
                        impressionData.placementID,
                        impressionData.placementType.toString(),
                        impressionData.sessionID,
                        impressionData.payableAmount
                    )
            }

            override fun onMute(mute: Boolean)
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onMute(mute)
            }

            override fun onPause(pauseReason: AdUnit.StateChangeReason)
            {
                // onPause passes its reason as a string, while onResume below drops its reason.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onPause(pauseReason.toString())
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason)
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onResume()
            }

            override fun onReward(value: Float)
            {
                // The reward value is not forwarded.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onReward()
            }

            override fun onRewardedPopupAppear()
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onRewardedPopupAppear()
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason)
            {
                // The close reason is dropped here as well.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onRewardedPopupClosed()
            }

            override fun onShow()
            {
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onShow()
            }

            override fun onShowFailed(
                placementID: String,
                failedReason: AdUnit.ErrorShowReason,
                errorDescription: String
            )
            {
                // All three failure details are dropped; the controller only learns that showing
                // failed.
                AdmonMediation
                    .instance
                    .audioMediation
                    .audioController
                    .oblatecController
                    .onShowFailed()
            }
        }
    }

    /**
     * Revoke consent for the sdk
     */
     fun revokeConsent() {
        // Revoking still sets consentChecked to true, so initialize proceeds after either consent
        // call; the two differ only in the do-not-sell flag passed to the SDK.
        consentChecked = true
        OblatecSDK.setDoNotSell(true)
    }

    /**
     * Grant consent for the sdk
     *
     */
     fun grantConsent() {
        consentChecked = true
        OblatecSDK.setDoNotSell(false)
    }

    /**
     * Update the logo ads for the given UI variant
     */
     fun updateLogoAds(uiVariant: Int) {
        // Repositions using the cached game id and the given variant; the stored uiVariant field
        // is not updated.
        oblatecLogo.updateLogoAds(
            BaseViewHelper.getCachedGameId2(AdmonMediation),
            uiVariant
        )
    }
}
