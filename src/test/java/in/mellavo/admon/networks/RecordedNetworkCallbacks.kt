/*
 * Only four callbacks leave a trace: init, loaded, hidden and rewarded. Failure, display and click
 * callbacks do nothing, so a test waiting for loaded(id) simply runs into its deadline when a load
 * fails.
 */
package `in`.mellavo.admon.networks

import java.util.concurrent.CopyOnWriteArrayList

/** What a post-bid network reports to its caller, one entry a callback: init, loaded(id), hidden(id), rewarded(id). */
class RecordedNetworkCallbacks : NetworkCallbackInterface {
    /**
     * A CopyOnWriteArrayList lets callbacks add entries while a test iterates over the list from
     * another thread, with no ConcurrentModificationException.
     */
    val events = CopyOnWriteArrayList<String>()

    override fun onSdkInitialized(network: String) { events.add("init") }
    override fun onAdLoaded(networkPlacementId: String, revenue: Double, networkKey: String, creativeId: String?,
        actualNetworkName: String?) { events.add("loaded($networkPlacementId)") }
    override fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, requestId: Int) {}
    override fun onAdDisplayed(networkPlacementId: String, revenue: Double, network: String, requestId: Int) {}
    override fun onAdDisplayFailed(networkPlacementId: String, requestId: Int, errorMessage: String) {}
    override fun onAdClicked(networkPlacementId: String, requestId: Int) {}
    override fun onAdHidden(networkPlacementId: String, requestId: Int) { events.add("hidden($networkPlacementId)") }
    override fun onUserRewarded(networkPlacementId: String, requestId: Int) { events.add("rewarded($networkPlacementId)") }
}
