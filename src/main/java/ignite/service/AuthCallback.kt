package ignite.service

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * The callback that the host answers a request on (an AIDL interface). Each method carries the
 * host's JSON; [onResult] carries an error, as RemoteServiceApi also sends when the host is gone.
 */
interface AuthCallback : IInterface {
    fun onResult(result: String?)
    fun onSession(session: String?)
    fun onRequestStarted(qId: String?)
    fun onRequestSkipped(qId: String?)
    fun onRequestCompleted(qId: String?)
    fun onRequestFailed(qId: String?)
}

/** The local end of an [AuthCallback]: the host's transactions arrive here in declaration order. */
abstract class AuthCallbackStub : Binder(), AuthCallback {
    init {
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val index = code - FIRST_CALL_TRANSACTION
        if (index !in 0..5) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val json = data.readString()
        when (index) {
            0 -> onResult(json)
            1 -> onSession(json)
            2 -> onRequestStarted(json)
            3 -> onRequestSkipped(json)
            4 -> onRequestCompleted(json)
            else -> onRequestFailed(json)
        }
        reply?.writeNoException()
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.welsavel.ignite.cl.aidl.IIgniteServiceCallback"
    }
}
