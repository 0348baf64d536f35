/*
 * Opens an ad's clickthrough URL and tells registered listeners which ad unit was clicked.
 * clickThrough is the entry point: it calls openBannerUrl and turns any exception into a log line
 * plus an UnknownError with code 600 sent to the error handler.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.interfaces.managers.IClickthroughManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

class ClickthroughManager(
    private val amDebug: IAMDebug,
    private val errorHandler: ErrorHandler,
) : ISafeCall, IClickthroughManager {

    /**
     * Listeners receive the ad unit id, which may be null; CallbackManager adds one here.
     */
    override var onClickthroughPerformed: MutableList<(String?) -> Unit> = mutableListOf()

    private fun openBannerUrl(
        context: Context,
        clickThroughUrl: String?,
        adUnitId: String?,
    ) {
        // Null or empty input throws before any listener runs, so no click is reported and nothing
        // is opened.
        if (clickThroughUrl.isNullOrEmpty()) {
            throw UnknownError(message = "Clickthrough URL is null or empty.")
        }

        // Listeners run before the URL is opened, so a click is reported even if opening then
        // fails, and a throw from a listener skips the open.
        onClickthroughPerformed.forEach { it(adUnitId) }

        URLUtils.openURL(context, clickThroughUrl)
    }


    internal fun clickThrough(
        context: Context,
        clickThroughUrl: String?,
        adUnitId: String?,
    ) {
        try {
            openBannerUrl(context, clickThroughUrl, adUnitId)
        } catch (error: Exception) {
            amDebug.log("Clickthrough request failed: ${error.localizedMessage}")

            errorHandler.recordError(
                UnknownError(
                    600,
                    "Clickthrough request failed: ${error.localizedMessage}"
                )
            )
        }
    }

}
