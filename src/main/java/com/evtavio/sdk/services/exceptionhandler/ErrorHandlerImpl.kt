/*
 * Keeps the distinct errors it is given and sends each new one to the reporter in the background.
 * Duplicates are dropped before any logging or network work.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ErrorHandlerImpl(
    private val debug: IAMDebug,
    internal val errorReporter: ErrorReporter,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : ErrorHandler {
    private val _uniqueErrors = mutableSetOf<EvtavioError>()

    override val uniqueErrors: Set<EvtavioError>
        get() = _uniqueErrors.toSet()

    override fun recordError(error: Exception, adId: String?, adRequestId: String?) {
        // Exceptions that are not EvtavioError are wrapped as UnknownError, using the exception
        // message or fallback text.
        val evtavioError = error as? EvtavioError ?: UnknownError(message = error.message ?: "Unknown error occurred")

        // Record error locally
        if (!_uniqueErrors.add(evtavioError)) return

        debug.log("New error recorded: ${evtavioError.code} - ${evtavioError.message}")
        // A new scope on the main dispatcher for each call; only the reporter call moves to the IO
        // dispatcher.
        val scope = CoroutineScope(mainDispatcher)

        scope.launch {
            try {
                val result = withContext(ioDispatcher) {
                    errorReporter.reportError(evtavioError, adId = adId, adRequestId = adRequestId)
                }

                when (result) {
                    is Resource.Failed -> {
                        debug.log("Failed to report Error: ${(result).message}")
                        return@launch
                    }

                    is Resource.Success -> debug.log("Error successfully reported: ${result.value}")
                    else -> debug.log("Error reporting failed")
                }
            } catch (e: Exception) {
                debug.log("Exception while reporting error: ${e.message}")
            }
        }
    }
}
