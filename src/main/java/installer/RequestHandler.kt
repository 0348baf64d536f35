package installer

import android.os.Bundle
import auth.AuthConnection
import ignite.service.ActionHandler
import logging.Logger2

/**
 * One step of a request chain ([RequestBuilder]): [run] sends the request, and the answer moves the
 * chain on through the [ActionState] it was given.
 */
abstract class RequestHandler<P : RequestHandler.RequestParams>(
    val params: P,
    val actionHandler: ActionHandler? = null,
    val logger: Logger2? = null,
    val authConnection: AuthConnection? = null
) {
    abstract fun run(actionState: ActionState)

    /** The metadata reaches the host as the caller built it (the SDK version is already in it). */
    fun prepareMetadata(metadata: Bundle): Bundle = metadata

    open class RequestParams

    enum class ActionKind { PERFORM_NEXT, ERROR, FINISH }
}
