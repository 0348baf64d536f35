package app.placement

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.placement.DraraTixPlacementExpiryListener
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine work started here runs in the supplied scope, so load callbacks arrive on that scope's
 * dispatcher.
 */
class AdPlacement(
    internal var service: AdService,
    override var type: PlacementType,
    private val name: String,
    private val scope: CoroutineScope
) : Placement, CoroutineScope by scope {

    internal var showListener: DraraTixShowListener? = null
    private var expiryListener: DraraTixPlacementExpiryListener? = null

    /**
     * Returns true if an ad is currently available to show for this placement.
     */
    override fun isAdAvailable(): Boolean {
        return service.hasAd(name)
    }

    /**
     * Get the placement name
     *
     * @return name of the placement
     */
    override fun getName(): String {
        return name
    }

    override suspend fun loadAd(): Boolean {
        // Each branch of loadAd(listener) calls onAdLoaded once, so this continuation is resumed
        // exactly once.
        return suspendCoroutine { loadAd { status -> it.resume(status) } }
    }


    /**
     * Load an ad for this placement. An invalid placement reports false right away.
     *
     * @param listener: listener that reports ad availability to the caller.
     */
    override fun loadAd(listener: DraraTixLoadAdListener) {
        // An invalid placement answers false synchronously, without touching the service.
        if (this.type == PlacementType.INVALID) {
            val msg = "loadAd was called on an invalid placement!"
            DraraTixLog.e(msg)
            listener.onAdLoaded(false)
            return
        }

        // The result is delivered later, from a coroutine, not before this call returns.
        this.launch {
            listener.onAdLoaded(service.loadAd(name))
        }
    }

    override suspend fun loadAd(adName: String): Boolean {
        return suspendCoroutine { continuation ->
            loadAd(adName) {
                continuation.resume(it)
            }
        }
    }

    override fun loadAd(adName: String, listener: DraraTixLoadAdListener) {
        launch {
            // The placement name goes first and the requested ad name second.
            listener.onAdLoaded(service.requestAd(name, adName))
        }
    }

    override fun setPlacementExpiryListener(listener: DraraTixPlacementExpiryListener) {
        expiryListener = listener
    }

    /**
     * Begins showing the ad. On an invalid placement the listener gets onAdStarted,
     * onAdDisplayError and onAdClosed right away.
     *
     * @param listener: DraraTixShowListener to delegate callbacks on
     */
    override fun showAd(listener: DraraTixShowListener) {
        if (this.type == PlacementType.INVALID) {
            val msg = "showAd called on an invalid placement!"
            DraraTixLog.e(msg)
            // Started, display error, then closed with didFinish false, so callers still see a
            // complete show lifecycle.
            listener.onAdStarted(this)
            listener.onAdDisplayError(this, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST)
            listener.onAdClosed(this, didFinish = false)
            return
        }

        showListener = listener
        service.displayAd(name)
    }
}
