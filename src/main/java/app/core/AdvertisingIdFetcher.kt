/*
 * Looks up the device's Google advertising ID and turns it into a response. Missing or unlinked
 * Play Services, or any other throwable, is logged and gives AdvertisingIdUnavailable; a
 * successful lookup gives AdvertisingIdAvailable.
 */
package app.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.sdk.utility.DraraTixLog

internal class AdvertisingIdFetcher(private val context: Context) {
    suspend fun fetch(): AdvertisingIdResponse {
        val adInfo: AdvertisingIdClient.Info? = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            DraraTixLog.d("Google Play Services not available on device.")
            null
        } catch (e: NoClassDefFoundError) {
            DraraTixLog.d("Google Play Services not linked.")
            null
        } catch (e: Throwable) {
            DraraTixLog.d("There was a problem retrieving GAID: $e ")
            null
        }

        return if (adInfo != null) {
            // A null id falls back to the R.string.ad_id resource, so the available response never
            // has a null id.
            AdvertisingIdAvailable(
                isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled,
                advertisingId = adInfo.id ?: context.getString(R.string.ad_id)
            )
        } else {
            AdvertisingIdUnavailable
        }
    }
}
