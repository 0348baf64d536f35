package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.CreateCalendarEventLambda

/**
 * Suspends until the calendar-event block finishes on Dispatchers.Main; a null controllerRef skips
 * it.
 */
suspend fun AdBridgeController.ReloadLambda(text: String) {
    controllerRef.get()?.let { d -> withContext(Dispatchers.Main, CreateCalendarEventLambda(d as BaseViewController, text, null)) }
}
