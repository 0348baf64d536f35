/*
 * Waits for the configured init delay, then restores the saved request id and initializes the
 * networks. After a further five seconds it sends the first post-bid request, but only if the
 * session still expects one.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun PbAdModel.internalInitializeWithDelay(scope: CoroutineScope) {
    // initDelay is in seconds, so a value of 3 waits 3000 ms; runtimes must already be set.
    delay(runtimes!!.initDelay * 1000L)

    val tempRequestId: String? = DataBaseHelper.getFromSettings("PB_RID_$mediationAdType")
    if (tempRequestId != null && tempRequestId.isNotEmpty()) {
        requestId = tempRequestId.toInt()
    }
    // The first session of the day restarts the id at 1, overriding any saved value.
    if (AdmonMediation.getInstance().applicationData.sessionNumOfTheDay == 1) {
        requestId = 1
    }

    initializeNetworks()
    networkInitCompleted = true
    Logger.d("PostBid:", "$mediationAdType: Network Initialization complete.")

    initialRequestWaitJob = scope.launch {
        delay(5000) // 5 seconds
        if (!isSessionFirstRequest) return@launch

        sendingFreshRequest = true
        checkAndSendPostBidRequest()
        Logger.d("PostBid:", "$mediationAdType: Initial request sending to network complete.")
    }
}
