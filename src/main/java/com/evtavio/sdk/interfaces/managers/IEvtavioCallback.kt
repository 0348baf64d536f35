/*
 * The host app implements these callbacks. They cover the session-start outcome, ad data, playback
 * status with an optional sequence, pause reasons, paid events with eCPM, and failures and clicks
 * keyed by ad unit id.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum

/** The SDK's public callbacks, set with EvtavioPlugin.setCallbacks. */
interface IEvtavioCallback {
    fun onSDKInitialized(initializationStatus: InitializationStatus)
    fun onAdDataAvailable(adData: EvtavioAdData)
    fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, adPlaybackStatus: AdPlaybackStatus)
    fun onAdPlaybackPaused(pauseAdEnum: PauseAdEnum)
    fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm)
    fun onAdFailed(adUnitId: String, failureReason: FailureReason)
    fun onAdClicked(adUnitId: String)
}
