/*
 * Waits out one timer, sends the key's callback URL through the bridge, then clears the key from
 * both maps under the jobs lock.
 */
package app.core

import kotlinx.coroutines.delay

import bridge.BridgeHost

internal suspend fun TimerDelayTask(delayInMs: Long, timer: NativeTimerBridge, key: String) {
        delay(delayInMs)
        timer.callbackData[key]?.let { (timer.messenger as BridgeHost).send(it) }
        synchronized(timer.jobs) {
            timer.jobs.remove(key)
            timer.callbackData.remove(key)
        }
    }
