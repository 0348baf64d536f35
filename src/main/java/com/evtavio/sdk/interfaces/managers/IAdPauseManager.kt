/*
 * Keeps a collection of pause reasons. Separate listener lists run on the first reason added, on
 * each add or remove, and when the last reason goes.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.PauseAdEnum

interface IAdPauseManager {
    var onFirstPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    var onAllPauseReasonsRemoved: MutableList<() -> Unit>
    var onPauseReasonAdded: MutableList<(PauseAdEnum) -> Unit>
    var onPauseReasonRemoved: MutableList<(PauseAdEnum) -> Unit>
    val hasPauseReasons: Boolean
    fun addPauseReason(pauseReason: PauseAdEnum)
    fun hasPauseReason(pauseReason: PauseAdEnum): Boolean
    fun pauseReasonSize(): Int
    fun removeAllPauseReasons()
    fun removePauseReason(pauseReason: PauseAdEnum)
}
