/*
 * Each invoke re-runs the ladder's initialize; the scope argument is never used.
 */
package `in`.mellavo.admon.feature.video.rvLadder

import kotlinx.coroutines.CoroutineScope

class RvLadderMidnightReinitialize(private val ladder: RvLadder) {
    suspend operator fun invoke(scope: CoroutineScope) {
        ladder.initialize()
    }
}
