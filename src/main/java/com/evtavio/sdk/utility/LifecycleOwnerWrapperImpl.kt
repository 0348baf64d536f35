/*
 * Exposes the whole app process's lifecycle state, not a single activity's, through
 * ProcessLifecycleOwner.
 */
package com.evtavio.sdk.utility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner

class LifecycleOwnerWrapperImpl : ILifecycleOwner {
    override fun getCurrentState(): Lifecycle.State {
        return ProcessLifecycleOwner.get().lifecycle.currentState
    }
}
