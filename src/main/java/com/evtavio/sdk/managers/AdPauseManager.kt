/*
 * Keeps the distinct reasons ads are paused and notifies listener lists as reasons arrive and
 * leave. Adding a duplicate or removing an absent reason does nothing, and the change from empty
 * to non-empty and back to empty each get their own callbacks.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager

internal class AdPauseManager : IAdPauseManager {
    override var onFirstPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override var onAllPauseReasonsRemoved = mutableListOf<() -> Unit>()
    override var onPauseReasonAdded = mutableListOf<(PauseAdEnum) -> Unit>()
    override var onPauseReasonRemoved = mutableListOf<(PauseAdEnum) -> Unit>()
    private val pauseReasonList = mutableListOf<PauseAdEnum>()

    override fun addPauseReason(pauseReason: PauseAdEnum) {
        if (!hasPauseReason(pauseReason)) {
            pauseReasonList.add(pauseReason)

            // A size of 1 right after an insert means the list was empty, so the first-reason
            // callbacks run before the per-reason added callbacks.
            if (pauseReasonSize() == 1) {
                onFirstPauseReasonAdded.forEach { callback ->
                    callback(pauseReason)
                }
            }

            onPauseReasonAdded.forEach { callback ->
                callback(pauseReason)
            }
        }
    }

    override val hasPauseReasons: Boolean
        get() = pauseReasonList.isNotEmpty()

    override fun hasPauseReason(pauseReason: PauseAdEnum): Boolean {
        return pauseReasonList.contains(pauseReason)
    }

    override fun pauseReasonSize(): Int {
        return pauseReasonList.size
    }

    /**
     * This notifies even when the list was already empty, and it sends no per-reason removed
     * callbacks for the entries it clears.
     */
    override fun removeAllPauseReasons() {
        pauseReasonList.clear()

        onAllPauseReasonsRemoved.forEach { callback ->
            callback()
        }
    }

    override fun removePauseReason(pauseReason: PauseAdEnum) {
        if (hasPauseReason(pauseReason)) {
            pauseReasonList.remove(pauseReason)

            // Removing the last reason goes through removeAllPauseReasons, so the all-removed
            // callbacks run before this reason's removed callbacks.
            if (pauseReasonSize() == 0) {
                removeAllPauseReasons()
            }

            onPauseReasonRemoved.forEach { callback ->
                callback(pauseReason)
            }
        }
    }
}
