/*
 * Tells the connection's listener that it is connected, if that listener still exists.
 */
package auth

class ConnectedNotifier(private val connection: SessionConnection) : () -> Unit {
    override fun invoke() {
        connection.listenerRef.get()?.onConnected()
    }
}
