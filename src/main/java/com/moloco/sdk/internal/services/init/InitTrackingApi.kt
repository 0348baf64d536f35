/*
 * Builds a tracking URL for an SDK init result and queues it on a persistent transport. report
 * logs the outcome, maps the response region to a URL code, substitutes it into the template's
 * {{region}} placeholder, then adds package_name, status and, for failures, err_code. Unmapped
 * regions send nothing, and any exception raised while building or sending is logged rather than
 * rethrown.
 */
package com.moloco.sdk.internal.services.init

import android.net.Uri
import com.moloco.sdk.Init
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport

/**
 * This class reports SDK init results to the Moloco InitTracking API.
 */
class InitTrackingApi(
    private val urlTemplate: String,
    private val packageName: String,
    private val transport: PersistentTransport,
) : InitReporter {

    override fun report(
        outcome: Outcome<Unit, Int>,
        responseRegion: Init.SDKInitResponse.Region
    ) {
        try {
            logOutcome(outcome)

            // An unmapped region returns before any URL is built, so that init result is logged
            // but never sent.
            val regionCode = toRegionCode(responseRegion) ?: return

            // replace swaps every {{region}} occurrence; with Region.US the placeholder becomes
            // "us".
            val url = Uri.parse(urlTemplate.replace("{{region}}", regionCode))
                .buildUpon()
                .appendQueryParameter("package_name", packageName)
                .appendQueryParameter("status", if (outcome is Outcome.Success) "true" else "false")
                .apply {
                    if (outcome is Outcome.Failure) {
                        // A failure whose errorCode is null is still reported with status=false,
                        // just without err_code.
                        outcome.errorCode?.let {
                            appendQueryParameter(
                                "err_code",
                                it.toString(),
                            )
                        }
                    }
                }
                .build()

            transport.send(url.toString())
        } catch (e: Exception) {
            // The caller never sees a failure to parse the template or to hand the URL to the
            // transport.
            MolocoLogger.error(TAG, "invoke()", e)
        }
    }

    private fun logOutcome(outcome: Outcome<Unit, Int>) {
        when (outcome) {
            is Outcome.Success -> MolocoLogger.debug(TAG, "Reporting InitTracking success")
            is Outcome.Failure -> MolocoLogger.debug(
                TAG,
                "Reporting InitTracking failure: " + outcome.errorCode
            )
        }
    }

    companion object {
        private const val TAG = "InitTrackingApi"

        // Region code used in the URL for both the Asia and India regions.
        const val ASIA_REGION_CODE = "asia"

        /**
         * Maps API region to URL region code.
         * Returns null for unrecognized regions, in which case nothing is reported.
         */
        private fun toRegionCode(region: Init.SDKInitResponse.Region): String? {
            return when (region) {
                Init.SDKInitResponse.Region.US -> "us"
                Init.SDKInitResponse.Region.EU -> "eu"
                // ASIA and INDIA map to the same code, so their reports go to the same URL.
                Init.SDKInitResponse.Region.ASIA,
                Init.SDKInitResponse.Region.INDIA -> ASIA_REGION_CODE

                else -> null
            }
        }
    }
}
