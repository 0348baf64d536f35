/*
 * Defines the Ignite host's binder API and a client-side proxy for it. Each proxy method turns
 * into one synchronous transaction whose code is FIRST_CALL_TRANSACTION plus the method's index,
 * with the interface token, its arguments and then the callback binder written in a fixed order;
 * the host must read them the same way, so the indexes and argument order are part of the wire
 * format.
 */
package ignite.service

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * The Ignite host's remote API (an AIDL interface). [ActionHandlerStub.Proxy] calls a bound host;
 * [ignite.client.RemoteServiceApi] wraps it so that calls made while the host is gone answer the
 * callback instead of failing.
 */
interface ActionHandler : IInterface {
    fun version(): String?
    fun request(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?)
    fun requestWithOptions(service: String?, requestParams: Bundle?, options: Bundle?, callback: AuthCallback?)
    fun requestService(service: String?, requestParams: Bundle?, callback: AuthCallback?)
    fun requestTagged(service: String?, tag: String?, requestParams: Bundle?, callback: AuthCallback?)
    fun execute(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?)
    fun executeWithOptions(service: String?, requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?)
    fun executeService(service: String?, requestParams: Bundle?, callback: AuthCallback?)
    fun executeAction(service: String?, action: String, requestParams: Bundle?, callback: AuthCallback?)
    fun reportState(stateCode: Int, message: String?)
}

/**
 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
 * object itself within one process.
 */
abstract class ActionHandlerStub : Binder(), ActionHandler {
    init {
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    /** Sends each call to the host as one transaction, in the order the interface declares them. */
    class Proxy(private val remote: IBinder) : ActionHandler {
        override fun asBinder(): IBinder = remote

        /**
         * Every call obtains a request and a reply parcel, transacts with flags 0 so the caller
         * blocks until the host replies, rethrows any exception the host wrote through
         * readException, then reads the result; the finally recycles both parcels even when
         * transact or read throws.
         */
        private fun <T> call(index: Int, write: (Parcel) -> Unit, read: (Parcel) -> T): T {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(DESCRIPTOR)
                write(data)
                remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0)
                reply.readException()
                return read(reply)
            } finally {
                reply.recycle()
                data.recycle()
            }
        }

        /**
         * writeTypedObject writes a marker before each Bundle, so a null Bundle still takes its
         * slot and the host can tell it apart from an empty one.
         */
        private fun Parcel.put(vararg bundles: Bundle?) {
            for (bundle in bundles) writeTypedObject(bundle, 0)
        }

        /**
         * A null callback is written as a null binder.
         */
        private fun Parcel.put(callback: AuthCallback?) = writeStrongBinder(callback?.asBinder())

        /**
         * Only version reads a value back; the other calls read nothing from the reply.
         */
        override fun version(): String? = call(0, {}) { it.readString() }

        override fun request(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) =
            call(1, { it.put(requestParams, safeVersion); it.put(callback) }) {}

        override fun requestWithOptions(service: String?, requestParams: Bundle?, options: Bundle?, callback: AuthCallback?) =
            call(2, { it.writeString(service); it.put(requestParams, options); it.put(callback) }) {}

        override fun requestService(service: String?, requestParams: Bundle?, callback: AuthCallback?) =
            call(3, { it.writeString(service); it.put(requestParams); it.put(callback) }) {}

        override fun requestTagged(service: String?, tag: String?, requestParams: Bundle?, callback: AuthCallback?) =
            call(4, { it.writeString(service); it.writeString(tag); it.put(requestParams); it.put(callback) }) {}

        override fun execute(requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) =
            call(5, { it.put(requestParams, safeVersion); it.put(callback) }) {}

        override fun executeWithOptions(service: String?, requestParams: Bundle?, safeVersion: Bundle?, callback: AuthCallback?) =
            call(6, { it.writeString(service); it.put(requestParams, safeVersion); it.put(callback) }) {}

        override fun executeService(service: String?, requestParams: Bundle?, callback: AuthCallback?) =
            call(7, { it.writeString(service); it.put(requestParams); it.put(callback) }) {}

        override fun executeAction(service: String?, action: String, requestParams: Bundle?, callback: AuthCallback?) =
            call(8, { it.writeString(service); it.writeString(action); it.put(requestParams); it.put(callback) }) {}

        /**
         * reportState sends no callback; the int is written before the message.
         */
        override fun reportState(stateCode: Int, message: String?) =
            call(9, { it.writeInt(stateCode); it.writeString(message) }) {}
    }

    companion object {
        /**
         * Written as the interface token of every proxy call and used by attachInterface; changing
         * it changes the token the host receives.
         */
        const val DESCRIPTOR = "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI"
    }
}
