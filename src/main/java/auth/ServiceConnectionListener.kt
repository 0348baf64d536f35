package auth

import android.content.ServiceConnection
import app.install.ServiceEventListener

/** Binds to the host and hears when the session is ready. */
interface ServiceConnectionListener : ServiceConnection, ServiceEventListener {
    fun onConnected()
}
