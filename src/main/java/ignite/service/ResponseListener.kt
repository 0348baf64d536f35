package ignite.service

/** Answer of a task request: progress steps arrive one by one, an error through [onRequestReceived]. */
abstract class ResponseListener : AuthCallbackStub() {
    abstract fun onRequestReceived(qId: String?)

    override fun onResult(result: String?) = onRequestReceived(result)

    override fun onSession(session: String?) {}

    override fun onRequestStarted(qId: String?) {}

    override fun onRequestSkipped(qId: String?) {}

    override fun onRequestCompleted(qId: String?) {}

    override fun onRequestFailed(qId: String?) {}
}
