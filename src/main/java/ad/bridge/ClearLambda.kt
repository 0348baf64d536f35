/*
 * Calls clear on the current session, and does nothing when sessionRef yields no Session2.
 */
package ad.bridge

import kotlinx.coroutines.CoroutineScope

class ClearLambda(private val owner: AdBridgeController) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        (owner.sessionRef.get() as? Session2)?.clear()
    }
}
