/*
 * Singleton that starts the Oblatec SDK once consent has been resolved and a usable key is given.
 * initialize registers a success/failure listener and then, on an IO coroutine, posts SDK
 * initialization to the activity's UI thread. On success the listener marks the object as
 * initialized, passes the UID token and cached sync id to the SDK when they are valid strings, and
 * notifies OblatecAds. grantConsent or revokeConsent must run before initialize, or the call
 * starts nothing. pauseAd and resumeAd pass lifecycle events to the SDK.
 */
package `in`.mellavo.admon.multiMediation.audio.oblatec

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.common.SdkInitializationListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AndroidCachingOblatecMediation {
    /**
     * Set only by the success callback, so it stays false after a failure, while consent is still
     * pending, or while initialization is in progress.
     */
    var isInitialized = false
    var consentChecked = false
    private var uiVariant = 0
    fun pauseAd() {
        OblatecSDK.onPause()
    }

    fun resumeAd() {
        OblatecSDK.onResume()
    }

    fun initialize(key: String, uiVariant: Int) {
        Logger.d("Audio: Caching", " AndroidCachingOblatecMediation: initialize")
        // Because the flag is set asynchronously, a second call made before success registers the
        // listener again and retries initialization.
        if (isInitialized) {
            Logger.d(
                "Audio: Caching",
                " AndroidCachingOblatecMediation: initialize: already initialized returning"
            )
            return
        }
        AndroidCachingOblatecMediation.uiVariant = uiVariant
        // The listener is registered before initialize is posted, so the callback has a target
        // when the SDK reports back.
        OblatecSDK.setOnInitializationListener(object : SdkInitializationListener {
            // Only logs; isInitialized stays false, so a later initialize call can try again.
            override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
                BaseViewHelper.logConcatenated(
                    "AndroidCachingOblatecMediation: Audio Ads initialization failed errorMessage = ",
                    errorMessage,
                    Logger,
                    "Audio: Caching"
                )
            }

            override fun onInitializationSucceed() {
                isInitialized = true
                Logger.d(
                    "Audio: Caching",
                    "AndroidCachingOblatecMediation: initialize: Oblatec Ads is initialized"
                )
                val admonMediation = AdmonMediation.instance
                val oblatecUidToken = admonMediation.featureController.getUIDIntegration().getUidToken("od")
                BaseViewHelper.logConcatenated(
                    "AndroidCachingOblatecMediation: initialize: uidToken = ",
                    oblatecUidToken,
                    Logger,
                    "Audio: Caching"
                )
                // The token is passed under the "uidapi.com" attribute only when it is a valid
                // string; otherwise no attribute is added.
                if (MediationUtil.isValidString(oblatecUidToken)) {
                    OblatecSDK.addCustomAttribute("uidapi.com", oblatecUidToken)
                }
                val syncId = AdmonMediation.instance.applicationData.cachedSyncId
                BaseViewHelper.logConcatenated(
                    "AndroidCachingOblatecMediation: initialize: syncId = ",
                    syncId,
                    Logger,
                    "Audio: Caching"
                )
                if (MediationUtil.isValidString(syncId)) {
                    OblatecSDK.setPublisherUserID(syncId)
                }
                // OblatecAds is notified last, after the UID attribute and publisher id have been
                // applied.
                OblatecAds.onSdkInitialized()
            }
        })
        Logger.d(
            "Audio: Caching",
            "AndroidCachingOblatecMediation: initialize: calling to initialize consentChecked = $consentChecked key = $key"
        )
        CoroutineScope(Dispatchers.IO).launch {
            // The SDK is only started once consent has been resolved
            if (consentChecked && MediationUtil.isValidString(key)) {
                try {
                    Logger.d(
                        "Audio: Caching",
                        "AndroidCachingOblatecMediation: initialize: inside initialization"
                    )
                    // A null activity throws inside the try, so it is logged and reported rather
                    // than crashing the coroutine.
                    val activity = AdmonMediationSettings.instance.activity!!
                    activity.runOnUiThread {
                        OblatecSDK.initialize(AdmonMediationSettings.instance.activity!!, key)
                    }
                    // Logged right after posting to the UI thread, so it can appear before
                    // OblatecSDK.initialize has actually run.
                    Logger.d(
                        "Audio: Caching",
                        "AndroidCachingOblatecMediation: after initialization"
                    )
                } catch (e: Exception) {
                    Logger.d(
                        "Audio: Caching",
                        "AndroidCachingOblatecMediation: initialize: error during initialization e= $e"
                    )
                    BaseViewHelper.reportException(AdmonMediation.Companion, e)
                }
            }
        }
    }

    /**
     * Both consent methods mark consent as resolved; they differ only in the do-not-sell flag,
     * false here and true in revokeConsent.
     */
    fun grantConsent() {
        consentChecked = true
        OblatecSDK.setDoNotSell(false)
    }

    fun revokeConsent() {
        consentChecked = true
        OblatecSDK.setDoNotSell(true)
    }

    fun getIsOblatecInitialized(): Boolean {
        return isInitialized
    }
}
