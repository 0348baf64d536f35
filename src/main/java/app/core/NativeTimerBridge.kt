/*
 * Runs named one-shot timers for a script bridge. Each key maps to a coroutine job that waits,
 * sends the key's callback URL through the bridge, then removes both map entries. The jobs map's
 * lock guards both maps. Each job is created lazily, stored, then started.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import bridge.BridgeHost
import bridge.JsBridge

internal class NativeTimerBridge(val messenger: JsBridge, private val scope: CoroutineScope): NativeTimer {
    /**
     * A null value marks a stopped key, and TimerDelayTask removes a key once it fires.
     */
    val jobs = HashMap<String, Job?>()
    val callbackData = HashMap<String, String>()

    /**
     * The messenger must be a BridgeHost, or this cast throws during construction.
     */
    init {
        (messenger as BridgeHost).register("HYPRNativeTimer", this)
    }

    override fun startNativeTimer(key: String, delayInMs: Long, callbackURL: String) {
        DraraTixLog.d("startNativeTimer($key, $delayInMs)")
        val job = scope.launch(start = CoroutineStart.LAZY) {
            TimerDelayTask(delayInMs, this@NativeTimerBridge, key)
        }
        // Stored before it starts, so a timer that ends at once is not stored after its removal.
        synchronized(jobs) {
            callbackData[key] = callbackURL
            jobs[key] = job
        }
        job.start()
    }

    override fun stopTimer(key: String) {
        DraraTixLog.d("stopTimer($key)")
        synchronized(jobs) {
            jobs[key]?.cancel()
            // The callback URL stays in place, so a later updateTimer on this key still sends it.
            jobs[key] = null
        }
    }

    /**
     * Leaves callbackData alone, so the new job sends the URL the key already has. The cancelled
     * job throws inside its delay before it can remove the entries.
     */
    override fun updateTimer(key: String, delayInMs: Long) {
        DraraTixLog.d("updateTimer($key, $delayInMs)")
        val job = scope.launch(start = CoroutineStart.LAZY) {
            TimerDelayTask(delayInMs, this@NativeTimerBridge, key)
        }
        synchronized(jobs) {
            jobs[key]?.cancel()
            jobs[key] = job
        }
        job.start()
    }
}
