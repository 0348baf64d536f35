/*
 * Builds the session request that the SDK sends, assembling app, SDK, regulatory and device
 * sections from injected services. createSessionRequest reads the package info, fills Sdk and Regs
 * from the settings and the regulatory service, and builds Device through the advertising, volume
 * and device utilities. The class is also the advertising-id callback: setSessionManager must
 * store a manager and context first, so that a retrieved id can trigger a single session request
 * through that manager.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.content.pm.PackageManager
import com.evtavio.sdk.data.requests.App
import com.evtavio.sdk.data.requests.EvtavioSessionRequest
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Regs
import com.evtavio.sdk.data.requests.Sdk
import com.evtavio.sdk.data.requests.SdkName
import com.evtavio.sdk.data.requests.Settings
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.interfaces.utility.IRegulatoryService
import com.evtavio.sdk.services.VolumeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The default scope runs on the IO dispatcher; here it only launches the fetch in
 * onAdvertisingIdRetrieve.
 */
class SessionRequestBuilder(
    private val deviceUtility: IDeviceUtility,
    private val regulatoryService: IRegulatoryService,
    private val evtavioSettings: EvtavioSettings,
    private val sdkVersion: String,
    private val advertisingIdUtility: IAdvertisingIdUtility,
    private val volumeService: VolumeService,
    private val deviceId: String,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ISessionRequestBuilder, IAdvertisingIdClientCallback {

    private var sessionManager: SessionManager? = null
    private var context: Context? = null
    /**
     * Set once and never reset here, so the callback requests at most one session.
     */
    private var sessionRequested = false
    /**
     * Stays empty until the callback runs, and createDevice passes it on as it is.
     */
    private var advertisingId = ""

    @Throws(PackageManager.NameNotFoundException::class)
    override suspend fun createSessionRequest(context: Context): EvtavioSessionRequest {
        // A missing package throws NameNotFoundException, which the annotation declares, and a
        // null versionName becomes "unknown".
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val app = App(evtavioSettings.bundleId, context.packageName, packageInfo.versionName ?: "unknown")
        val sdk = createSdk()
        val regs = createRegs()
        val device = createDevice(context)

        return EvtavioSessionRequest(app, device, sdk, regs)
    }

    private suspend fun createDevice(context: Context): Device {
        // This suspends until the utility returns advertising settings for the stored id, the
        // device id and the current COPPA flag.
        val advertisingSettings =
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.getCoppaApplies())
        val volume = volumeService.getCurrentVolume()

        // The COPPA flag is read again rather than reused from the fetch above.
        return deviceUtility.createDevice(context, advertisingSettings, deviceId, volume, regulatoryService.getCoppaApplies())
    }

    private fun createRegs(): Regs {
        val gdpr = regulatoryService.getGdprApplies()
        val coppa = regulatoryService.getCoppaApplies()
        val gpp = regulatoryService.getGppString()
        val gppSid = regulatoryService.getGppSidString()
        val tcf = regulatoryService.getTcString()
        val usPrivacy = regulatoryService.getUsPrivacyString()

        return Regs(gdpr, coppa, gpp, gppSid, tcf, usPrivacy)
    }

    private fun createSdk(): Sdk {
        val settings = Settings(
            evtavioSettings.backgroundModeEnabled,
            evtavioSettings.sendGeoLocation,
            regulatoryService.sendConsentStrings,
            evtavioSettings.trackingPreference
        )

        return Sdk(SdkName.ANDROID, sdkVersion, settings)
    }

    override fun onAdvertisingIdRetrieve(advertisingId: String) {
        this.advertisingId = advertisingId

        // Fire-and-forget: the result is discarded, and the launched work may finish after the
        // session request below has started.
        coroutineScope.launch {
            advertisingIdUtility.fetchAdvertisingId(advertisingId, deviceId, regulatoryService.getCoppaApplies())
        }

        // The first retrieved id triggers the pending session request once a context is known
        if (!sessionRequested) {
            // With no context stored yet, the flag stays false, so a later id can still trigger
            // the request.
            context?.let {
                sessionRequested = true
                sessionManager?.requestSession(it)
            }
        }
    }

    fun setSessionManager(sessionManager: SessionManager, context: Context) {
        this.sessionManager = sessionManager
        this.context = context
    }

}
