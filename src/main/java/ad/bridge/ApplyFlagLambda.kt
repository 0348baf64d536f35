/*
 * Passes the stored flag to applyFlag on the current session, and does nothing when sessionRef
 * yields no Session2.
 */
package ad.bridge

import kotlinx.coroutines.CoroutineScope

class ApplyFlagLambda(private val owner: AdBridgeController, private val flag: Boolean) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        (owner.sessionRef.get() as? Session2)?.applyFlag(flag)
    }
}
