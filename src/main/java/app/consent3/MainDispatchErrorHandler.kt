/*
 * Forwards an error to the main thread as an ErrorDispatchTask that carries the session and
 * callback.
 */
package app.consent3

internal class MainDispatchErrorHandler(
    private val client: SdkSession,
    private val callback: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // The callback is not called here; it only travels inside the task given to dispatchMain.
        client.services.dispatcher.dispatchMain(
            ErrorDispatchTask(
                error = error,
                client = client,
                callback = callback
            )
        )
    }
}
