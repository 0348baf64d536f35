/*
 * Counts ad impressions per unit id within a time window whose length comes from the session
 * repository's frequency cap, and clears the counts when the window ends. The first counted
 * impression starts a coroutine timer. When the timer fires, resetAllCounters empties the map,
 * drops the timer and runs the registered callbacks, so the next impression opens a new window.
 * Map and timer access go through this object's monitor, which the timer also takes before it
 * resets; close() resets straight away.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.repositories.SessionRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.Closeable

class FrequencyCapService(
    private val sessionRepository: SessionRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : Closeable {
    private val unitImpressions: MutableMap<String, Int> = mutableMapOf()
    private var timerJob: Job? = null

    var onFrequencyCapResetCallbacks = mutableListOf<(() -> Unit)>()

    private val frequencyCapDurationInSeconds: Int?
        get() {
            // Integer division of the millisecond duration: 90000 gives 90 seconds, and anything
            // under 1000 gives 0, which turns counting off in updateImpressions.
            return sessionRepository.frequencyCap.duration / 1000
        }

    @Synchronized
    internal fun resetAllCounters() {
        timerJob?.cancel()
        timerJob = null
        unitImpressions.clear()

        onFrequencyCapResetCallbacks.forEach { it.invoke() }
    }

    private fun startTimer(value: Int) {
        timerJob?.cancel()
        timerJob = CoroutineScope(dispatcher).launch {
            try {
                val milliseconds = value * 1000L

                if (milliseconds > 0) {
                    delay(milliseconds)
                    synchronized(this@FrequencyCapService) {
                        if (isActive) resetAllCounters()
                    }
                }
            } catch (e: Exception) {
                // Cancellation, whether from a reset or from a restarted timer, is rethrown so it
                // does not clear the counts; any other failure resets them.
                if (e is CancellationException) throw e
                resetAllCounters()
            }
        }
    }

    override fun close() {
        resetAllCounters()
    }

    @Synchronized
    fun getAdCountForUnit(unitId: String): Int {
        return unitImpressions[unitId] ?: 0
    }

    @Synchronized
    fun getTotalAdCounts(): Int {
        return unitImpressions.values.sum()
    }

    @Synchronized
    fun updateImpressions(unitId: String) {
        if (unitId.isEmpty()) {
            return
        }

        // Impressions are counted only while the cap duration is positive.
        frequencyCapDurationInSeconds?.let { frequencyCapDurationInSeconds ->
            if (frequencyCapDurationInSeconds > 0) {
                if (timerJob == null) {
                    startTimer(frequencyCapDurationInSeconds)
                }

                unitImpressions[unitId] = (unitImpressions[unitId] ?: 0) + 1
            }
        }
    }
}
