/*
 * Restores offline staging from the service's etag cache storage, then starts offline SDK
 * initialization with the stored exception.
 */
package app.consent3

import app.injection.ConsentService
import com.usercentrics.sdk.errors.UsercentricsException
import app.storage.OfflineStagingCache
import app.update.ConsentUpdate

internal class InitializeSdkOfflineJob(
    private val sdk: ConsentService,
    private val exception: UsercentricsException
) {
    suspend operator fun invoke(update: ConsentUpdate<*, *>): Unit =
        (sdk.etagCacheStorage.value as OfflineStagingCache).restoreOfflineStaging().also {
            OfflineSdkInitializer.initializeSDKOffline(exception)
        }
}
