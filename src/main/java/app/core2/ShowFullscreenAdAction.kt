/*
 * Shows a fullscreen ad by having the presentation controller's web bridge evaluate a script call
 * carrying the placement's name.
 */
package app.core2

import app.placement.AdPlacement
import bridge.BridgeHost

class ShowFullscreenAdAction(
    private val sdk: SdkController,
    private val adUnit: AdPlacement,
) {
    suspend fun showFullscreenAd() {
        val presentationController = sdk.presentationController
        (presentationController.webBridge as BridgeHost).evaluate(
            "HYPRPresentationController.showFullscreenAd('" + adUnit.name + "');"
        )
    }
}
