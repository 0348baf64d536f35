/*
 * Casts the holder's host to a presentation controller and dismisses its ad, animated or not as
 * given.
 */
package app.draratix.presenter

import presentation.PresentationController

internal class ResumeLambda(private val controller: CoroutineScopeHolder, private val animated: Boolean) {
    suspend operator fun invoke() {
        (controller.host as PresentationController).apply {
            dismissAd(animated)
        }
    }
}
