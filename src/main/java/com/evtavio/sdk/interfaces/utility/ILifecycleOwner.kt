/*
 * Gives the current androidx Lifecycle.State.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.lifecycle.Lifecycle

interface ILifecycleOwner {
    fun getCurrentState(): Lifecycle.State
}
