package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.CreateCalendarEventLambda

/**
 * Suspends until the calendar-event block finishes on Dispatchers.Main; a null sessionRef skips
 * it.
 */
suspend fun AdBridgeController.ReloadLambda(text: String) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, CreateCalendarEventLambda(d as BaseViewController, text, null)) }
}
