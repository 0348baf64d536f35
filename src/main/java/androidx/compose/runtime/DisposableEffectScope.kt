package androidx.compose.runtime

import androidx.compose.runtime.internal.StabilityInferred

/**
 * A simple scope for registering a cleanup callback through [onDispose].
 */
@StabilityInferred(parameters = 0)
class DisposableEffectScope {
    /**
     * The callback runs only when the returned result's dispose() is called, never here.
     */
    fun onDispose(onDisposeEffect: () -> Unit): DisposableEffectResult {
        return object : DisposableEffectResult {
            override fun dispose() {
                onDisposeEffect()
            }
        }
    }
}
