package ad.bridge

import kotlinx.coroutines.CoroutineScope

class CheckPresenceLambda(private val owner: AdBridgeController, private val flag: Boolean) {
    /**
     * The cast tolerates an empty sessionRef or a non-Session2 value.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Nothing is done beyond looking up the current session.
        owner.sessionRef.get() as? Session2 ?: return
    }
}
