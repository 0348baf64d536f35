package `in`.mellavo.admon.networks

import io.bidmachine.InitializationCallback

/**
 * Reports the end of BidMachine's SDK initialization to the mediation layer, as "bd".
 */
class BidmachineInitCallback(private val networkCallbacks: NetworkCallbackInterface) : InitializationCallback {
    override fun onInitialized() {
        networkCallbacks.onSdkInitialized("bd")
    }
}
