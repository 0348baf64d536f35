/*
 * Passes the stored index to applyIndex on the current session, and does nothing when sessionRef
 * yields no Session2.
 */
package ad.bridge

import kotlinx.coroutines.CoroutineScope

class ApplyIndexLambda(private val owner: AdBridgeController, private val index: Int) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        (owner.sessionRef.get() as? Session2)?.applyIndex(index)
    }
}
