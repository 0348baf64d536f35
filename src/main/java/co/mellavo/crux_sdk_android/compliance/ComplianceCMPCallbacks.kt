/*
 * Four callbacks, for initialisation, received consents, general responses and the TC string. Each
 * one carries a CruxNativeResponse.
 */
package co.mellavo.crux_sdk_android.compliance

import co.mellavo.crux_sdk_android.utils.CruxNativeResponse

/**
 * Receives the consent platform's answers from CompliancePlugin.
 */
interface ComplianceCMPCallbacks {
    fun onCMPInitialisedCallback(response: CruxNativeResponse)
    fun onConsentsReceivedCallback(response: CruxNativeResponse)
    fun onCMPResponseCallback(response: CruxNativeResponse)
    fun onTCStringResponseCallback(response: CruxNativeResponse)
}
